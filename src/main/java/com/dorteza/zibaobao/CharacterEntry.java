/*
 * Holds one lesson character as four strings and lets Android pass it between components as a
 * Parcelable. writeToParcel writes character, lesson, textbook and pinyin number in that order,
 * and CREATOR rebuilds an entry through the Parcel constructor, which reads them back in the same
 * order.
 */
package com.dorteza.zibaobao;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One character of a lesson: the character, the lesson and textbook it comes from, and the
 * pinyin number of the reading taught there (null when the character has no known reading).
 */
public class CharacterEntry implements android.os.Parcelable {

	/**
	 * Reads fields in exactly the order writeToParcel writes them.
	 */
	public CharacterEntry(Parcel p) {
		// Parcel strings are read by position, so reordering these reads without reordering
		// writeToParcel would silently swap fields.
		character = p.readString();
		lesson = p.readString();
		textbook = p.readString();
		pinyinNumber = p.readString();
	}

	public CharacterEntry(String character, String lesson, String textbook, String pinyinNumber) {
		this.character = character;
		this.lesson = lesson;
		this.textbook = textbook;
		this.pinyinNumber = pinyinNumber;
	}

	// The character itself
	private String character = null;

	// The lesson id
	private String lesson = null;

	// The textbook id
	private String textbook = null;

	// The pinyin number, e.g. "ren2"
	private String pinyinNumber = null;

	/**
	 * @return the character
	 */
	public String getCharacter() {
		return character;
	}

	/**
	 * @return the lesson id
	 */
	public String getLesson() {
		return lesson;
	}

	/**
	 * @return the textbook id
	 */
	public String getTextbook() {
		return textbook;
	}

	/**
	 * @return the pinyin number
	 */
	public String getPinyinNumber() {
		return pinyinNumber;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(character);
		dest.writeString(lesson);
		dest.writeString(textbook);
		dest.writeString(pinyinNumber);
	}

	public static final Parcelable.Creator<CharacterEntry> CREATOR = new Parcelable.Creator<CharacterEntry>() {
		public CharacterEntry createFromParcel(Parcel in) {
			return new CharacterEntry(in);
		}

		public CharacterEntry[] newArray(int size) {
			// Android uses this to size arrays of entries; every element starts as null.
			return new CharacterEntry[size];
		}
	};
}
