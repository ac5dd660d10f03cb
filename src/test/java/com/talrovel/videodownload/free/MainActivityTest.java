/*
 * Robolectric tests for MainActivity's tabs: which fragment each tab puts in content_frame, which
 * tab background is marked as pressed, back on the video tab, and the menu's promotion link.
 * settle and shown are shared with the other test classes.
 */
package com.talrovel.videodownload.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.talrovel.videodownload.free.fragment.DownloadFragment;
import com.talrovel.videodownload.free.fragment.MenuFragment;
import com.talrovel.videodownload.free.fragment.VideoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	// Lets uiChange's thread send its message, then runs the switch and the fragment it commits.
	static void settle() throws InterruptedException {
		// 200 ms is how long the background thread is given to post its message before the main
		// looper runs.
		Thread.sleep(200);
		ShadowLooper.idleMainLooper();
	}

	static Fragment shown(MainActivity activity) {
		// The fragment now in content_frame is the tab being shown.
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static void click(MainActivity activity, int tab, Class<?> fragment) throws Exception {
		activity.findViewById(tab).performClick();
		settle();
		assertTrue(fragment.isInstance(shown(activity)));
		// Only the clicked tab gets tab_press; the other two must be back to tab_none.
		for (int id : new int[] { R.id.layout_video, R.id.layout_download, R.id.layout_menu })
			assertEquals(id == tab ? R.drawable.tab_press : R.drawable.tab_none,
					shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId());
	}

	@Test
	public void startsOnVideoTabAndSwitchesTabs() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		assertTrue(shown(activity) instanceof VideoFragment);
		click(activity, R.id.layout_download, DownloadFragment.class);
		click(activity, R.id.layout_menu, MenuFragment.class);
		click(activity, R.id.layout_video, VideoFragment.class);

		// Back on the video tab finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuEntryOpensPromotion() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(activity, R.id.layout_menu, MenuFragment.class);
		// The entry is found in the activity's view tree because the menu fragment is attached to
		// it.
		activity.findViewById(R.id.promotion).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://promotions.example/gift", started.getDataString());
	}
}
