/*
 * Shows a three-tab screen for video, download and menu, and when started with a data URI, offers
 * to queue that URI for download. The static SELECTMODE picks the tab. The click methods and init
 * set it, then uiChange posts a message so mHandler, on the main thread, recolors the tab
 * backgrounds and swaps the matching fragment into content_frame. mHandler sets
 * Common.NOW_LOADING, and while that flag is true the click methods change SELECTMODE without
 * redrawing. onCreate sets the layout before init and initAds, which both look up views in it.
 * Downloads go through the static DownManager, which is handed the application context here.
 */
package com.talrovel.videodownload.free;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.talrovel.videodownload.free.common.Common;
import com.talrovel.videodownload.free.common.RateDialog;
import com.talrovel.videodownload.free.download.DownItem;
import com.talrovel.videodownload.free.download.DownManager;
import com.talrovel.videodownload.free.fragment.DownloadFragment;
import com.talrovel.videodownload.free.fragment.MenuFragment;
import com.talrovel.videodownload.free.fragment.VideoFragment;

public class MainActivity extends FragmentActivity {
	public static final int VIDEO = 1;
	public static final int DOWNLOAD = 2;
	public static final int MENU = 3;
	/**
	 * Static, so the chosen tab is shared by every instance of this activity and kept for as long
	 * as the process lives; it holds one of the three constants above.
	 */
	public static int SELECTMODE = VIDEO;
	RelativeLayout layoutVideo, layoutDownload, layoutMenu;
	FrameLayout contentFrame;
	FragmentManager mFragmentManager;
	SharedPreferences sp;
	SharedPreferences.Editor ed;

	Uri URI;
	String fileName, fileExt;

	private InterstitialAd interstitial;

	/**
	 * The handler belongs to the thread that created it, the main thread, so the fragment swap
	 * happens on the UI thread even though uiChange sends from a worker thread. Any mode other
	 * than VIDEO or MENU shows the download tab.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {

				// Set before every swap; the tab click methods skip uiChange while it is true.
				Common.NOW_LOADING = true;

				if (SELECTMODE == VIDEO) {
					layoutVideo.setBackgroundResource(R.drawable.tab_press);
					layoutMenu.setBackgroundResource(R.drawable.tab_none);
					layoutDownload.setBackgroundResource(R.drawable.tab_none);
					// commitAllowingStateLoss lets the swap go through even after the activity
					// state has been saved, though that change can then be lost on restore.
					mFragmentManager.beginTransaction()
							.replace(R.id.content_frame, new VideoFragment())
							.commitAllowingStateLoss();
				} else if (SELECTMODE == MENU) {
					layoutVideo.setBackgroundResource(R.drawable.tab_none);
					layoutMenu.setBackgroundResource(R.drawable.tab_press);
					layoutDownload.setBackgroundResource(R.drawable.tab_none);
					mFragmentManager.beginTransaction()
							.replace(R.id.content_frame, new MenuFragment())
							.commitAllowingStateLoss();
				} else {
					layoutVideo.setBackgroundResource(R.drawable.tab_none);
					layoutMenu.setBackgroundResource(R.drawable.tab_none);
					layoutDownload.setBackgroundResource(R.drawable.tab_press);
					mFragmentManager.beginTransaction()
							.replace(R.id.content_frame, new DownloadFragment())
							.commitAllowingStateLoss();
				}

			} catch (Exception e) {
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_flag);

		// Clears the notification posted under Common.NOTI_ID each time this screen is created.
		NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(Common.NOTI_ID);
		// DownManager keeps a static context, and it is given the application context rather than
		// this activity.
		DownManager.context = getApplicationContext();
		
		init();
		initAds();
	}

	/**
	 * Loads one interstitial per onCreate, which onBackPressed shows later, and adds a smart
	 * banner to layout_ads. The listener only logs load failures with their error code. If the
	 * interstitial fails to load, back just closes the screen.
	 */
	protected void initAds() {

		this.interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(Common.NEW_ADMOB_FULL);
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);
		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.e("ads ", errorCode+"   !");
				super.onAdFailedToLoad(errorCode);
			}
		});
		

		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(Common.NEW_ADMOB_ID);
		AdRequest adRequest1 = new AdRequest.Builder().build();
		adView.loadAd(adRequest1);
		LinearLayout layoutAds = (LinearLayout) findViewById(R.id.layout_ads);
		layoutAds.addView(adView);
	}

	public void OpenPromotion(View v) {
		Uri promotion = Uri.parse("http://promotions.example/gift");
		Intent i = new Intent(Intent.ACTION_VIEW, promotion);
		startActivity(i);
	}

	@Override
	public void onBackPressed() {
		// The interstitial is shown only if it finished loading; super then goes on as usual, so
		// the ad appears over the closing screen.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
		super.onBackPressed();
	}

	/**
	 * With no data URI in the launch intent, the video tab is chosen. With one, the download tab
	 * is chosen and a naming dialog is built for the URI. It then looks up the tab views, installs
	 * a VideoFragment and calls uiChange, which replaces it with the fragment for SELECTMODE.
	 */
	void init() {
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		ed = sp.edit();

		if (this.getIntent().getData() != null) {
			SELECTMODE = DOWNLOAD;
			URI = getIntent().getData();
			// A URI matching this pattern gets only a notice whose OK button closes the activity;
			// the early return skips the tab and fragment setup below.
			if (URI.toString().matches(".*dailymotion.*")) {
				AlertDialog.Builder dlg = new AlertDialog.Builder(this);
				dlg.setMessage("You can't download any copyright issues");
				dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
				dlg.show();
				return;
			}

			boolean DOWNLOAD = true;
			// The first matching pattern wins, so a URI containing both .3gp and .mp4 gets .3gp.
			// In each pattern the dot matches any character, so "xmp4" also gives .mp4. A URI
			// matching none falls back to .mp4.
			if (URI.toString().matches(".*.3gp.*"))
				fileExt = ".3gp";
			else if (URI.toString().matches(".*.mp4.*"))
				fileExt = ".mp4";
			else if (URI.toString().matches(".*.avi.*"))
				fileExt = ".avi";
			else if (URI.toString().matches(".*.mp3.*"))
				fileExt = ".mp3";
			else if (URI.toString().matches(".*.wmv.*"))
				fileExt = ".wmv";
			else if (URI.toString().matches(".*.wma.*"))
				fileExt = ".wma";
			else if (URI.toString().matches(".*.mpg.*"))
				fileExt = ".mpg";
			else if (URI.toString().matches(".*.flv.*"))
				fileExt = ".flv";
			else if (URI.toString().matches(".*.mkv.*"))
				fileExt = ".mkv";
			else if (URI.toString().matches(".*.swf.*"))
				fileExt = ".swf";
			else if (URI.toString().matches(".*.mov.*"))
				fileExt = ".mov";
			else {
				fileExt = ".mp4";
			}

			if (DOWNLOAD) {
				// Default name, for example Video_12345.mp4 when the clock reads 12345 ms; it is
				// also shown as the edit box hint.
				fileName = "Video_" + System.currentTimeMillis() + fileExt;
				try {
					final Dialog dlg = new Dialog(this);
					dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dlg.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));
					LayoutInflater inflater = LayoutInflater.from(this);
					RelativeLayout layout = (RelativeLayout) inflater.inflate(
							R.layout.dialog_download, null);

					final EditText edt = (EditText) layout
							.findViewById(R.id.edt_save);
					edt.setHint(fileName);
					RelativeLayout layoutCancel = (RelativeLayout) layout
							.findViewById(R.id.layout_cancel);
					RelativeLayout layoutDownload = (RelativeLayout) layout
							.findViewById(R.id.layout_download);
					dlg.setContentView(layout);

					layoutCancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dlg.dismiss();
						}
					});

					layoutDownload.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							DownItem item = new DownItem();
							// Typed text replaces the default name and gets the detected extension
							// appended, so "clip" becomes clip.mp4; an empty box keeps the
							// default.
							if (!edt.getText().toString().equals("")) {
								fileName = edt.getText().toString() + fileExt;
							}
							item.setName(fileName);

							item.setURL(URI.toString());
							item.setStatus(DownItem.WAITING);
							// The item is queued as WAITING first, and only then is a download run
							// requested.
							DownManager.addItem(item);
							DownManager.requestDownload();
							
							// Counts every queued download in preferences. The rate dialog appears
							// on every seventh, for example when the stored count was 6 and
							// becomes 7, unless rate_complete is set.
							int downCount = sp.getInt("download", 0) + 1;
							boolean alreadyRated = sp.getBoolean("rate_complete", false);
							ed.putInt("download", downCount);
							ed.commit();

							if (!alreadyRated && downCount %7 == 0) {
								RateDialog rateDlg = new RateDialog(
										MainActivity.this);
								rateDlg.show();
							}

							dlg.dismiss();
							// Redraws for the current SELECTMODE once the dialog is closed.
							uiChange();
						}
					});

					dlg.show();
				} catch (Exception e) {
					// If building the dialog fails, the URI is queued at once under the default
					// name without asking.
					DownItem item = new DownItem();
					item.setName(fileName);
					item.setURL(URI.toString());
					item.setStatus(DownItem.WAITING);
					DownManager.addItem(item);
					DownManager.requestDownload();
				}
			}
		} else {
			SELECTMODE = VIDEO;
		}

		contentFrame = (FrameLayout) findViewById(R.id.content_frame);
		layoutVideo = (RelativeLayout) findViewById(R.id.layout_video);
		layoutDownload = (RelativeLayout) findViewById(R.id.layout_download);
		layoutMenu = (RelativeLayout) findViewById(R.id.layout_menu);

		// Placed first so content_frame holds a fragment before the handler message arrives; the
		// uiChange call below swaps in the one for SELECTMODE.
		VideoFragment videoFragment = new VideoFragment();
		mFragmentManager = getSupportFragmentManager();
		mFragmentManager.beginTransaction()
				.replace(R.id.content_frame, videoFragment)
				.commitAllowingStateLoss();
		uiChange();
	}

	/**
	 * Works like a video tab click: while Common.NOW_LOADING is set, only SELECTMODE changes and
	 * the redraw waits.
	 */
	public void switchVideoAfterDownload() {
		SELECTMODE = VIDEO;
		if (!Common.NOW_LOADING)
			uiChange();
	}

	public void clickEventVideo(View v) {
		SELECTMODE = VIDEO;
		if (!Common.NOW_LOADING)
			uiChange();
	}

	public void clickEventMenu(View v) {
		SELECTMODE = MENU;
		if (!Common.NOW_LOADING)
			uiChange();
	}

	public void clickEventDownload(View v) {
		SELECTMODE = DOWNLOAD;
		if (!Common.NOW_LOADING)
			uiChange();
	}

	/**
	 * Sends from a new thread, but the handler still processes the message on the main thread,
	 * after any work already queued there.
	 */
	void uiChange() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		});
		thread.start();
	}
}
