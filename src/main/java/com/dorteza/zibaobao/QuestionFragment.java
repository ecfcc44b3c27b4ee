/*
 * Displays one fill-in-the-blank question from a list of TestQuestion objects passed through the
 * fragment arguments. onCreate restores the index and list and opens a WordDatabase, and onDestroy
 * closes it. renderQuestion uses that database to look up the question word's characters and
 * pinyin. It builds the question panel with the correct character replaced by the chosen answer,
 * fills the four option views with selection highlighting, and sets the navigation buttons from
 * the index. It runs first from onCreateView and later through showQuestion, which redraws the
 * existing view.
 */
package com.dorteza.zibaobao;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Provide the page design for a test question
 *
 */
public class QuestionFragment extends Fragment {
    
	/**
	 * Opened in onCreate with the host activity and closed in onDestroy, so it is available to
	 * every render in between.
	 */
	private WordDatabase wordDb = null;
    
    // Index of question, should be within the range of questions
    private int questionIndex = 0;
    
    // Reference to the question list
    private ArrayList<TestQuestion> questions = null;

    public QuestionFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param index index of the question to show
     * @param testlist the list of questions
     *
     * @return A new instance of fragment QuestionFragment.
     */
    public static QuestionFragment newInstance(int index, ArrayList<TestQuestion> testlist) {
    	// The index and list go into the arguments Bundle so onCreate can read them back,
    	// including when the system recreates the fragment; putParcelableArrayList needs
    	// TestQuestion to be Parcelable.
    	QuestionFragment fragment = new QuestionFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putParcelableArrayList("testlist", testlist);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the defaults stay in place: index 0 and a null list.
        if (getArguments() != null) {
            questionIndex = getArguments().getInt("index");
            questions = getArguments().getParcelableArrayList("testlist");
        }
        // WordDatabase's constructor copies the word database from assets when needed, then opens
        // it.
        wordDb = new WordDatabase(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_test_question, container, false);

        TextView option1 = view.findViewById(R.id.answer1);
        TextView option2 = view.findViewById(R.id.answer2);
        TextView option3 = view.findViewById(R.id.answer3);
        TextView option4 = view.findViewById(R.id.answer4);

        // If the font asset cannot be loaded, createFromAsset throws, the trace is logged and the
        // options keep their default typeface.
        try {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/kaiti.ttf");
            if (typeface != null) {
                option1.setTypeface(typeface);
                option2.setTypeface(typeface);
                option3.setTypeface(typeface);
                option4.setTypeface(typeface);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        renderQuestion(view, questionIndex);
        
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement InteractionListener, or attaching fails with a
        // RuntimeException.
        if (context instanceof InteractionListener) {
            InteractionListener listener = (InteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    
	@Override
	public void onDestroy() {
		// Closing before super.onDestroy releases the database handle opened in onCreate.
		wordDb.close();
		wordDb = null;
		super.onDestroy();
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
	/**
	 * Redraws the already created view for question i. It passes no root, so renderQuestion falls
	 * back to getView(), which needs onCreateView to have run.
	 */
	public void showQuestion(int i) {
		renderQuestion(null, i);
	}
    
    // Render the current question
    private void renderQuestion(View root, int newIndex) {
    	// The stored index is updated first so that this render and later ones use the new
    	// question.
    	questionIndex = newIndex;
    	
    	if (root == null) {
    		root = getView();
    	}
    	
    	TextView label = root.findViewById(R.id.questionIndexLabel);
    	// Index count from 0 but the label start counting from 1
    	label.setText(Integer.toString(questionIndex + 1) + "/" + questions.size());
    	
    	// With questionIndex 2 and 10 questions the label reads "3/10" and the bar shows 3 of a
    	// max of 10, so the last question fills the bar.
    	ProgressBar progressBar = root.findViewById(R.id.questionProgressBar);
    	progressBar.setMax(questions.size());
    	progressBar.setProgress(questionIndex + 1);
    	
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/kaiti.ttf");
        
        LinearLayout questionPanel = root.findViewById(R.id.questionPanel);
        // Clearing the panel first stops cells from a previous question from piling up when
        // showQuestion redraws the same view.
        questionPanel.removeAllViews();

        // The question word is looked up to get its characters and the pinyin of each one; one
        // cell is built per character.
        CharacterPinyin cp = wordDb.findWord(questions.get(questionIndex).getWord());
        String selected = questions.get(questionIndex).getSelectedAnswer();
        // With no selection, getSelectedAnswer returns null for index -1, so the blank box shows
        // two spaces.
        if (selected == null) {
        	// Replace with white spaces
        	selected = "  ";
        }
        
        /*
         * 
         * Question panel
         * 
         * */
        
        for (int index=0; index < cp.getLength(); index++) {
        	String character = cp.getCharacterAt(index);
        	String pinyin = cp.getPinyinPart(index);
        	// Each cell is a vertical LinearLayout with the pinyin above the character, added to
        	// the panel in word order.
        	LinearLayout innerLayout = new LinearLayout(getContext());
        	innerLayout.setOrientation(LinearLayout.VERTICAL);
        	
        	TextView pinyinView = new TextView(getContext());
        	pinyinView.setGravity(Gravity.CENTER);
        	pinyinView.setText(pinyin);
        	pinyinView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.question_pinyin_size));
        	LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        			LinearLayout.LayoutParams.WRAP_CONTENT);
        	lparam.setMargins(2, 0, 2, 5);
        	pinyinView.setLayoutParams(lparam);
        	pinyinView.setTextColor(getResources().getColor(R.color.black));
        	innerLayout.addView(pinyinView);
        	
        	TextView characterView = new TextView(getContext());
        	characterView.setGravity(Gravity.CENTER);
        	characterView.setText(character);
        	characterView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.question_character_size));
        	lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
        			LinearLayout.LayoutParams.WRAP_CONTENT);
        	lparam.setMargins(5, 5, 5, 5);
        	characterView.setLayoutParams(lparam);
        	characterView.setTextColor(getResources().getColor(R.color.black));
        	if (typeface != null) {
        		characterView.setTypeface(typeface);
        	}
        	// Every character equal to the correct option becomes the boxed blank and shows the
        	// selected option instead. For a three-character word whose middle character is
        	// correct, all three show their pinyin, but the middle box holds the user's choice or
        	// spaces.
        	if (character.equals(questions.get(questionIndex).getCorrectAnswer())) {
        		characterView.setBackgroundResource(R.drawable.question_black_box_corners_normal);
        		// Set the character to the selected option
        		characterView.setText(selected);
        	} else {
        		characterView.setBackgroundResource(R.drawable.question_char_normal);
        	}
        	
        	innerLayout.addView(characterView);
        	
        	questionPanel.addView(innerLayout);
        }
        
        /*
         * 
         * Option 1 -4
         * 
         * */
        
        TextView[] options = new TextView[4];
        
        options[0] = root.findViewById(R.id.answer1);
        options[1] = root.findViewById(R.id.answer2);
        options[2] = root.findViewById(R.id.answer3);
        options[3] = root.findViewById(R.id.answer4);
        
        // getOptions returns the four options in layout order, so answers[i] fills options[i].
        String[] answers = questions.get(questionIndex).getOptions();
        
        int selectedIndex = questions.get(questionIndex).getSelectedIndex();
                
        for (int i=0; i < 4; i++) {
        	options[i].setText(answers[i]);
        	
        	// An empty option string makes its view INVISIBLE, which keeps its space in the layout
        	// so the other options do not move.
        	if (answers[i].length() == 0) {
        		options[i].setVisibility(View.INVISIBLE);
        	} else {
        		options[i].setVisibility(View.VISIBLE);
        	}
        	
        	// When selectedIndex is -1 no option matches, so all four get the normal background
        	// and text colours.
        	if (i == selectedIndex) {
        		options[i].setBackgroundResource(R.drawable.answer_corners_selected);
        		options[i].setTextColor(getResources().getColorStateList(R.color.selector_selected_txt));
        	} else {
        		options[i].setBackgroundResource(R.drawable.answer_corners);
        		options[i].setTextColor(getResources().getColorStateList(R.color.selector_txt));
        	}
        }
        
        
        /*
         * 
         * Navigate buttons
         * 
         * */
        
        ImageButton previous = root.findViewById(R.id.previousQuestionButton);
        ImageButton next = root.findViewById(R.id.nextQuestionButton);
        
        // Change the buttons according to the index
        if (questionIndex == 0) {
        	// On the first question the previous button is disabled and greyed; on any other it is
        	// enabled and black.
        	previous.setEnabled(false);
        	previous.setColorFilter(Color.argb(255, 192, 192, 192));
        } else {
        	previous.setEnabled(true);
        	previous.setColorFilter(Color.argb(255, 0, 0, 0));
        }
        // The next button is enabled and black whenever this is not the last question; on the last
        // one this method leaves its state as it was.
        if (questionIndex != questions.size() - 1) {
        	next.setEnabled(true);
        	next.setColorFilter(Color.argb(255, 0, 0, 0));
        }
        
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface InteractionListener {
    }

}
