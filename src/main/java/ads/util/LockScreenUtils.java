package ads.util;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * This class used to check an internal settings lock screen enable or not.
 */
public class LockScreenUtils {

    /**
     * Using reflection api, we can use mothods of com.android.internal.widget.LockPatternUtils. these methods can check device lock screen enabled or not
     * @param con context passed to LockPatternUtils
     * @return true -> is enable | false -> not enable or some exceptions
     */
    public static boolean isLockScreenEnabled(Context con){
        // Starts as true but is always overwritten or bypassed in the try block.
        boolean isLockScreenEnable = true;

        try {
            Class<?> lockUtilsClass = Class.forName("com.android.internal.widget.LockPatternUtils");
            //instance lockUtils in new class
            Constructor<?> ctor = lockUtilsClass.getConstructor(Context.class);
            Object lockUtils = ctor.newInstance(con);

            Method isLockScreenDisabled = lockUtilsClass.getMethod("isLockScreenDisabled");
            // The result counts as disabled only when its text is "true". It is then negated, so
            // any other value reports the lock screen as enabled.
            isLockScreenEnable = !Boolean.valueOf(String.valueOf(isLockScreenDisabled.invoke(lockUtils)));

        } catch (Throwable e) {
            Log.e("reflectInternalUtils", "ex:" + e);
            // Any reflection failure reports false, unlike the initial default of true.
            return false;
        }

        return isLockScreenEnable;

    }
}
