/*
 * Robolectric tests that open MainActivity with a VIEW intent for a link served by a local HTTP
 * server, confirm the save dialog, and check the queue rows, the saved file, the notification,
 * failure handling and the rate prompt. The server answers each path with the path's own text, so
 * a file's content shows which link it came from. Because DownManager's queue is static, each test
 * waits for its downloads to end.
 */
package com.talrovel.videodownload.free;

import static com.talrovel.videodownload.free.MainActivityTest.settle;
import static com.talrovel.videodownload.free.MainActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.sun.net.httpserver.HttpServer;
import com.talrovel.videodownload.free.common.Common;
import com.talrovel.videodownload.free.download.DownItem;
import com.talrovel.videodownload.free.download.DownManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	HttpServer server;
	// The server holds each answer until this opens.
	volatile CountDownLatch release = new CountDownLatch(0);

	@Before
	public void startServer() throws Exception {
		// Serves each path's own text as the file, and 404 for /missing paths.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				// The default latch has count 0 and passes at once; a test that needs the item
				// held at 0% swaps in a latch with count 1.
				release.await();
			} catch (InterruptedException e) {
			}
			byte[] body = exchange.getRequestURI().getPath().getBytes();
			boolean missing = new String(body).startsWith("/missing");
			// A length of -1 sends no body. Otherwise the body is the path's bytes: "/a.mp4" is 6
			// bytes.
			exchange.sendResponseHeaders(missing ? 404 : 200, missing ? -1 : body.length);
			exchange.getResponseBody().write(missing ? new byte[0] : body);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	MainActivity open(String path) throws Exception {
		Uri link = Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + path);
		// setup runs the activity through create, start and resume, with the link as its data.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_VIEW, link)).setup().get();
		settle();
		return activity;
	}

	MainActivity download(String path, String name) throws Exception {
		MainActivity activity = open(path);
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.edt_save)).setText(name);
		dlg.findViewById(R.id.layout_download).performClick();
		return activity;
	}

	// Waits for the item to end, then for what the worker and the tab switch hand to the main thread.
	static int finished(String name) throws Exception {
		// Polls up to 100 times, 100 ms apart, so about ten seconds in all.
		for (int i = 0; i < 100; i++, Thread.sleep(100)) {
			for (DownItem item : DownManager.getItems()) {
				// `>= DONE` covers both DONE (2) and FAILED (3).
				if (item.getName().equals(name) && item.getStatus() >= DownItem.DONE) {
					settle();
					settle();
					return item.getStatus();
				}
			}
		}
		throw new AssertionError(name + " did not end");
	}

	static List<String> rows(ListFragment fragment) {
		ListAdapter adapter = fragment.getListAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add(adapter.getItem(i).toString());
		return rows;
	}

	@Test
	public void linkIsDownloadedIntoVideoFolder() throws Exception {
		MainActivity activity = open("/a.mp4");
		Dialog dlg = ShadowDialog.getLatestDialog();
		String name = ((EditText) dlg.findViewById(R.id.edt_save)).getHint().toString();
		// The hint is the default name when nothing is typed.
		assertTrue(name, name.matches("Video_\\d+\\.mp4"));
		// Holding the server keeps the item downloading, so its 0% row can be seen.
		release = new CountDownLatch(1);
		dlg.findViewById(R.id.layout_download).performClick();
		settle();
		// Confirming the dialog has switched the activity to the download tab.
		assertTrue(rows((ListFragment) shown(activity)).contains(name + "  0%"));
		release.countDown();

		assertEquals(DownItem.DONE, finished(name));
		// The file holds the served path, which proves it came from this link.
		assertEquals("/a.mp4", Files.readString(new File(Common.getVideoDir(activity), name).toPath()));
		// The Video tab is back, listing the new file.
		assertTrue(rows((ListFragment) shown(activity)).contains(name));
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(name + " downloaded",
				shadowOf(nm).getNotification(Common.NOTI_ID).extras.getString("android.title"));
		// A fresh MainActivity launch leaves no notification shown.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void failedDownloadLeavesNoFileAndQueueGoesOn() throws Exception {
		// The failing link is queued first, so the second download only runs if the queue keeps
		// going after a failure.
		download("/missing.mp4", "gone");
		MainActivity activity = download("/b.3gp", "clip");
		assertEquals(DownItem.FAILED, finished("gone.mp4"));
		assertEquals(DownItem.DONE, finished("clip.3gp"));
		String dir = Common.getVideoDir(activity);
		assertFalse(new File(dir, "gone.mp4").exists());
		assertEquals("/b.3gp", Files.readString(new File(dir, "clip.3gp").toPath()));

		// The last DONE switched the view back to the video tab, so the download tab is opened
		// again to read the rows.
		activity.findViewById(R.id.layout_download).performClick();
		settle();
		List<String> rows = rows((ListFragment) shown(activity));
		assertTrue(rows.toString(), rows.contains("gone.mp4  failed") && rows.contains("clip.3gp  done"));
	}

	@Test
	public void ratePromptAtSeventhDownloadUntilRated() throws Exception {
		// A stored count of 6 makes this download the seventh, which brings up the rate prompt.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putInt("download", 6).commit();
		MainActivity activity = download("/a.mp4", "seventh");
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("market://details?id=com.talrovel.videodownload.free",
				shadowOf(activity).getNextStartedActivity().getDataString());

		// A count of 13 would make this download the fourteenth, but rate_complete is now set.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("download", 13).commit();
		download("/a.mp4", "fourteenth");
		// The same dialog as before means no new prompt was shown.
		assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());
		// Waiting here keeps both downloads from running into the next test through the static
		// queue.
		finished("seventh.mp4");
		finished("fourteenth.mp4");
	}
}
