package com.talrovel.videodownload.free.download;

/**
 * One queued download. Only DownManager's worker changes its status and progress once it is queued.
 */
public class DownItem {
	public static final int WAITING = 0;
	public static final int DOWNLOADING = 1;
	public static final int DONE = 2;
	public static final int FAILED = 3;

	String name, URL;
	volatile int status, progress;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getProgress() {
		return progress;
	}
}
