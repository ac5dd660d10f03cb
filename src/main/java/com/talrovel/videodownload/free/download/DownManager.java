/*
 * Runs a static download queue. Callers add items with addItem and then call requestDownload,
 * which starts a worker thread if none is running. The worker keeps taking the first waiting item
 * through next() and download() until none is left. Each status or progress change is posted to
 * handler, and a finished download also posts a notification. context must be set before a
 * download starts, and the class lock guards items and worker.
 */
package com.talrovel.videodownload.free.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.talrovel.videodownload.free.MainActivity;
import com.talrovel.videodownload.free.common.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the download queue. One worker thread at a time downloads the waiting items in order.
 */
public class DownManager {
	/**
	 * For the video folder and the notification. MainActivity sets it.
	 */
	public static Context context;
	/**
	 * When set, gets an empty message whose what is the item's new status after every change.
	 */
	public static Handler handler;
	static List<DownItem> items = new ArrayList<DownItem>();
	static Thread worker;

	public static synchronized void addItem(DownItem item) {
		items.add(item);
	}

	public static synchronized List<DownItem> getItems() {
		// A copy lets callers loop over it while items are added, but it holds the same DownItem
		// objects, so their status and progress stay live.
		return new ArrayList<DownItem>(items);
	}

	public static synchronized void requestDownload() {
		// A running worker will still find a newly added item, because next() scans the whole list
		// again on each call.
		if (worker != null)
			return;
		worker = new Thread(new Runnable() {
			public void run() {
				DownItem item;
				while ((item = next()) != null)
					download(item);
			}
		});
		worker.start();
	}

	/**
	 * Returns the first waiting item, or ends the worker when there is none.
	 */
	static synchronized DownItem next() {
		for (DownItem item : items) {
			if (item.getStatus() == DownItem.WAITING)
				return item;
		}
		// Clearing worker under the same lock as requestDownload means an item added after this
		// scan gets a new worker from the next requestDownload call.
		worker = null;
		return null;
	}

	static void download(DownItem item) {
		item.setStatus(DownItem.DOWNLOADING);
		report(item);
		// The item's name is the file name, so a file with that name is overwritten.
		File file = new File(Common.getVideoDir(context), item.getName());
		OutputStream out = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(item.getURL()).openConnection();
			// A status other than 200 goes to the catch as a failure before any file is opened.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode());
			// getContentLength gives -1 when the length is unknown; progress then stays 0 until it
			// is set to 100 at the end.
			long length = conn.getContentLength(), done = 0;
			InputStream in = conn.getInputStream();
			out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					// Reports only when the whole percent changes: for 20000 bytes, the first 8192
					// bytes give 8192*100/20000 = 40, and 16384 bytes give 81.
					if (length > 0 && done * 100 / length != item.progress) {
						item.progress = (int) (done * 100 / length);
						report(item);
					}
				}
			} finally {
				in.close();
				out.close();
			}
			// Progress is set to 100 first, so a reader that sees DONE never sees a lower percent.
			item.progress = 100;
			item.setStatus(DownItem.DONE);
			notifyDone(item);
		} catch (Exception e) {
			// A partial file is no video.
			if (out != null)
				file.delete();
			item.setStatus(DownItem.FAILED);
		}
		// This last report carries DONE or FAILED, which DownloadFragment uses to decide whether
		// to switch tabs.
		report(item);
	}

	static void report(DownItem item) {
		// The UI thread may clear handler between the check and the send, so it is read once.
		Handler h = handler;
		if (h != null)
			h.sendEmptyMessage(item.getStatus());
	}

	static void notifyDone(DownItem item) {
		// Tapping the notification opens MainActivity; with a fixed NOTI_ID, each finished
		// download replaces the last notification.
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				new Intent(context, MainActivity.class), 0);
		Notification noti = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentTitle(item.getName() + " downloaded")
				.setContentIntent(intent)
				.setAutoCancel(true)
				.build();
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(Common.NOTI_ID, noti);
	}
}
