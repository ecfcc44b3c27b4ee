/*
 * Binds each TestQuestion to a row showing its number, the question word with the correct answer
 * blanked or replaced by the chosen answer, four options, and a correct or wrong icon. When
 * showCorrectAnswers is set, the option backgrounds mark the correct choice and a different wrong
 * selection. Tapping a row passes its question to the listener. The flag can be changed later
 * through setShowCorrectAnswers, after which the caller refreshes the rows.
 */
package com.dorteza.zibaobao;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * {@link RecyclerView.Adapter} that can display a {@link TestQuestion} and makes a call to the
 * specified {@link TestAnswerFragment.OnTestAnswerFragmentInteractionListener}.
 */
public class TestAnswerAdapter extends RecyclerView.Adapter<TestAnswerAdapter.TestAnswerViewHolder> {

    private final ArrayList<TestQuestion> items;
    private final TestAnswerFragment.OnTestAnswerFragmentInteractionListener listener;
    private boolean showCorrectAnswers = false;

    public TestAnswerAdapter(ArrayList<TestQuestion> items, TestAnswerFragment.OnTestAnswerFragmentInteractionListener listener, boolean showCorrectAnswers) {
        this.items = items;
        this.listener = listener;
        this.showCorrectAnswers = showCorrectAnswers;
    }

    @Override
    public TestAnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_test_answer, parent, false);
        return new TestAnswerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TestAnswerViewHolder holder, int position) {
        holder.item = items.get(position);
        // Numbers are 1-based: position 0 shows "1.".
        holder.idView.setText(Integer.toString(position + 1) + ".");

        String word = holder.item.getWord();
        String blankword = "(   )";
        if (items.get(position).getSelectedAnswer() != null) {
            blankword = "(" + holder.item.getSelectedAnswer() + ")";
        }
        // replaceAll treats the correct answer as a regular expression and replaces every
        // occurrence. Example: word "朋友", correct answer "友" and selected "有" give "朋(有)"; with no
        // selection the result is "朋(   )".
        String question = word.replaceAll(holder.item.getCorrectAnswer(), blankword);
        holder.questionView.setText(question);

        String[] options = holder.item.getOptions();
        // Exactly four options are bound, so getOptions must return at least four entries; index i
        // matches answerViews[i] and the correct and selected indexes.
        for (int i=0; i<4; ++i) {
            holder.answerViews[i].setText(options[i]);
            // The correct option gets the correct background even when it was also the selection;
            // only a different selected option gets the wrong background. When the flag is off,
            // backgrounds are not touched here.
            if (showCorrectAnswers) {
                if (holder.item.getCorrectIndex() == i) {
                    holder.answerViews[i].setBackgroundResource(R.drawable.answer_correct);
                } else if (holder.item.getSelectedIndex() == i) {
                    holder.answerViews[i].setBackgroundResource(R.drawable.answer_wrong);
                } else {
                    holder.answerViews[i].setBackgroundResource(R.drawable.answer_normal);
                }
            }
        }

        // The icon follows isCorrect whether or not answers are revealed.
        if (holder.item.isCorrect()) {
            holder.correctIcon.setVisibility(View.VISIBLE);
            holder.wrongIcon.setVisibility(View.GONE);
        } else {
            holder.correctIcon.setVisibility(View.GONE);
            holder.wrongIcon.setVisibility(View.VISIBLE);
        }

        // A new click listener is set on each bind so it reports the question currently bound to
        // this holder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    listener.onItemClicked(holder.item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Does not redraw by itself; callers must notify the adapter, as revealAnswers does.
     */
    public void setShowCorrectAnswers(boolean showCorrectAnswers) {
        this.showCorrectAnswers = showCorrectAnswers;
    }

    public class TestAnswerViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView idView;
        public final TextView questionView;
        /**
         * Slots 0 to 3 hold answer1 to answer4, in the same order as the option indexes.
         */
        public final TextView[] answerViews = new TextView[4];
        public final ImageView correctIcon;
        public final ImageView wrongIcon;
        public TestQuestion item;

        public TestAnswerViewHolder(View view) {
            super(view);
            itemView = view;
            idView = view.findViewById(R.id.idView);
            questionView = view.findViewById(R.id.question);
            answerViews[0] = view.findViewById(R.id.answer1);
            answerViews[1] = view.findViewById(R.id.answer2);
            answerViews[2] = view.findViewById(R.id.answer3);
            answerViews[3] = view.findViewById(R.id.answer4);
            correctIcon = view.findViewById((R.id.correctIcon));
            wrongIcon = view.findViewById((R.id.wrongIcon));
        }

        @Override
        public String toString() {
            return super.toString() + " '" + questionView.getText() + "'";
        }
    }
}
