package com.talrovel.videodownload.free.common;

import android.content.Context;
import android.os.Environment;

import com.talrovel.videodownload.free.data.MyListItem;

import java.io.File;
import java.util.LinkedList;

public class Common {
	/**
	 * True from the moment MainActivity starts a tab switch until the new fragment's view is ready.
	 */
	public static boolean NOW_LOADING = false;
	public static final int NOTI_ID = 1;
	// Placeholder ad unit ids.
	public static final String NEW_ADMOB_ID = "ca-app-pub-0000000000000000/0000000000";
	public static final String NEW_ADMOB_FULL = "ca-app-pub-0000000000000000/0000000001";
	/**
	 * The downloaded videos, as VideoFragment last read them. Null until it has.
	 */
	public static LinkedList<MyListItem> videoList;

	/**
	 * The folder downloads are saved to, created when missing.
	 */
	public static String getVideoDir(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
