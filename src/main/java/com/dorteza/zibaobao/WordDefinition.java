package com.dorteza.zibaobao;

/**
 * One dictionary entry. Pinyin and meaning can be replaced after construction, while text and flag
 * are fixed.
 */
public class WordDefinition
{
	private String text = null;
	private String pinyin = null;
	private String meaning = null;
	private boolean flag = false;
	
	public WordDefinition(String definitionText, 
	                      String definitionPinyin, 
						  String definitionMeaning, 
						  boolean definitionFlag)
	{
		super();
		
		this.text = definitionText;
		this.pinyin = definitionPinyin;
		this.meaning = definitionMeaning;
		this.flag = definitionFlag;
	}
	
	public String getText()
	{
		return this.text;
	}
	
	public String getPinyin()
	{
		return this.pinyin;
	}
	
	public String getMeaning()
	{
		return this.meaning;
	}
	
	public boolean isFlag()
	{
		return this.flag;
	}
	
	public void setPinyin(String pinyin)
	{
		this.pinyin = pinyin;
	}
	
	public void setMeaning(String meaning)
	{
		this.meaning = meaning;
	}
}
