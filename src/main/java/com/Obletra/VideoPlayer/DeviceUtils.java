/*
 * Static helpers: converting dp to pixels, checking a fixed list of directories for a named file,
 * building a multi-line device report that includes that check for "su", naming DRM schemes,
 * detecting television mode or a missing touchscreen, and formatting the current time.
 */
package com.Obletra.VideoPlayer;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Grab-bag of small helpers: dp to px conversion, probing common directories
 * for a binary such as "su", the device-info log header, the DRM scheme name
 * string, touch/television detection and a timestamp string.
 */
public class DeviceUtils {
	public static int dpToPx(int dp, Context context) {
	    float density = context.getResources().getDisplayMetrics().density;
	    // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating: 1 dp
	    // at density 0.75 gives 0.75 + 0.5 = 1.25, so 1 px rather than 0.
	    return (int) (dp * density + 0.5);
	}

	public static boolean isBinaryInstalled(String binaryName) {
	    String[] pathsToCheck = {
	    		"/sbin/",
	    		"/system/bin/",
	    		"/system/xbin/",
	    		"/data/local/xbin/",
	    		"/data/local/bin/",
	    		"/system/sd/xbin/",
	    		"/system/bin/failsafe/",
	    		"/data/local/"
		    };
		// Returns on the first directory that holds a file with this exact name; the file's type
		// and permissions are not checked.
		for (String pathToCheck : pathsToCheck) {
			File currentFile = new File(pathToCheck + binaryName);
			if (currentFile.exists()) {
				return true;
			}
		}
		return false;
	}

	public static String getDeviceInfo() {
		return "========== DEVICE INFO ==========\n"
			+ "OS: Android " + Build.VERSION.RELEASE + "\n"
			+ "Library Version: 1.6.4.146\n"
			+ "Library Flavor: nolibrary\n"
			+ "Library Build Type: release\n"
			+ "Device: " + Build.BRAND + " " + Build.MODEL + "\n"
			+ "Serial: " + Build.SERIAL + "\n"
			+ "Rooted: " + isRooted() + "\n"
			+ "=================================\n";
	}

	public static String getDrmSchemeName(DrmType drmScheme) {
		// Compared by identity against each constant in turn; any other value, including null,
		// yields "Unknown".
		if (drmScheme == DrmType.WIDEVINE_CLASSIC) return "WidevineClassic";
		if (drmScheme == DrmType.WIDEVINE_MODULAR) return "WidevineModular";
		if (drmScheme == DrmType.MARLIN) return "Marlin";
		if (drmScheme == DrmType.UNENCRYPTED_MP4) return "UnencryptedMP4";
		return "Unknown";
	}

	public static boolean isTelevision(Context ctx){
		UiModeManager uiModeManager = (UiModeManager)ctx.getSystemService(Context.UI_MODE_SERVICE);
		return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
	}

	public static boolean hasNoTouchscreen(View view){
		return view.getResources().getConfiguration().touchscreen == Configuration.TOUCHSCREEN_NOTOUCH;
	}

	private static boolean isRooted() {
		return isBinaryInstalled("su");
	}

	public static String getCurrentTimestamp() {
		Date now = new Date(System.currentTimeMillis());
		// A new formatter is built on each call, so no SimpleDateFormat instance, which is not
		// thread-safe, is shared. Locale.US keeps the digits ASCII whatever the device locale is.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now);
	}
}
