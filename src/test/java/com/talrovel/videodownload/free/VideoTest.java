/*
 * Robolectric tests for the video tab and the OpenVideo viewer. The main test writes two files and
 * opens the second. It then plays it, shares it and deletes it, and checks that the list reloads
 * once the viewer's result is delivered. Two further tests cover an empty folder and a viewer
 * opened with no extras.
 */
package com.talrovel.videodownload.free;

import static com.talrovel.videodownload.free.DownloadTest.rows;
import static com.talrovel.videodownload.free.MainActivityTest.settle;
import static com.talrovel.videodownload.free.MainActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.talrovel.videodownload.free.common.Common;
import com.talrovel.videodownload.free.fragment.VideoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	@Test
	public void videoTabOpensViewerThatPlaysSharesAndDeletes() throws Exception {
		// The application context gives the same folder the activity lists.
		String dir = Common.getVideoDir(RuntimeEnvironment.getApplication());
		File one = new File(dir, "one.mp4"), two = new File(dir, "two.mp4");
		// One byte each is enough; only the file names and paths are checked.
		Files.write(one.toPath(), new byte[] { 1 });
		Files.write(two.toPath(), new byte[] { 2 });
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		VideoFragment videos = (VideoFragment) shown(activity);
		// The rows come out in name order because the fragment sorts the files.
		assertEquals(Arrays.asList("one.mp4", "two.mp4"), rows(videos));

		// Position 1 is two.mp4, so the viewer's pager must open on page 1.
		shadowOf(videos.getListView()).performItemClick(1);
		ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
		OpenVideo viewer = Robolectric.buildActivity(OpenVideo.class, opened.intent).setup().get();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());

		// Tapping the page plays the file the pager shows.
		pager.getChildAt(0).performClick();
		Intent play = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.fromFile(two), play.getData());
		// Share sends the file as a stream URI, not as its path.
		viewer.findViewById(R.id.share).performClick();
		Intent share = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(two), share.getParcelableExtra(Intent.EXTRA_STREAM));

		// Delete asks first and shows the ru_del string.
		viewer.findViewById(R.id.delete).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(viewer.getString(R.string.ru_del), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Two rounds give the delete, the scan request and the finish time to reach the main
		// looper.
		settle();
		settle();
		assertFalse(two.exists());
		assertTrue(viewer.isFinishing());
		// The deleted path is handed to the media scanner.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(two.getPath()));
		Intent result = shadowOf(viewer).getResultIntent();
		assertEquals(dir, result.getStringExtra("dir"));

		// The result is handed to MainActivity, and the video tab reloads from disk, leaving only
		// one.mp4.
		shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_OK, result);
		assertEquals(Arrays.asList("one.mp4"), rows(videos));
	}

	@Test
	public void emptyFolderSaysSo() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		// With no files, the list shows its empty view with the fragment's text.
		TextView empty = (TextView) ((VideoFragment) shown(activity)).getListView().getEmptyView();
		assertEquals("No videos yet", empty.getText().toString());
		assertEquals(View.VISIBLE, empty.getVisibility());
	}

	@Test
	public void viewerWithoutExtrasOpensMainScreen() {
		// With no extras, the viewer has no file to show, so it opens MainActivity and finishes.
		OpenVideo viewer = Robolectric.buildActivity(OpenVideo.class).setup().get();
		assertEquals(MainActivity.class.getName(),
				shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
		assertTrue(viewer.isFinishing());
	}
}
