/*
 * Holds the full path of one file that VideoFragment found in the video folder.
 */
package com.talrovel.videodownload.free.data;

/**
 * One downloaded video.
 */
public class MyListItem {
	String path;

	public MyListItem(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
