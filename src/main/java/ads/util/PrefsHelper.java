/*
 * Static read and write helpers over three preference stores: the default shared preferences and
 * two named files, one for recorder settings and one for notifications. The named files are opened
 * through the application context with MODE_MULTI_PROCESS, and every write uses commit, which
 * writes synchronously and blocks the caller until done. Notification sets are stored as JSON
 * array text, written by putNotificationString and parsed by getNotificationSet.
 */
package ads.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Helper class for reading and write preference values to
 * the storage.
 */
public class PrefsHelper {

	public static boolean getDefaultFlag(Context ctx, String key) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// A missing key gives false; true is returned only when no preferences object is returned.
		if (prefs != null) {
			return prefs.getBoolean(key, false);
		}
		return true;
	}

	public static boolean getRecorderFlag(Context ctx, String key) {
		SharedPreferences prefs = ctx.getApplicationContext().getSharedPreferences(screenRecorderPrefsName, Context.MODE_MULTI_PROCESS);
		if (prefs != null) {
			return prefs.getBoolean(key, false);
		}
		return true;
	}

	public static boolean getRecorderFlagOrTrue(Context ctx, String key) {
		SharedPreferences prefs = ctx.getApplicationContext().getSharedPreferences(screenRecorderPrefsName, Context.MODE_MULTI_PROCESS);
		if (prefs != null) {
			// Unlike getRecorderFlag, a missing key here reads as true.
			return prefs.getBoolean(key, true);
		}
		return true;
	}

	public static int getRecorderInt(String key, int defValue, Context ctx) {
		return ctx.getApplicationContext().getSharedPreferences(screenRecorderPrefsName, Context.MODE_MULTI_PROCESS).getInt(key, defValue);
	}
	public static String getRecorderString(String key, Context ctx) {
		// Returns null when the key has never been written.
		return ctx.getApplicationContext().getSharedPreferences(screenRecorderPrefsName, Context.MODE_MULTI_PROCESS).getString(key, null);
	}

	public static Set<String> getNotificationSet(String key, Context ctx) {
		SharedPreferences prefs = ctx.getApplicationContext().getSharedPreferences(notificationsPrefsName, Context.MODE_MULTI_PROCESS);
		HashSet<String> set = new HashSet<>();
		// The stored text must be a JSON array of strings, for example ["a","b"], which gives the
		// set {a, b}.
		String string = prefs.getString(key, null);
		if(string!=null) {
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(string);
				for (int i = 0; i < jsonArray.length(); i++) {
					// A non-string element makes this cast throw, which the JSONException catch
					// does not handle.
					set.add((String) jsonArray.get(i));
				}
			} catch (JSONException e) {
				// Text that is not valid JSON fails in the constructor before any element is
				// added, so the set comes back empty.
				e.printStackTrace();
			}
		}
		// Duplicates in the stored array collapse into one entry, and the order is not kept.
		return set;
	}

	public static void putRecorderFlag(String key, Context ctx, boolean value) {
		SharedPreferences.Editor editor = ctx.getApplicationContext().getSharedPreferences(screenRecorderPrefsName, Context.MODE_MULTI_PROCESS).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static void putRecorderInt(String key,int value, Context ctx) {
		SharedPreferences.Editor editor = ctx.getApplicationContext().getSharedPreferences(screenRecorderPrefsName, Context.MODE_MULTI_PROCESS).edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void putRecorderString(String key,String value, Context ctx) {
		SharedPreferences.Editor editor = ctx.getApplicationContext().getSharedPreferences(screenRecorderPrefsName, Context.MODE_MULTI_PROCESS).edit();
		editor.putString(key, value);
		editor.commit();
	}

    public static void putNotificationString(String key,String value, Context ctx) {
        SharedPreferences.Editor editor = ctx.getApplicationContext().getSharedPreferences(notificationsPrefsName, Context.MODE_MULTI_PROCESS).edit();
        // The value is stored as given; it must be JSON array text for getNotificationSet to read
        // it back as a set.
        editor.putString(key, value);
        editor.commit();
    }
	public static boolean putDefaultFlag(Context ctx, String key, boolean value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(key, value);
			// Returns the result of commit, so false means the write did not reach storage.
			return editor.commit();
		}
		return false;
	}

	/**
	 * Keys for boolean flags, used with the get and put helpers above.
	 */
	public static String autoStartServiceKey = "auto_start_service";
	public static String writeStorageKey = "write_store_permission";
	public static String readStorageKey = "read_store_permission";
	public static String controlMediaKey = "control_media";
	public static String recordAudioKey = "record_audio_permission";

	/**
	 * Keys for recording settings, read and written with the recorder int helpers.
	 */
	public static String resolutionKey = "PREF_KEY_RESOLUTION";
	public static String bitRateKey = "PREF_KEY_BIT_RATE";
	public static String frameRateKey = "PREF_KEY_FRAME_RATE";

	/**
	 * File name of the recorder store; the notifications file name below is a different file, so
	 * keys in one are not visible in the other.
	 */
	public static String screenRecorderPrefsName = "PREF_SCREEN_RECORDER";
	public static String notificationsPrefsName = "PREF_NOTITICATIONS";
}
