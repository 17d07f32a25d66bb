/*
 * Fragment whose view is the guide_page_3 layout, inflated with no parent.
 */
package com.velneren.fragment.guidepage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velneren.watch.R;

public class GuidePage3 extends Fragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflater and container arguments go unused, and the cast needs the layout's root to
		// be a RelativeLayout.
		RelativeLayout view=(RelativeLayout) View.inflate(getActivity(), R.layout.guide_page_3,null);
		return view;
	}
	
}
