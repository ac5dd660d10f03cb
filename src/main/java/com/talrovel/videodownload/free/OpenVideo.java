/*
 * Shows the videos in the shared Common.videoList in a swipe pager, one thumbnail per page,
 * starting at the position from the launch extras. mPosition follows the selected page, and
 * tapping, deleting and sharing all act on it. Tapping opens the file in an outside player and
 * share sends it. Delete removes the file on a worker thread before the handler rescans and
 * closes. Closing by back or after delete returns the video directory and the saved flag to the
 * caller; with no extras or no list, MainActivity is opened instead.
 */
package com.talrovel.videodownload.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.revmob.RevMob;
import com.talrovel.videodownload.free.common.Common;
import com.talrovel.videodownload.free.data.MyListItem;

import java.io.File;
import java.util.LinkedList;

public class OpenVideo extends Activity {

	ViewPager mPager;
	LinkedList<MyListItem> videoList;
	AlbumPagerAdapter albumPagerAdapter;
	/**
	 * Index into videoList of the page on screen; set from the position extra, then by
	 * onPageSelected.
	 */
	int mPosition;
	String saveDir;
	String saveExtension = ".png";
	boolean SAVED = false;

	/**
	 * Runs on the main thread after a delete. It asks for a rescan of the deleted file, then returns
	 * dir and saved to the caller and closes.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				try {
					// A failure to start the scan is swallowed so the result is still returned and
					// the screen still closes.
					MediaScannerConnection.scanFile(OpenVideo.this,
							new String[] { videoList.get(mPosition).getPath() }, null, null);
				} catch (Exception e) {
				}

				Intent data = new Intent();
				data.putExtra("dir", saveDir);
				data.putExtra("saved", SAVED);
				setResult(RESULT_OK, data);
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(R.anim.start_enter, R.anim.start_exit);

		setContentView(R.layout.activity_view);

		// A RevMob full-screen ad is requested on every creation, before the extras are checked.
		RevMob revmob = RevMob.start(this);
		revmob.showFullscreen(this);

		
		// Without extras there is no position to show, so the main screen opens instead.
		if (this.getIntent().getExtras() == null) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}

		else
			init();
	}

	protected void initAds() {
		// Adds one smart banner to layout_ads each time init runs.
		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(Common.NEW_ADMOB_ID);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		LinearLayout layoutAds = (LinearLayout) findViewById(R.id.layout_ads);
		layoutAds.addView(adView);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void clickEventBack(View v) {
		finish();
		overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
	}

	@Override
	public void onBackPressed() {
		// finish is followed by overridePendingTransition so the screen leaves with the end
		// animations, as in clickEventBack.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
	}

	void init() {
		// getInt gives 0 when the key is absent, so the first video is shown then.
		mPosition = this.getIntent().getExtras().getInt("position");
		TextView title = (TextView) findViewById(R.id.title);
		videoList = Common.videoList;
		title.setText("Video");
		saveDir = Common.getVideoDir(this);

		mPager = (ViewPager) findViewById(R.id.pager);
		// The list is filled elsewhere; when it is null there is nothing to page through.
		if (videoList == null) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		} else {
			albumPagerAdapter = new AlbumPagerAdapter(this, videoList);
			mPager.setAdapter(albumPagerAdapter);

			mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				public void onPageScrollStateChanged(int state) {
				}

				public void onPageSelected(int position) {
					mPosition = position;
				}
			});
			mPager.setCurrentItem(mPosition);
		}

		// Runs in both branches, so the banner is still requested while the activity is finishing.
		initAds();
	}

	/**
	 * The list argument is ignored. Every method reads the outer videoList, so both must stay the
	 * same list.
	 */
	private class AlbumPagerAdapter extends PagerAdapter {

		private Context mContext;

		public AlbumPagerAdapter(Context c, LinkedList<MyListItem> l) {
			mContext = c;
		}

		@Override
		public int getCount() {
			return videoList.size();
		}

		/**
		 * Builds a page from R.layout.view with the video's micro thumbnail and adds it to the
		 * pager at index 0. The returned layout is the key that isViewFromObject and destroyItem
		 * compare against.
		 */
		@Override
		public Object instantiateItem(View pager, int position) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

			RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(
					R.layout.view, null);
			ImageView ivVideo = (ImageView) layout.findViewById(R.id.iv_video);
			ImageView view = (ImageView) layout.findViewById(R.id.iv_photo);
			final ImageView play = (ImageView) layout.findViewById(R.id.play);

			if (videoList == null) {
				Intent intent = new Intent(getBaseContext(), MainActivity.class);
				startActivity(intent);
				finish();
			} else {
				play.setVisibility(View.VISIBLE);
				// createVideoThumbnail decodes a frame from the file and returns null when it
				// cannot, which leaves the image empty.
				Bitmap bmp = ThumbnailUtils.createVideoThumbnail(videoList
						.get(position).getPath(),
						MediaStore.Video.Thumbnails.MICRO_KIND);
				ivVideo.setImageBitmap(bmp);

					// Opens the file at mPosition, the selected page, not the position this page
					// was built for; the tapped page is the one on screen.
					layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openFile(videoList.get(mPosition).getPath());
						}
					});

				((ViewPager) pager).addView(layout, 0);
			}

			return layout;
		}

		/**
		 * Always asks for the mp4 MIME type, so a .mkv file, for example, is offered to players as
		 * mp4 video. NEW_TASK is set on the view intent; if no app can take it, a short toast
		 * appears instead.
		 */
		private void openFile(String path) {
			MimeTypeMap myMime = MimeTypeMap.getSingleton();
			Intent newIntent = new Intent(Intent.ACTION_VIEW);
			String mimeType = myMime.getMimeTypeFromExtension("mp4");
			Uri uri = Uri.fromFile(new File(path));
			newIntent.setDataAndType(uri, mimeType);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(newIntent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getBaseContext(), "Failed...", Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		public void destroyItem(View pager, int position, Object view) {
			((ViewPager) pager).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// The identity check works because instantiateItem returns the page layout itself.
			return view == obj;
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to read.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is in place before super handles the key, so the caller gets dir and saved
		// when back closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = new Intent();
			data.putExtra("dir", saveDir);
			data.putExtra("saved", SAVED);
			setResult(RESULT_OK, data);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Asks for confirmation first. On yes, a worker thread deletes the file at mPosition, then
	 * messages the handler, which rescans that path and closes. No just dismisses.
	 */
	public void clickEventDelete(View v) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setMessage(getResources().getString(R.string.ru_del));
		dlg.setPositiveButton(getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Thread t = new Thread(new Runnable() {

							@Override
							public void run() {
								File org = new File(
										videoList.get(mPosition).getPath());
								// The rescan and close follow whether or not the delete succeeded.
								org.delete();
								handler.sendEmptyMessage(0);
							}
						});

						t.start();

					}
				});

		dlg.setNegativeButton(getResources().getString(R.string.no), null);
		dlg.show();
	}

	/**
	 * Sends the selected video as a file URI stream, typed as mp4 in the same way as openFile.
	 */
	public void clickEventShare(View v) {
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				"mp4");
		Uri uri = Uri.fromFile(new File(videoList.get(mPosition).getPath()));
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType(mimeType);
		share.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(share);
	}
}
