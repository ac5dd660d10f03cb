/*
 * Lists the files in the video folder, sorted by name, and publishes their paths in
 * Common.videoList. A tap passes the row position to OpenVideo. Any result that comes back reloads
 * the folder.
 */
package com.talrovel.videodownload.free.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talrovel.videodownload.free.OpenVideo;
import com.talrovel.videodownload.free.common.Common;
import com.talrovel.videodownload.free.data.MyListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * The Video tab: lists the files in the video folder, and opens OpenVideo on the one tapped.
 */
public class VideoFragment extends ListFragment {
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setEmptyText("No videos yet");
		load();
		Common.NOW_LOADING = false;
	}

	void load() {
		File[] files = new File(Common.getVideoDir(getActivity())).listFiles();
		// Sorting by path keeps the rows in name order, so a row's position matches its index in
		// the list.
		Arrays.sort(files);
		LinkedList<MyListItem> list = new LinkedList<MyListItem>();
		ArrayList<String> names = new ArrayList<String>();
		for (File file : files) {
			// Subfolders are skipped in both lists at once, so the names and the paths stay in
			// line.
			if (file.isFile()) {
				list.add(new MyListItem(file.getPath()));
				names.add(file.getName());
			}
		}
		Common.videoList = list;
		setListAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(getActivity(), OpenVideo.class);
		intent.putExtra("position", position);
		// onActivityResult reloads on any request code or result.
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// OpenVideo may have deleted a file.
		load();
	}
}
