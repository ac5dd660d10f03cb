// Stand-in for the RevMob ad SDK, which no registry here serves: it serves no ad.
package com.revmob;

import android.app.Activity;

public class RevMob {
	public static RevMob start(Activity activity) {
		return new RevMob();
	}

	public void showFullscreen(Activity activity) {
	}
}
