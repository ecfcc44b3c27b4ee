/*
 * Renders a review page for one quiz question out of a parcelable question list. The page shows
 * the word's characters with pinyin above each, the four options marked as correct, wrongly chosen
 * or neutral, and under each option the words found for every pinyin reading of it. newInstance
 * packs the start index and the list into arguments, and onCreate reads them back and opens the
 * two databases. onCreateView binds the answer views and renders the start question, and
 * goToQuestion re-renders later. showQuestion needs the view arrays and both databases, so it only
 * works between onCreateView and onDestroy.
 */
package com.dorteza.zibaobao;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class AnswerExplanationFragment extends Fragment
{
	private PinyinDatabase pinyinDb = null;
	private WordDatabase wordDb = null;
	
	/**
	 * Seeded from the arguments, then overwritten by every showQuestion call so it always names
	 * the page on screen.
	 */
	private int currentIndex;
	private ArrayList<TestQuestion> questions;
	
	private ScrollView scrollView = null;
	/**
	 * Filled in onCreateView; showQuestion indexes slots 0 to 3, so every question's options array
	 * must hold at least four entries.
	 */
	private TextView[] answerViews = new TextView[4];
	/**
	 * Parallel to answerViews: slot i holds the word list explaining option i.
	 */
	private TextView[] answerWordViews = new TextView[4];
	
	/**
	 * Only "index" and "testlist" are read back in onCreate.
	 */
	public static AnswerExplanationFragment newInstance(int index, ArrayList<TestQuestion> testlist, ArrayList<TestQuestion> failedTestList)
	{
        AnswerExplanationFragment fragment = new AnswerExplanationFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putParcelableArrayList("testlist", testlist);
        args.putParcelableArrayList("failed_testlist", failedTestList);
        fragment.setArguments(args);
        return fragment;
    }
	
	/**
	 * A null view falls back to getView(), which lets callers render again once the fragment's
	 * view exists.
	 */
	private void showQuestion(View view, int index)
	{
		currentIndex = index;
		
		View rootView = view;
		if (rootView == null) rootView = this.getView();
		
		TextView questionIndexLabel = rootView.findViewById(R.id.questionIndexLabel);
		// Shown one-based, so index 2 of a 10-question list reads "3/10", and the progress bar
		// below is set to 3 of 10 the same way.
		questionIndexLabel.setText((Integer.toString(index + 1) + "/" + questions.size()));
        
        ProgressBar progressBar = rootView.findViewById(R.id.questionProgressBar);
		progressBar.setMax(questions.size());
		progressBar.setProgress(index + 1);
		
		Typeface kaiFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/kaiti.ttf");
		
		LinearLayout questionPanel = rootView.findViewById(R.id.questionPanel);
		questionPanel.removeAllViews();
		
		// Builds one vertical column per character of the looked-up word, with the pinyin above
		// the character.
		CharacterPinyin word = this.wordDb.findWord(this.questions.get(index).getWord());
		
		for (int i = 0; i < word.getLength(); i++)
		{
			String character = word.getCharacterAt(i);
			String pinyin = word.getPinyinPart(i);
			
			TextView textView;
			LinearLayout.LayoutParams layoutParams;
			
			LinearLayout columnLayout = new LinearLayout(this.getContext());
			columnLayout.setOrientation(LinearLayout.VERTICAL);
			
			textView = new TextView(this.getContext());
			textView.setGravity(Gravity.CENTER);
			textView.setText(pinyin);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.question_pinyin_size));
			layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(2, 0, 2, 5);
			textView.setLayoutParams(layoutParams);
			textView.setTextColor(this.getResources().getColor(R.color.black));
			columnLayout.addView(textView);
			
			textView = new TextView(this.getContext());
			textView.setGravity(Gravity.CENTER);
			textView.setText(character);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.question_character_size));
			layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(5, 5, 5, 5);
			textView.setLayoutParams(layoutParams);
			textView.setTextColor(this.getResources().getColor(R.color.black));
			if (kaiFont != null) textView.setTypeface(kaiFont);
			
			// The character equal to the correct answer gets the box background, so it stands out
			// from the rest of the word.
			if (character.equals(this.questions.get(index).getCorrectAnswer()))
				textView.setBackgroundResource(R.drawable.question_box_corners);
			else
				textView.setBackgroundResource(R.drawable.question_char_corners);
			
			columnLayout.addView(textView);
			
			questionPanel.addView(columnLayout);
		}
		
		String[] answers = this.questions.get(index).getOptions();
		int userChoiceIndex = this.questions.get(index).getSelectedIndex();
		int correctIndex = this.questions.get(index).getCorrectIndex();
		
		for (int i = 0; i < 4; i++)
		{
			answerViews[i].setText(answers[i]);
			
            // An empty option hides both its rows, so a question with fewer real choices shows
            // fewer answers.
            if (answers[i].length() == 0)
			{
				answerViews[i].setVisibility(View.GONE);
				answerWordViews[i].setVisibility(View.GONE);
			}
			else
			{
				answerViews[i].setVisibility(View.VISIBLE);
				answerWordViews[i].setVisibility(View.VISIBLE);
				
				// Each word found for each pinyin reading becomes one line "word pinyin pinyin…",
				// and the line count is kept in step; two readings that each return two words give
				// four lines and setLines(4).
				ArrayList<String> answerPinyinList = this.pinyinDb.getPinyinNumbers(answers[i]);
				
				// Stays null with zero lines when no word is found for any reading.
				String answerWords = null;
				int lines = 0;

				for (String answerPinyin : answerPinyinList)
				{
					ArrayList<CharacterPinyin> pinyinList = this.wordDb.queryWordsByCharacter(answers[i], answerPinyin, 3);
				
					if (pinyinList.size() > 0)
					{
						for (int k = 0; k < pinyinList.size(); k++) 
						{
							ArrayList<WordDefinition> definitions = this.pinyinDb.toPinyinList(pinyinList.get(k));
			
							String pinyins = "";
							for (int m = 0; m < definitions.size(); m++)
							{
								if (m == 0) 
									pinyins = definitions.get(m).getPinyin();
								else
									pinyins += " " + definitions.get(m).getPinyin();
							}
						
							if (answerWords == null) 
								answerWords = pinyinList.get(k).getCharacter() + " " + pinyins;
							else
								answerWords += "\n" + pinyinList.get(k).getCharacter() + " " + pinyins;
						
							lines += 1;
						}			
					}
				}
				
				this.answerWordViews[i].setText(answerWords);
				this.answerWordViews[i].setLines(lines);
			}

			// The correct option is marked whatever the user chose; a wrong pick is marked wrong,
			// and a right pick shows only the correct marking.
			if (i == correctIndex)
				answerViews[i].setBackgroundResource(R.drawable.answer_correct);
			else
			{
				if (i == userChoiceIndex)
					answerViews[i].setBackgroundResource(R.drawable.answer_wrong);
				else
					answerViews[i].setBackgroundResource(R.drawable.answer_normal);
			}
		}
		
		// Posted so the reset runs after the new content is laid out, bringing each question back
		// to the top.
		this.scrollView.post(new Runnable() 
		{
			@Override
			public void run() { scrollView.scrollTo(0, 0); }
		});
		
		ImageButton prevButton = rootView.findViewById(R.id.previousQuestionButton);
		ImageButton nextButton = rootView.findViewById(R.id.nextQuestionButton);
		
		// The first question disables and greys the previous button and the last disables the next
		// one; a one-question list disables both.
		if (index == 0)
		{
			prevButton.setEnabled(false);
			prevButton.setColorFilter(Color.argb(255, 192, 192, 192));
		}
		else
		{
			prevButton.setEnabled(true);
			prevButton.setColorFilter(Color.argb(255, 0, 0, 0));
		}
		
		if (index == questions.size() - 1)
		{
			nextButton.setEnabled(false);
			nextButton.setColorFilter(Color.argb(255, 192, 192, 192));
		}
		else
		{
			nextButton.setEnabled(true);
			nextButton.setColorFilter(Color.argb(255, 0, 0, 0));
		}
	}
	
	/**
	 * Passes null so showQuestion uses getView(); calling this before onCreateView has run leaves
	 * no view to render into.
	 */
	public void goToQuestion(int index)
	{
		showQuestion(null, index);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
		
        // Without arguments, questions stays null and currentIndex stays 0.
        if (getArguments() != null) 
		{
            currentIndex = getArguments().getInt("index");
			questions = getArguments().getParcelableArrayList("testlist");
        }
		
		// Both databases stay open for the fragment's life because every showQuestion queries
		// them; onDestroy closes them.
		pinyinDb = new PinyinDatabase(getActivity());
		wordDb = new WordDatabase(getActivity());
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        View rootView = inflater.inflate(R.layout.fragment_answer_explanation, container, false);
		
		scrollView = rootView.findViewById(R.id.contentScrollView);
		
		answerViews[0] = rootView.findViewById(R.id.answer1);
		answerViews[1] = rootView.findViewById(R.id.answer2);
		answerViews[2] = rootView.findViewById(R.id.answer3);
		answerViews[3] = rootView.findViewById(R.id.answer4);
		
		Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/kaiti.ttf");
		
		if (font != null)
		{
			for (int i = 0; i < 4; i++)
				answerViews[i].setTypeface(font);
		}
		
		answerWordViews[0] = rootView.findViewById(R.id.answer1Words);
		answerWordViews[1] = rootView.findViewById(R.id.answer2Words);
		answerWordViews[2] = rootView.findViewById(R.id.answer3Words);
		answerWordViews[3] = rootView.findViewById(R.id.answer4Words);
		
		// The view is not attached yet and getView() still returns null here, so the inflated root
		// is passed directly.
		showQuestion(rootView, currentIndex);
		
        return rootView;
	}
	
	@Override
	public void onDestroy()
	{
		this.pinyinDb.close();
		this.pinyinDb = null;
		
		this.wordDb.close();
		this.wordDb = null;
		
		super.onDestroy();
	}
}
