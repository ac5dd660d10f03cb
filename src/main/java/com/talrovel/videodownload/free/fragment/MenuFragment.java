/*
 * Shows the menu layout. Once its activity is created, it clears NOW_LOADING, which marks the tab
 * switch as finished for MainActivity.
 */
package com.talrovel.videodownload.free.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrovel.videodownload.free.R;
import com.talrovel.videodownload.free.common.Common;

/**
 * The Menu tab. Its entry calls MainActivity.OpenPromotion through the layout's onClick.
 */
public class MenuFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_menu, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after the view is built, so the flag is cleared only when the tab can be
		// shown.
		Common.NOW_LOADING = false;
	}
}
