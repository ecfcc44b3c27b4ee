/*
 * Lists characters of similar form to the character in the intent, each with up to three example
 * words per reading. onCreate opens the databases, binds wordList to a SearchResultAdapter, reads
 * the character and its pinyin number, and then calls loadWords to fill the shared list. Tapping a
 * row opens DictionaryActivity for that row's character; onDestroy closes every database opened
 * here.
 */
package com.dorteza.zibaobao;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

//similar words list
public class XingJinZiActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
	private String characterText="";
	private String pinyinNumber="";
	private ListView listView;
	
	private XingjinziDatabase xingjinziDb=null;
	private PinyinDatabase pinyinDb=null;
	private CharacterIndex characterIndex=null;
	private WordDatabase wordDb=null;
	/**
	 * Shared with the adapter by reference; loadWords clears and refills it in place.
	 */
	private ArrayList<CharacterPinyin> wordList=new ArrayList<>();
	
	SearchResultAdapter adapter=null;
	
	/**
	 * The main character is always listed, even with no example words. A similar character is
	 * listed once per reading, and only for readings with at least one example word.
	 */
	private void loadWords() {
		ArrayList<String> characters=xingjinziDb.queryXingjinzi(characterText);
		wordList.clear();
		
		//main character first
		ArrayList<CharacterPinyin> mainWords=wordDb.queryWordsByCharacter(characterText, pinyinNumber, 3);
		// The main entry uses the pinyin number passed in the intent rather than looking up a
		// reading.
		CharacterPinyin mainCharacter=new CharacterPinyin(characterText, pinyinDb.getPinyinByNumber(pinyinNumber), pinyinNumber);
		if(mainWords.size()>0) {
			String wordsText="";
			for(int k=0; k<mainWords.size(); k++) {
				ArrayList<WordDefinition> definitions=pinyinDb.toPinyinList(mainWords.get(k));
				String wordPinyin="";
				for(int j=0; j<definitions.size(); j++) {
					if(j==0) {
						wordPinyin=definitions.get(j).getPinyin();
					} else {
						wordPinyin=wordPinyin+" "+definitions.get(j).getPinyin();
					}
				}
				if(k==0) {
					wordsText=mainWords.get(k).getCharacter()+" "+wordPinyin;
				} else {
					// Example lines join with newlines, each as "word syllable syllable": words AB
					// (x, y) and AC (x, z) give "AB x y\nAC x z".
					wordsText=wordsText+"\n"+mainWords.get(k).getCharacter()+" "+wordPinyin;
				} 
			}
			mainCharacter.setAltPinyin(wordsText);
		}
		wordList.add(mainCharacter);
		
		for(String character : characters) {
			ArrayList<String> numbers=pinyinDb.getPinyinNumbers(character);
			for(String number : numbers) {
				CharacterPinyin result=new CharacterPinyin(character, pinyinDb.getPinyinByNumber(number), number);

				//get and show examples of pronunciation
				ArrayList<CharacterPinyin> words=wordDb.queryWordsByCharacter(character, number, 3);
				if(words.size()>0) {
					String wordsText="";
					for(int k=0; k<words.size(); k++) {
						ArrayList<WordDefinition> definitions=pinyinDb.toPinyinList(words.get(k));
						String wordPinyin="";
						for(int j=0; j<definitions.size(); j++) {
							if(j==0) {
								wordPinyin=definitions.get(j).getPinyin();
							} else {
								wordPinyin=wordPinyin+" "+definitions.get(j).getPinyin();
							}
						}
						if(k==0) {
							wordsText=words.get(k).getCharacter()+" "+wordPinyin;
						} else {
							wordsText=wordsText+"\n"+words.get(k).getCharacter()+" "+wordPinyin;
						} 
					}
					result.setAltPinyin(wordsText);
					wordList.add(result);
				}
			}
		}
		
		// Needed because the list was changed in place after being bound to the adapter.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//prep for view
		setContentView(R.layout.activity_xing_jin_zi);
		Toolbar toolbar=findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar=getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		listView=findViewById(R.id.listview);
		
		//data
		//open databases
		xingjinziDb=new XingjinziDatabase(this);
		pinyinDb=new PinyinDatabase(this);
		characterIndex=new CharacterIndex(this);
		wordDb=new WordDatabase(this);
		
		//list items
		adapter=new SearchResultAdapter(this, wordList);
        // Bound while the list is still empty; loadWords later fills it and notifies the adapter.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        
        Intent intent=getIntent();
		// Must be read before loadWords, which queries with both values.
		characterText=intent.getStringExtra("com.dorteza.zibaobao.CHARACTER");
		pinyinNumber=intent.getStringExtra("com.dorteza.zibaobao.PINYIN_NUMBER"); //selected pinyin word
		setTitle(characterText+" "+getString(R.string.de_xing_jin_zi));
        
        //load data
        loadWords();
	}

	@Override
	protected void onDestroy() {
		if(xingjinziDb!=null)
			xingjinziDb.close();
		xingjinziDb=null;
		
		if(pinyinDb!=null)
			pinyinDb.close();
		pinyinDb=null;
		
		if(characterIndex!=null)
			characterIndex.close();
		characterIndex=null;
		
		if(wordDb!=null)
			wordDb.close();
		wordDb=null;
		
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//search
		Intent intent=new Intent(this, DictionaryActivity.class);
		intent.putExtra("com.dorteza.zibaobao.DICTIONARY_CHARACTERS", wordList.get(position).getCharacter());
		// If a DictionaryActivity is already in the task, the activities above it, this one
		// included, are closed and it receives the new intent.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id==android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
