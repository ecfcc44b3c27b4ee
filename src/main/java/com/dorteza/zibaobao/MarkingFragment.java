/*
 * Shows the marking page inside TestActivity and, each time it is resumed, asks that activity to
 * start marking.
 */
package com.dorteza.zibaobao;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class MarkingFragment extends Fragment {
	
	/**
	 * Set in onAttach and cleared in onDetach.
	 */
	private TestActivity activity = null;

	public static MarkingFragment newInstance() {
		MarkingFragment fragment = new MarkingFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_test_marking, container, false);
	
		return view;
	}

	/**
	 * This is called on every resume, so startMarking runs again whenever the page comes back to
	 * the foreground; activity is set by then because onAttach precedes onResume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Start the marking
		activity.startMarking();
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host that is not TestActivity makes attaching fail with a RuntimeException.
		if (context instanceof TestActivity) {
			activity = (TestActivity) context;
		} else {
			throw new RuntimeException(context.toString() + " must be TestActivity");
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing the field keeps a detached fragment from holding the activity.
		activity = null;
	}
}
