/*
 * Shows a scored list of test questions. newInstance packs the full question list, the failed
 * subset and the reveal flag into the arguments Bundle. onCreate unpacks them, and onCreateView
 * builds the adapter and a score of passed over total. revealAnswers later switches the adapter to
 * showing correct answers and hides the bottom panel. The host activity must implement the
 * listener interface, which receives clicked questions through the adapter.
 */
package com.dorteza.zibaobao;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * A fragment representing a list of test answers.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnTestAnswerFragmentInteractionListener}
 * interface.
 */
public class TestAnswerFragment extends Fragment {

    private OnTestAnswerFragmentInteractionListener listener;
    private ArrayList<TestQuestion> testList;
    private ArrayList<TestQuestion> failedList;
    private RecyclerView recyclerView = null;
    private TestAnswerAdapter adapter = null;
    private boolean showCorrectAnswers = false;

    public static TestAnswerFragment newInstance(ArrayList<TestQuestion> testList, ArrayList<TestQuestion> failedList, boolean showCorrectAnswers) {
        TestAnswerFragment fragment = new TestAnswerFragment();
        Bundle args = new Bundle();
        // Stored as Parcelable lists so the arguments can be restored when the system recreates
        // the fragment.
        args.putParcelableArrayList("testlist", testList);
        args.putParcelableArrayList("failed_testlist", failedList);
        args.putBoolean("show_correct_answers", showCorrectAnswers);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reveal all answers
     */
    public void revealAnswers() {
        showCorrectAnswers = true;
        // getView is null before onCreateView, so revealAnswers must be called only once the view
        // exists.
        View view = getView();
        View bottomPanel = view.findViewById(R.id.bottomPanel);
        bottomPanel.setVisibility(View.GONE);
        adapter.setShowCorrectAnswers(showCorrectAnswers);
        // Rebinds every row so each picks up the new backgrounds.
        adapter.notifyDataSetChanged();
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public TestAnswerFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnTestAnswerFragmentInteractionListener) {
            // Stored at attach time, before onCreateView hands it to the adapter.
            listener = (OnTestAnswerFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnTestAnswerFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the lists stay null and the flag stays false.
        if (getArguments() != null) {
            testList = getArguments().getParcelableArrayList("testlist");
            failedList = getArguments().getParcelableArrayList("failed_testlist");
            showCorrectAnswers = getArguments().getBoolean("show_correct_answers");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_answer_list, container, false);

        // Set the adapter
        if (view.findViewById(R.id.list) instanceof RecyclerView) {
            recyclerView = view.findViewById(R.id.list);
            // The adapter is created only when the list view is a RecyclerView.
            adapter = new TestAnswerAdapter(testList, listener, showCorrectAnswers);
            recyclerView.setAdapter(adapter);
        }

        TextView markNumberTextView = view.findViewById(R.id.markNumberTextView);
        // Example: 10 questions with 3 failed shows "7/10"; failedList is taken to be a subset of
        // testList.
        String text = (testList.size() - failedList.size()) + "/" + testList.size();
        markNumberTextView.setText(text);

        // The panel is hidden here too, so a fragment created already revealed matches the state
        // revealAnswers produces.
        if (showCorrectAnswers) {
            View bottomPanel = view.findViewById(R.id.bottomPanel);
            if (bottomPanel != null) {
                bottomPanel.setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears only the fragment's reference; the adapter keeps the one it was given.
        listener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment; it is notified when a test answer item is clicked.
     */
    public interface OnTestAnswerFragmentInteractionListener {
        /**
         * Receives the question bound to the tapped row.
         */
        void onItemClicked(TestQuestion item);
    }
}
