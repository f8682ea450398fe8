/* Stand-in for the Google Play downloader library's Helpers (com.google.android.vending.expansion.downloader),
 * which can't be had here: the names of the expansion files and whether one is in place. */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {

	/** Google Play's name for an expansion file: main|patch.<versionCode>.<package>.obb */
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	/** True when the expansion file is in <external storage>/Android/obb/<package>/ with exactly fileSize bytes. */
	public static boolean doesFileExist(Context c, String fileName, long fileSize) {
		File file = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + c.getPackageName() + "/" + fileName);
		return file.isFile() && file.length() == fileSize;
	}
}
