package com.dorteza.zibaobao;

/**
 * A character or word with its pinyin and numbered pinyin. Both are apostrophe-separated, one
 * syllable per character.
 */
public class CharacterPinyin {
    private String character = null;
    private String pinyin = null;
    private String pinyinNumber = null;
    private int length = 0;
    private String[] characters = null;
    private String[] pinyinParts = null;
    private String[] numberParts = null;
    /**
     * Empty rather than null until setAltPinyin is called, so it can be shown directly as label
     * text.
     */
    private String altPinyin = "";

    /**
     * Constructor
     * @param character
     * @param pinyin
     * @param pinyinNumber
     */
    public CharacterPinyin(String character, String pinyin, String pinyinNumber) {
        this.character = character;
        this.pinyin = pinyin;
        this.pinyinNumber = pinyinNumber;

        // The string is split per UTF-16 unit, so a character outside the Basic Multilingual Plane
        // counts as two. A null argument throws NullPointerException.
        this.length = this.character.length();
        this.characters = new String[this.length];
        for (int i=0; i<this.length; ++i) {
            this.characters[i] = this.character.substring(i, i + 1);
        }
        this.numberParts = this.pinyinNumber.split("'");
        this.pinyinParts = this.pinyin.split("'");

        // The length is capped to the fewest of characters, numbered syllables and pinyin
        // syllables, so any index below getLength() is valid in all three arrays. For example,
        // three characters with pinyin "a'b" give length 2.
        if (this.length > this.numberParts.length) {
            this.length = this.numberParts.length;
        }

        if (this.length > this.pinyinParts.length) {
            this.length = this.pinyinParts.length;
        }
    }

    public String getCharacterAt(int index) {
        return this.characters[index];
    }

    public String getCharacter() {
        return this.character;
    }

    /**
     * Get pinyin number of the character
     *
     * @return pinyin number
     */
    public String getPinyinNumber() {
        return this.pinyinNumber;
    }

    /**
     * Get pinyin of the character
     *
     * @return pinyin
     */
    public String getPinyin() {
        return this.pinyin;
    }

    /**
     * Get alternative pinyin
     *
     * @return alternative pinyin
     */
    public String getAltPinyin() {
        return altPinyin;
    }

    /**
     * Get pinyin length of the character
     *
     * @return number of characters that have both pinyin and pinyin number
     */
    public int getLength() {
        return length;
    }

    /**
     * Get pinyin string of the character
     *
     * @param index index of the character
     * @return pinyin string without digit
     */
    public String getPinyinPart(int index) {
        return this.pinyinParts[index];
    }

    /**
     * Get pinyin number of the character
     *
     * @param index index of the character
     * @return pinyin string with pinyin number
     */
    public String getNumberPart(int index) {
        return this.numberParts[index];
    }

    /**
     * Set alternative pinyin
     *
     * @param altPinyin alternative pinyin
     */
    public void setAltPinyin(String altPinyin) {
        this.altPinyin = altPinyin;
    }

}
