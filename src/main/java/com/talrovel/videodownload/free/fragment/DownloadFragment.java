/*
 * Shows the queue as one text row per item and takes DownManager's reports while its view exists.
 * Each message rebuilds the rows from a fresh copy of the queue. After a DONE report, if nothing
 * is still waiting or downloading, it asks MainActivity to switch back to the video tab.
 */
package com.talrovel.videodownload.free.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

import com.talrovel.videodownload.free.MainActivity;
import com.talrovel.videodownload.free.common.Common;
import com.talrovel.videodownload.free.download.DownItem;
import com.talrovel.videodownload.free.download.DownManager;

import java.util.ArrayList;

/**
 * The Download tab: lists the queue with each item's state, refreshed as DownManager reports.
 */
public class DownloadFragment extends ListFragment {
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			refresh();
			// Only a DONE report can switch tabs, so a queue that ends on a failure stays on this
			// tab.
			if (msg.what != DownItem.DONE)
				return;
			for (DownItem item : DownManager.getItems()) {
				// Any item still waiting or downloading keeps this tab in view.
				if (item.getStatus() == DownItem.WAITING || item.getStatus() == DownItem.DOWNLOADING)
					return;
			}
			((MainActivity) getActivity()).switchVideoAfterDownload();
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registering after the view exists lets refresh build its adapter against the activity.
		DownManager.handler = mHandler;
		refresh();
		Common.NOW_LOADING = false;
	}

	@Override
	public void onDestroyView() {
		DownManager.handler = null;
		// Queued messages are dropped, so none calls refresh after the view is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	void refresh() {
		ArrayList<String> rows = new ArrayList<String>();
		for (DownItem item : DownManager.getItems()) {
			String state;
			if (item.getStatus() == DownItem.WAITING)
				state = "waiting";
			else if (item.getStatus() == DownItem.DOWNLOADING)
				state = item.getProgress() + "%";
			else if (item.getStatus() == DownItem.DONE)
				state = "done";
			else
				state = "failed";
			// The two-space format is what the tests match, for example "clip.3gp  done".
			rows.add(item.getName() + "  " + state);
		}
		setListAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, rows));
	}
}
