package com.dorteza.zibaobao;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds one multiple-choice question with exactly four options. selectedIndex is -1 until the user
 * picks one.
 */
public class TestQuestion implements android.os.Parcelable {
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them. Changing one side without the
	 * other shifts every later field.
	 */
	public TestQuestion(Parcel p) {
		textbook = p.readString();
		lesson = p.readString();
		word = p.readString();
		options[0] = p.readString();
		options[1] = p.readString();
		options[2] = p.readString();
		options[3] = p.readString();
		correctIndex = p.readInt();
		selectedIndex = p.readInt();
	}
	
	public TestQuestion(String textbook, String lesson, String word, String option1, String option2, String option3, String option4, int correctIdx, int selectedIdx) {
		this.textbook = textbook;
		this.lesson = lesson;
		this.word = word;
		this.options[0] = option1;
		this.options[1] = option2;
		this.options[2] = option3;
		this.options[3] = option4;
		this.correctIndex = correctIdx;
		this.selectedIndex = selectedIdx;
	}
	
	// List of options for the answer, 4 options total, options[0] being the first option in the layout and so on
	private String[] options = new String[4];
	
	// The textbook id
	private String textbook = null;
	
	// The lesson id
	private String lesson = null;
	
	// The word
	private String word = null;
	
	// The index of the correct answer
	private int correctIndex = -1;
	
	// The index of the answer selected by the user, -1 if has not selected
	private int selectedIndex = -1;
	
	/**
	 * @return the options
	 */
	public String[] getOptions() {
		return options;
	}

	/**
	 * @return the correctAnswer
	 */
	public String getCorrectAnswer() {
		// correctIndex must be 0 to 3. The default -1, or any other value, throws
		// ArrayIndexOutOfBoundsException.
		return options[correctIndex];
	}
	
	/**
	 * @return the correctIndex
	 */
	public int getCorrectIndex() {
		return correctIndex;
	}

	/**
	 * @return the lesson id
	 */
	public String getLesson() {
		return lesson;
	}

	/**
	 * @return the word
	 */
	public String getWord() {
		return word;
	}

	/**
	 * @return the textbook id
	 */
	public String getTextbook() {
		return textbook;
	}
	
	/**
	 * @return the selected option
	 */
	public String getSelectedAnswer() {
		// Any out-of-range index, including the unselected -1, gives null instead of throwing.
		if (selectedIndex < 0 || selectedIndex >= options.length) {
			return null;
		}
		return options[selectedIndex];
	}
	
	/**
	 * @return the selectedIndex
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * 
	 * @return true if user has selected the correct answer
	 */
	public boolean isCorrect() {
		// Compares indices only, so two options with the same text still count as different
		// answers.
		return (selectedIndex == correctIndex);
	}

	/**
	 * @param selectedIndex the selectedIndex to set
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(textbook);
		dest.writeString(lesson);
		dest.writeString(word);
		dest.writeString(options[0]);
		dest.writeString(options[1]);
		dest.writeString(options[2]);
		dest.writeString(options[3]);
		dest.writeInt(correctIndex);
		dest.writeInt(selectedIndex);
	}
	
	public static final Parcelable.Creator<TestQuestion> CREATOR = new Parcelable.Creator<TestQuestion>() {
		public TestQuestion createFromParcel(Parcel in) {
			return new TestQuestion(in);
		}
		
		public TestQuestion[] newArray(int size) {
			return new TestQuestion[size];
		}
	};
}
