/*
 * Loads an app's icon by package name on a background thread and puts it in an ImageView on the
 * main thread, using a bundled drawable when the lookup fails. Pass the package name as the first
 * execute argument.
 */
package ads.util;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.mellevex.notification.R;

import java.util.Arrays;

public class AppIconLoader extends AsyncTask {

    private ImageView imageView;

    public AppIconLoader(ImageView imageView) {
        this.imageView = imageView;
    }

    protected Drawable loadIcon(String[] param){
        try {
            // Any failure, such as an unknown package, gives null, which showIcon turns into the
            // fallback image.
            return imageView.getContext().getPackageManager().getApplicationIcon(param[0]);
        } catch (Exception e) {
            return null;
        }
    }

    protected void showIcon(Drawable drawable){
        if(drawable==null || imageView==null){
            this.imageView.setImageResource(R.drawable.action_add);
        }else {
            imageView.setImageDrawable(drawable);
        }
    }


    @Override
    protected Object doInBackground(Object[] param) {
        // Copying into String[] requires every argument to be a String; only the first is used.
        return loadIcon(Arrays.copyOf(param, param.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object drawable) {
        showIcon((Drawable) drawable);
    }
}
