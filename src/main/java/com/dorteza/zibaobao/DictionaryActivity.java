/*
 * Shows a dictionary page for the characters passed in the launching intent: a row of selectable
 * characters, the pinyin readings and example words of the selected one, a stroke-order animation
 * over a drawn grid, and pronunciation. onCreate sets up views, databases and a main-looper
 * handler, then showCharacters builds the row and selectCharacter highlights, scrolls and calls
 * loadCharacterDetails. That method fills the reading rows, cuts the stroke image into cumulative
 * frames and schedules a FrameTicker, which advances animationFrame and messages the handler so
 * updateAnimationFrame redraws. animationToken lets only the newest ticker keep running. Sounds
 * pass through soundQueue, and each completion starts the next.
 */
package com.dorteza.zibaobao;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DictionaryActivity extends AppCompatActivity
		implements MediaPlayer.OnCompletionListener {
	private String characters = null;
	private int index = 0;
	private PinyinDatabase pinyinDb = null;
	private WordDatabase wordDb = null;
	private int strokeCount = 0;
	/**
	 * -1 means the animation view is blank; 0 to strokeCount-1 selects a frame in strokeFrames.
	 */
	private int animationFrame = -1;
	private Bitmap[] strokeFrames = null;
	private Bitmap fullGrayBitmap = null;
	/**
	 * Milliseconds between ticks; with loopAnimation true the ticker keeps cycling after the full
	 * character is drawn.
	 */
	private int frameDelay = 1000;
	private boolean loopAnimation = true;
	/**
	 * Created in onCreate before showCharacters, because loadCharacterDetails posts the ticker to
	 * it.
	 */
	Handler handler = null;
	private Runnable frameTask = null;
	private TextView[] characterViews = null;
	private HorizontalScrollView charactersScrollView = null;
	private ScrollView contentScrollView = null;
	private int gridColor = Color.rgb(0, 128, 0);
	private int characterSize = 160;
	/**
	 * Replaced in onCreate from a dimension resource; with the default 160 this gives 200, the
	 * side of the grid bitmap.
	 */
	private int previewSize = (int)(characterSize*1.25);
	/**
	 * Random per loaded character; a ticker runs only while its own token still equals this.
	 */
	private int animationToken = 0;

	/**
	 * Pinyin numbers of the selected character, in slot order; pronounce picks one by the tapped
	 * view's tag.
	 */
	ArrayList<String> pinyinList = null;

	/**
	 * The three arrays are parallel: slot i holds the row, the reading label and the word list for
	 * the i-th reading, so a character may have at most five readings.
	 */
	private static final int[] PINYIN_WORDS_IDS = {
			R.id.pinyinWords1, R.id.pinyinWords2, R.id.pinyinWords3,
			R.id.pinyinWords4, R.id.pinyinWords5
	};

	private static final int[] PINYIN_IDS = {
			R.id.pinyin1, R.id.pinyin2, R.id.pinyin3, R.id.pinyin4, R.id.pinyin5
	};

	private static final int[] WORD_LIST_IDS = {
			R.id.wordList1, R.id.wordList2, R.id.wordList3, R.id.wordList4, R.id.wordList5
	};

	private void drawGrid(int width, int height, ImageView imageView) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Renders the view's current content first, so the grid is drawn over it.
		imageView.draw(canvas);

		Paint paint = new Paint();
		paint.setColor(gridColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(8);

		// An 8 px line centred at 4 and at size-5 keeps the whole border inside the bitmap; for
		// 200 px the borders sit at 4 and 195.
		canvas.drawLine(0, 4, width - 1, 4, paint);
		canvas.drawLine(4, 0, 4, height - 1, paint);
		canvas.drawLine(0, height - 5, width - 1, height - 5, paint);
		canvas.drawLine(width - 5, 0, width - 5, height - 1, paint);

		paint.setStrokeWidth(4);
		paint.setPathEffect(new DashPathEffect(new float[]{40, 20}, 20));
		// The dashed centre cross (40 on, 20 off) starts at 8 to clear the border; for 200 px both
		// lines run through 100.
		canvas.drawLine(8, height / 2, width - 1, height / 2, paint);
		canvas.drawLine(width / 2, 8, width / 2, height - 1, paint);

		imageView.setImageBitmap(bitmap);
	}

	private Bitmap loadBitmap(String fileName) {
		AssetManager am = getAssets();
		InputStream isFullBiShun = null;
		try {
			isFullBiShun = am.open(fileName);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// If the asset failed to open, the stream is null and decodeStream returns null, which
		// loadCharacterDetails treats as no stroke image.
		Bitmap bitmap = BitmapFactory.decodeStream(isFullBiShun);
		if (isFullBiShun != null) {
			try {
				isFullBiShun.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	private void showCharacters() {
		final LinearLayout writeTabLinearLayout = findViewById(R.id.writeCharactersListView);

		// substring(i, i+1) takes one UTF-16 unit, so each char value becomes its own clickable
		// entry.
		characterViews = new TextView[characters.length()];
		for(int i = 0; i < characters.length(); i++) {
			characterViews[i] = new TextView(this);
			characterViews[i].setText(characters.substring(i, i+1));
			characterViews[i].setClickable(true);
			characterViews[i].setOnClickListener(new CharacterClickListener(i));
			characterViews[i].setTextSize(30);
			characterViews[i].setPadding(20, 10, 20, 10);
			writeTabLinearLayout.addView(characterViews[i]);
		}

		// index is 0 or the value restored in onCreate.
		selectCharacter(index);
	}

	private MediaPlayer mediaPlayer = null;
	private ArrayList<String> soundQueue = new ArrayList<String>();

	/**
	 * Releases any current player before taking the head of the queue, so at most one player
	 * exists; onCompletion calls this to chain queued sounds.
	 */
	private void playNextSound() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}

			mediaPlayer.release();
			mediaPlayer = null;
		}

		if(!soundQueue.isEmpty()) {
			playSound(soundQueue.get(0));
			soundQueue.remove(0);
		}
	}

	private void playSound(final String pinyin) {
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(this);

			AssetFileDescriptor afd = null;
			try {
				// A missing file makes the last character of the name become 1, so "ma3" falls
				// back to "sound/ma1.mp3"; any other failure is only printed.
				afd = getAssets().openFd("sound/" + pinyin + ".mp3");
			} catch (FileNotFoundException fe) {
				// Fall back to the first-tone recording of the same syllable
				afd = getAssets().openFd("sound/" + pinyin.substring(0, pinyin.length() - 1) + "1.mp3");
			}

			mediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(),
					afd.getLength()
			);
			afd.close();

			mediaPlayer.prepare();
			mediaPlayer.start();

		} catch (IllegalStateException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Captures the character's position when the row is built, so each view selects its own entry.
	 */
	private class CharacterClickListener implements View.OnClickListener {
		private int index = 0;

		public CharacterClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			selectCharacter(index);
		}
	}

	private void selectCharacter(int index) {
		this.index = index;

		for (int i = 0; i < characterViews.length; i++) {
			if(i == index) {
				characterViews[i].setTextColor(Color.WHITE);
				characterViews[i].setBackgroundColor(Color.BLUE);

			} else {
				characterViews[i].setTextColor(Color.BLACK);
				characterViews[i].setBackgroundColor(Color.WHITE);
			}
		}

		// Posted so the positions and widths are read after layout.
		charactersScrollView.post(new Runnable() {
			@Override
			public void run() {
				int scrollX = charactersScrollView.getScrollX();

				int left = (int)characterViews[index].getX();
				int width = characterViews[index].getWidth();
				int parentWidth = charactersScrollView.getWidth();

				// Center the selected character if it is not fully visible
				if (left < scrollX || left > scrollX + parentWidth - width) {
					int scrollTo = left - (parentWidth - width) / 2;
					charactersScrollView.scrollTo(scrollTo, 0);
				}
			}
		});

		contentScrollView.post(new Runnable() {
			@Override
			public void run() {
				// A new character starts its details at the top.
				contentScrollView.scrollTo(0, 0);
			}
		});

		loadCharacterDetails();
	}

	private synchronized void updateAnimationFrame() {
		try {
			ImageView imageViewBiShun = findViewById(R.id.imageViewBiShunAnimation);
			if (animationFrame < 0) {
				imageViewBiShun.setImageBitmap(null);

			} else {
				// Scaled without filtering to characterSize; any exception is only printed.
				imageViewBiShun.setImageBitmap(
						Bitmap.createScaledBitmap(this.strokeFrames[this.animationFrame],
								characterSize, characterSize, false)
				);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized void loadCharacterDetails() {
		// Every reading from pinyinDb fills one slot; slots past the last reading are hidden
		// below, and pinyins joins all readings with "，" for the summary line.
		String character = characters.substring(index, index + 1);
		pinyinList = pinyinDb.getPinyinNumbers(character);
		String pinyins = null;

		for (int i = 0; i < pinyinList.size(); i++) {
			LinearLayout linearLayoutPinyinWords = findViewById(PINYIN_WORDS_IDS[i]);
			linearLayoutPinyinWords.setVisibility(View.VISIBLE);

			TextView textViewPinyin = findViewById(PINYIN_IDS[i]);
			textViewPinyin.setText(pinyinDb.getPinyinByNumber(pinyinList.get(i)));

			if (i == 0) {
				pinyins = pinyinDb.getPinyinByNumber(pinyinList.get(i));
			} else {
				pinyins += "，" + pinyinDb.getPinyinByNumber(pinyinList.get(i));
			}

			TextView textViewWordList = findViewById(WORD_LIST_IDS[i]);
			String pinyinWords = null;

			// Passes -1 as the third argument; each match becomes "1. word (pin yin)", joined with
			// "；". With no matches the list text is set to null.
			ArrayList<CharacterPinyin> words = wordDb.queryWordsByCharacter(
					character, pinyinList.get(i), -1
			);

			for (int j = 0; j < words.size(); j++) {
				// Apostrophe separators become spaces, so "ni'hao" shows as "ni hao".
				String pinyin = words.get(j).getPinyin().replaceAll("'", " ");
				String word = (j + 1) + ". " + words.get(j).getCharacter()
						+ " (" + pinyin + ")";

				if (j == 0) {
					pinyinWords = word;
				} else {
					pinyinWords += "；" + word;
				}
			}

			textViewWordList.setText(pinyinWords);
		}

		for (int i = pinyinList.size(); i < 5; i++) {
			LinearLayout linearLayoutPinyinWords = findViewById(PINYIN_WORDS_IDS[i]);
			linearLayoutPinyinWords.setVisibility(View.GONE);
		}

		((TextView)findViewById(R.id.pinyinListTextView)).setText(pinyins);

		// The file is named by the decimal char value, so code 20320 loads "bishun/20320.png".
		Bitmap fullBiShun = loadBitmap("bishun/" + ((int)character.charAt(0)) + ".png");
		if (fullBiShun != null) {
			// The image is a horizontal strip with one square frame per stroke
			strokeCount = (int) Math.round(((double)fullBiShun.getWidth())/((double)fullBiShun.getHeight()));
			int wStroke = fullBiShun.getWidth() / strokeCount;
			strokeFrames = new Bitmap[strokeCount];

			for (int i = 0; i < strokeCount; i++) {
				strokeFrames[i] = Bitmap.createBitmap(wStroke - 4, wStroke - 4, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(strokeFrames[i]);

				// Drawing the previous frame first makes frame i show strokes 0 to i, so the last
				// frame is the whole character.
				if (i > 0) {
					canvas.drawBitmap(strokeFrames[i - 1], new Matrix(), null);
				}

				canvas.drawBitmap(Bitmap.createBitmap(fullBiShun,
								fullBiShun.getWidth() * i / strokeCount + 2, 0,
								wStroke - 4, wStroke - 4),
						new Matrix(), null);
			}

			// The complete last frame, grayed at alpha 50, is the guide under the animation.
			fullGrayBitmap = DataLoader.applyAlpha(DataLoader.toGrayscale(strokeFrames[strokeCount-1]), 50);
			ImageView imageViewFullBiShunGray = findViewById(R.id.imageViewFullBiShunGray);
			imageViewFullBiShunGray.setImageBitmap(
					Bitmap.createScaledBitmap(fullGrayBitmap, characterSize, characterSize, true)
			);

			// The ticker's first increment then shows frame 0 after one delay.
			animationFrame = -1;
			updateAnimationFrame();
			((TextView) findViewById(R.id.textViewNumStokes)).setText(
					character + getString(R.string.colon_gong) + strokeCount + getString(R.string.space_hua)
			);
		} else {
			// No stroke image: the ticker's first run clears the animation, and the guide and count
			// are cleared here.
			strokeCount = 0;
			((ImageView) findViewById(R.id.imageViewFullBiShunGray)).setImageBitmap(null);
			((TextView) findViewById(R.id.textViewNumStokes)).setText(null);
		}

		// Changing the token stops any ticker already pending for an earlier character.
		animationToken = (int)(Math.random()*Integer.MAX_VALUE);
		frameTask = new FrameTicker(animationToken);
		// The ticker is scheduled even when no stroke image was found.
		handler.postDelayed(frameTask, frameDelay);
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		playNextSound();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_dictionary);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		Intent intent = getIntent();
		
		// The extra must be present; its length is used right away.
		characters = intent.getStringExtra("com.dorteza.zibaobao.DICTIONARY_CHARACTERS");
		setTitle(characters);

		charactersScrollView = findViewById(R.id.charactersScrollView);
		if(characters.length() <= 1) {
			charactersScrollView.setVisibility(View.GONE);
		}

		contentScrollView = findViewById(R.id.contentScrollView);

		// Set before drawGrid and showCharacters, which both use the sizes.
		characterSize = (int) getResources().getDimension(R.dimen.dictionary_write_character_size);
		previewSize = (int)(characterSize*1.25);

		pinyinDb = new PinyinDatabase(this);
		wordDb = new WordDatabase(this);

		if (savedInstanceState != null) {
			// Restores the selected position across recreation; onSaveInstanceState writes it.
			index = savedInstanceState.getInt("index", 0);
		}
		
		ImageView imageViewBiShunBackground = findViewById(R.id.imageViewBiShunBackground);
		drawGrid(previewSize, previewSize, imageViewBiShunBackground);
		
		handler = new Handler(Looper.getMainLooper()) {
		   @Override
		   public void handleMessage(Message inputMessage) {
			   updateAnimationFrame();
		   }
		};

		showCharacters();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_search_button, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		pinyinDb.close();
		pinyinDb = null;
		
		wordDb.close();
		wordDb = null;
		
		// Only the current ticker is removed; earlier ones already stop on their token check.
		handler.removeCallbacks(frameTask);

		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = null;
		
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
			
		case R.id.action_search_button:
			Intent searchIntent = new Intent(this, SearchActivity.class);
    		// If SearchActivity is already in the task, the activities above it, this one
    		// included, are finished.
    		searchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(searchIntent);
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		   super.onSaveInstanceState(outState);
		   outState.putInt("index", index);
	}

	// Plays the pinyin whose position is given by the clicked view's tag
	public void pronounce(View v) {
		// Clearing the queue makes only the tapped reading play; a tag that does not parse falls
		// back to slot 0.
		soundQueue.clear();

		int index = 0;
		try {
			index = Integer.parseInt(v.getTag().toString());
		} catch(NumberFormatException e) {
			e.printStackTrace();
		}

		String pinyin = pinyinList.get(index);
		soundQueue.add(pinyin);
		playNextSound();
	}

	private class FrameTicker implements Runnable {
		private int token = 0;

		public FrameTicker(int token) {
			this.token = token;
		}

		@Override
		public void run() {
			// A newer animation replaces this one by changing the token
			if (animationToken == token) {
				// Frames cycle -1, 0, 1, …, strokeCount-1, -1; with strokeCount 0 the frame
				// returns to -1 at once and the view stays blank.
				DictionaryActivity.this.animationFrame++;

				if (DictionaryActivity.this.animationFrame >= DictionaryActivity.this.strokeCount) {
					DictionaryActivity.this.animationFrame = -1;
				}

				// The message makes the handler call updateAnimationFrame on the main thread.
				DictionaryActivity.this.handler.obtainMessage(0, null).sendToTarget();

				// frameTask is this ticker, since it and the token are set together. With looping
				// off, for 3 strokes it reschedules after frames 0 and 1 and stops on frame 2, the
				// full character.
				if (DictionaryActivity.this.loopAnimation || DictionaryActivity.this.animationFrame < strokeCount-1) {
					handler.postDelayed(DictionaryActivity.this.frameTask, DictionaryActivity.this.frameDelay);
				}
			}
		}
	}
}
