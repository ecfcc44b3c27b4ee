/*
 * Shows the loading page inside TestActivity and, each time it becomes resumed, asks that activity
 * to start loading. The activity reference is held from onAttach until onDetach.
 */
package com.dorteza.zibaobao;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class LoadingFragment extends Fragment {
	
	private TestActivity activity = null;
	
    public static LoadingFragment newInstance() {
    	LoadingFragment fragment = new LoadingFragment(); 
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
        View view = inflater.inflate(R.layout.fragment_test_loading, container, false);
        
        return view;
    }
    
    /**
     * This runs on every resume, not just the first, so startLoading is called again whenever the
     * page returns to the foreground; it relies on onAttach having set activity.
     */
    @Override
    public void onResume() {
    	super.onResume();
    	// Start loading
    	activity.startLoading();
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host other than TestActivity makes attaching fail with a RuntimeException.
        if (context instanceof TestActivity) {
            activity = (TestActivity) context;
        } else {
            throw new RuntimeException(context.toString() + " must be TestActivity");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps a detached fragment from holding on to the activity.
        activity = null;
    }

}
