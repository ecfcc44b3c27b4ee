package com.dorteza.zibaobao;

/**
 * One syllable of a word: its character, pinyin and pinyin number. Tone sandhi may replace the
 * pinyin and pinyin number after construction; a syllable whose tone is fixed is left as it is.
 */
public class WordDefinition
{
	private String text = null;
	private String pinyin = null;
	private String pinyinNumber = null;
	private boolean toneFixed = false;
	
	public WordDefinition(String definitionText, 
	                      String definitionPinyin, 
						  String definitionPinyinNumber, 
						  boolean definitionToneFixed)
	{
		super();
		
		this.text = definitionText;
		this.pinyin = definitionPinyin;
		this.pinyinNumber = definitionPinyinNumber;
		this.toneFixed = definitionToneFixed;
	}
	
	public String getText()
	{
		return this.text;
	}
	
	public String getPinyin()
	{
		return this.pinyin;
	}
	
	public String getPinyinNumber()
	{
		return this.pinyinNumber;
	}
	
	public boolean isToneFixed()
	{
		return this.toneFixed;
	}
	
	public void setPinyin(String pinyin)
	{
		this.pinyin = pinyin;
	}
	
	public void setPinyinNumber(String pinyinNumber)
	{
		this.pinyinNumber = pinyinNumber;
	}
}
