/*
 * Shows stroke-order practice for the characters to write in one lesson, or in every lesson of a
 * textbook when the lesson id is the ALL_LESSON value. onCreate reads the ids from the intent,
 * loads the lesson JSON, builds the characters list from each lesson's "write" field and adds one
 * clickable TextView per character. Selecting a character, by click or horizontal fling,
 * highlights it and scrolls it into view. It then splits an asset stroke sheet into cumulative
 * frames and starts a Handler-driven ticker that adds one stroke per frameDelay, with a blank
 * frame between cycles. A fresh random animationToken makes pending tickers from earlier
 * characters stop rescheduling themselves. In all-lessons mode, indexes past a third of the list
 * need the textbook's group to be purchased.
 */
package com.dorteza.zibaobao;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteCharacterActivity extends AppCompatActivity {
	//info passed from intent
	private String textbookId=null;
	/**
	 * Chosen from whether textbookId starts with "G", and only forwarded to the TongYinZi and
	 * XingJinZi screens.
	 */
	private String textbookType=null;
	private String lessonId=null;

	private HashMap<String, JSONObject> textbooks=null;
	private HashMap<String, JSONObject> lessons=null;
	/**
	 * Flattened in lesson order; characterIndex and characterViews both index into it in parallel.
	 */
	private ArrayList<CharacterEntry> characters=new ArrayList<CharacterEntry>();
	private PinyinDatabase pinyinDb=null;
	private PurchaseDatabase learningProgress=null;

	/**
	 * Saved under "index" in onSaveInstanceState and restored in onCreate after reloadCharacters,
	 * which resets it to 0.
	 */
	private int characterIndex=0;
	/**
	 * Number of frames in strokeBitmaps; 0 when the current character has no stroke sheet.
	 */
	private int strokeCount=0;
	private int strokeFrame=-1; //-1 a blank frame
	/**
	 * Cumulative frames: entry i holds strokes 0 through i, so the last entry is the whole
	 * character.
	 */
	private Bitmap[] strokeBitmaps=null;
	private Bitmap grayBitmap=null;
	/**
	 * Milliseconds between ticks, used both for the first post in loadStrokeAnimation and for each
	 * reschedule.
	 */
	private int frameDelay=1000;
	private boolean looping=true; //whether or not need to redraw
	/**
	 * Created on the main looper in onCreate, so every tick and view update runs on the UI thread.
	 */
	Handler handler=null;
	private Runnable frameRunnable=null;
	private int animationToken=0; //to prevent multiple animations

	private TextView[] characterViews=null;
	private HorizontalScrollView strokeScrollView=null;
	private HorizontalScrollView fullScrollView=null;
	private GestureDetector gestureDetector;

	private int guideColor=Color.rgb(0, 128, 0);
	/**
	 * The default of 240 is overwritten in onCreate from a dimension resource.
	 */
	private int canvasSize=240; //animation size
	/**
	 * Field initializers run before onCreate, so cellSize is recomputed there once canvasSize is
	 * known; 240 gives 300.
	 */
	private int cellSize=(int)(canvasSize*(1.0+0.25)); //space for each character

	/**
	 * One player reused for every pronunciation and released in onDestroy.
	 */
	private final MediaPlayer player=new MediaPlayer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//prep for view
		setContentView(R.layout.activity_write_character);
		Toolbar toolbar=findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar=getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		strokeScrollView=findViewById(R.id.writeCharactersScrollView);
		fullScrollView=findViewById(R.id.horizontalScrollViewBiShunFull);

		//canvas size
		canvasSize=(int)getResources().getDimension(R.dimen.write_character_size);
		// For a 240 px canvas this gives a 300 px grid cell, leaving a quarter extra around the
		// animation.
		cellSize=(int)(canvasSize*1.25); //space for each character

		String lessonName=null;

		//setup gestures
		gestureDetector=new GestureDetector(this, new SwipeGestureListener());

		//get textbook information
		Intent intent=getIntent();
		// textbookId must be present, because startsWith is called on it right away.
		textbookId=intent.getStringExtra("com.dorteza.zibaobao.TEXTBOOK");
		lessonId=intent.getStringExtra("com.dorteza.zibaobao.LESSON");
		textbookType=(textbookId.startsWith("G")) ? "xiaoxuehuawen" : "xiaoxuegaojihuawen";

		//load lesson names and lesson descriptions
		lessons=DataLoader.loadLessons(this, textbookId);
		// The textbooks map is read only for the ALL_LESSON title.
		textbooks=DataLoader.loadTextbooks(this);
		learningProgress=new PurchaseDatabase(this);

		// In all-lessons mode the title comes from the textbook's "title"; otherwise from the
		// lesson's "name". When the lesson is absent, the title is left unchanged.
		if("com.dorteza.zibaobao.ALL_LESSON".equals(lessonId)) {
			try {
				JSONObject textbook=textbooks.get(textbookId);
				lessonName=textbook.getString("title");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			setTitle(lessonName+getString(R.string.shi_xie_zi));
		} else {
			if(lessons!=null) {
				try {
					JSONObject lesson=lessons.get(lessonId);
					if(lesson!=null) {
						lessonName=lesson.getString("name");
						setTitle(lessonName+getString(R.string.shi_xie_zi));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		//pinyin table
		pinyinDb=new PinyinDatabase(this);

		//reload character list from assets/data files
		reloadCharacters();

		// Runs after reloadCharacters so the restored index is not overwritten by its reset to 0.
		if(savedInstanceState!=null) {
			characterIndex=savedInstanceState.getInt("index", 0);
		}

		//draw grid
		ImageView imageView=findViewById(R.id.imageViewBiShunBackground);
		// The grid is a cellSize square with a solid border and a dashed centre cross.
		drawGrid(cellSize, cellSize, imageView);

		//handler for updating stroke animation
		handler = new Handler(Looper.getMainLooper()) {
			// Each ticker message redraws the current frame; the message content is not used.
			public void handleMessage(Message msg) {
				//draw current stroke
				updateStrokeFrame();
			}
		};

		// if there's at least one character for us to write show the character list, otherwise alert the user
		if(characters.size()==0) {
			// With nothing to write, the list is never built and characterViews stays null;
			// dismissing the dialog closes the screen.
			new AlertDialog.Builder(this)
			    .setTitle(R.string.no_write_characters_msg)
				.setMessage(lessonName+getString(R.string.no_write_characters_full_stop_msg))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setIcon(android.R.drawable.ic_dialog_alert).show();
		} else {
			buildCharacterList();
		}
	}

	@Override
	protected void onDestroy() {
		if(pinyinDb!=null)
			pinyinDb.close();
		pinyinDb=null;
		// Drops a pending tick so it cannot touch views after destruction.
		handler.removeCallbacks(frameRunnable);
		player.release();

		super.onDestroy();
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
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		//save index
		outState.putInt("index", characterIndex);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Gives the detector first look so horizontal flings can change the character.
		if(gestureDetector.onTouchEvent(event)) {
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}

	/**
	 * Parses the lesson's space-separated "write" field. A one-character token takes its first
	 * reading from pinyinDb. A longer token X+S yields character X and pinyin number S. A lesson
	 * missing "id" or "write" adds nothing, because the exception is thrown before the loop.
	 */
	private void loadCharacters(ArrayList<CharacterEntry> list, JSONObject lesson) {
		try {
			String lessonId=lesson.getString("id");
			String lineString=lesson.getString("write");
			StringTokenizer tokenizer=new StringTokenizer(lineString, " ");
			while(tokenizer.hasMoreTokens()) {
				//one of the:
				//  1. it's a single character
				//  2. it's a character with pinyin number
				String entry=tokenizer.nextToken();
				CharacterEntry lessonEntry=null;
				if(entry.length()==1) {
					String character=entry;
					String pinyin=pinyinDb.getFirstPinyinNumber(character);
					lessonEntry=new CharacterEntry(character, lessonId, textbookId, pinyin);
				} else {
					String character=entry.substring(0, 1);
					String pinyinNumber=entry.substring(1);
					lessonEntry=new CharacterEntry(character, lessonId, textbookId, pinyinNumber);
				}
				list.add(lessonEntry);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void drawGrid(int width, int height, ImageView imageView) {
		Bitmap bitmap=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(bitmap);
		// Paints the view's current content first, then the guides are drawn over it.
		imageView.draw(canvas);

		//rectangle
		Paint paint=new Paint();
		paint.setColor(guideColor);
		paint.setStyle(Paint.Style.STROKE);
		// An 8 px line centred 4 px in from each edge keeps the whole border inside the bitmap.
		paint.setStrokeWidth(8);
		canvas.drawLine(0, 4, width-1, 4, paint);
		canvas.drawLine(4, 0, 4, height-1, paint);
		canvas.drawLine(0, height-1-4, width-1, height-1-4, paint);
		canvas.drawLine(width-1-4, 0, width-1-4, height-1, paint);

		//grid lines
		paint.setStrokeWidth(4);
		paint.setPathEffect(new DashPathEffect(new float[]{40, 20}, 20));
		// Centre lines sit at half size: for a 300 px cell, at x=150 and y=150.
		canvas.drawLine(8, height/2, width-1, height/2, paint);
		canvas.drawLine(width/2, 8, width/2, height-1, paint);

		imageView.setImageBitmap(bitmap);
	}

	/**
	 * Builds one 100 px square cell per stroke, so three strokes give a 300x100 strip. Each cell
	 * shows the faded full character with that step's cumulative frame drawn on top. Both are
	 * scaled to 80 px and offset by a 10 px margin on each side.
	 */
	private Bitmap composeStrokeStrip(Bitmap fullCharacter, Bitmap[] strokes) {
		int size=100;
		int margin=(int)(size*0.1);
		Bitmap strip=Bitmap.createBitmap(size*strokes.length, size, Bitmap.Config.ARGB_8888);
		Canvas canvas=new Canvas(strip);

		//rectangles
		Paint paint=new Paint();
		paint.setColor(guideColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		canvas.drawLine(0, 2, size*strokes.length, 2, paint);
		canvas.drawLine(0, size-3, size*strokes.length, size-3, paint);
		canvas.drawLine(2, 0, 2, size-2, paint);
		for(int row=0; row<strokes.length; row++) {
			// Each cell's right border sits 2 px inside its edge, at (row+1)*100-2, so a 4 px line
			// stays within that cell.
			canvas.drawLine(((row+1)*size)-2, 0, ((row+1)*size)-2, size-2, paint);
		}

		//grid lines
		paint.setStrokeWidth(2);
		paint.setPathEffect(new DashPathEffect(new float[]{20, 10}, 10));
		canvas.drawLine(4, size/2, size*strokes.length, size/2, paint);
		for(int row=0; row<strokes.length; row++) {
			// The dashed vertical centre of cell row is at 100*row+50, shifted 2 px left.
			canvas.drawLine((int)(size*(row+0.5)-2), 0, (int)(size*(row+0.5)-2), size, paint);
		}

		//resize
		Bitmap scaledCharacter=Bitmap.createScaledBitmap(fullCharacter, (int)(size*0.8), (int)(size*0.8), false);
		Bitmap current=null;
		Matrix matrix=new Matrix();
		for(int row=0; row<strokes.length; row++) {
			matrix.setTranslate(size*row+margin, margin);
			canvas.drawBitmap(scaledCharacter, matrix, null);
			current=Bitmap.createScaledBitmap(strokes[row], (int)(size*0.8), (int)(size*0.8), false);
			canvas.drawBitmap(current, matrix, null);
		}

		return strip;
	}
	
	private void reloadCharacters() {
		characterIndex=0;
		characters.clear();
		
		//get data
		if("com.dorteza.zibaobao.ALL_LESSON".equals(lessonId)) {
			// Lesson keys are sorted as strings, so "10" sorts before "2"; characters follow that
			// order.
			Set<String> keys=lessons.keySet();
			String[] array=keys.toArray(new String[keys.size()]);
			Arrays.sort(array);
			//get data
			for(int idx=0; idx<array.length; idx++) {
				JSONObject lesson=lessons.get(array[idx]);
				loadCharacters(characters, lesson);
			}
		} else {
			JSONObject lesson=lessons.get(lessonId);
			loadCharacters(characters, lesson);
		}
	}

	//get the bitmap from assets
	private Bitmap loadAssetBitmap(String file) {
		// If opening fails, the stream stays null and decoding yields no bitmap, which
		// loadStrokeAnimation treats as a missing stroke sheet.
		AssetManager manager=getAssets();
		InputStream stream=null;
		try {
			stream=manager.open(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bitmap=BitmapFactory.decodeStream(stream);
		if(stream!=null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	private boolean isCompleted() {
		// Completion here means the whole textbook's group is recorded as purchased.
		return learningProgress.isGroupPurchased(textbookId);
	}

	private void buildCharacterList() {
		//get view
		LinearLayout characterLayout=findViewById(R.id.writeCharactersListView);

		characterViews=new TextView[characters.size()];

		for(int idx=0; idx<characters.size(); idx++) {
			characterViews[idx]=new TextView(this);
			characterViews[idx].setText(characters.get(idx).getCharacter());
			characterViews[idx].setClickable(true);
			// Each listener keeps its own index, so a click selects that position directly.
			characterViews[idx].setOnClickListener(new CharacterClickListener(idx));
			characterViews[idx].setTextSize(30f);
			characterViews[idx].setPadding(20, 10, 20, 10);
			characterLayout.addView(characterViews[idx]);
		}

		// Uses characterIndex, which may have been restored from saved state.
		selectCharacter(characterIndex);
	}

	private void nextCharacter() {
		characterIndex++;
		// Clamped to the last index, so a swipe past the end reselects the same character and
		// restarts its animation.
		if(characterIndex>=characters.size()) {
			characterIndex=characters.size()-1;
		}
		selectCharacter(characterIndex);
	}

	private void previousCharacter() {
		characterIndex--;
		if(characterIndex<0) {
			characterIndex=0;
		}
		selectCharacter(characterIndex);
	}

	private void playPronunciation() {
		if(player.isPlaying()) {
			player.stop();
		}
		try {
			// reset returns the shared player to its idle state so a new data source can be set.
			player.reset();
			String pinyinNumber=null;
			if(characters.get(characterIndex).getPinyinNumber()!=null) {
				pinyinNumber=characters.get(characterIndex).getPinyinNumber();
			} else {
				// Entries parsed from one-character tokens already carry a pinyin number; this
				// covers any entry without one.
				pinyinNumber=pinyinDb.getFirstPinyinNumber(characters.get(characterIndex).getCharacter());
			}
			AssetManager manager=getAssets();
			AssetFileDescriptor descriptor;
			try {
				// Tries sound/<number>.mp3 first. If it is missing, the last character is swapped
				// for "1", so "abc3" falls back to "abc1". If that is also missing, the
				// IOException catch below skips playback.
				descriptor=manager.openFd("sound/"+pinyinNumber+".mp3");
			} catch(FileNotFoundException e) {
				//fall back to the first tone
				descriptor=manager.openFd("sound/"+pinyinNumber.substring(0, pinyinNumber.length()-1)+"1.mp3");
			}
			player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
			player.prepare();
			player.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The parameter shadows the field, so the field is assigned first and later reads use
	 * this.characterIndex.
	 */
	private void selectCharacter(final int characterIndex) {
		//check whether shi xie zi is allowed
		this.characterIndex=characterIndex;
		// Integer division: with 30 characters, indexes 0 to 10 are free and 11 or higher opens
		// the purchase screen. That path returns before highlighting or loading.
		if("com.dorteza.zibaobao.ALL_LESSON".equals(lessonId)) {
			if(!isCompleted()&&this.characterIndex>(characters.size()/3)) {
				//prompt for purchase
				openPurchase();
				return;
			}
		}

		//mark selected character
		for(int idx=0; idx<characterViews.length; idx++) {
			if(idx==characterIndex) {
				characterViews[idx].setTextColor(Color.WHITE);
				characterViews[idx].setBackgroundColor(Color.BLUE);
			} else {
				characterViews[idx].setTextColor(Color.BLACK);
				characterViews[idx].setBackgroundColor(Color.WHITE);
			}
		}

		//scroll to make selected character visible
		strokeScrollView.post(new Runnable() {
			// Posted so that it runs after layout, when the view's x position and width are valid.
			public void run() {
				int offset=strokeScrollView.getScrollX();
				int left=(int)characterViews[characterIndex].getX();
				int width=characterViews[characterIndex].getWidth();
				int viewportWidth=strokeScrollView.getWidth();
				if(left>=offset&&left<=offset+viewportWidth-width) { //text is already visible
					
				} else {
					//position character to halfway into the center
					int halfWidth=(viewportWidth-width)/2;
					// Centres the character: left 900, viewport 400, width 60 gives halfWidth 170
					// and a scroll to 730.
					left=left-halfWidth;
					strokeScrollView.scrollTo(left, 0);
				}
			}
		});

		//load character
		loadStrokeAnimation();

		//scroll to correct location for animation
		fullScrollView.post(new Runnable() {
			// Each newly loaded strip starts scrolled to its first stroke.
			public void run() {
				fullScrollView.scrollTo(0, 0);
			}
		});
	}

	public void showDictionary(View v) {
		Intent intent=new Intent(this, DictionaryActivity.class);
		intent.putExtra("com.dorteza.zibaobao.DICTIONARY_CHARACTERS", characters.get(characterIndex).getCharacter());
		
		startActivity(intent);
	}
	
	public void showTongYinZi(View v) {
		Intent intent=new Intent(this, TongYinZiActivity.class);
		intent.putExtra("com.dorteza.zibaobao.TEXTBOOK_TYPE", textbookType);
		intent.putExtra("com.dorteza.zibaobao.CHARACTER", characters.get(characterIndex).getCharacter());
		intent.putExtra("com.dorteza.zibaobao.PINYIN_NUMBER", characters.get(characterIndex).getPinyinNumber());
		startActivity(intent);
	}

	public void showXingJinZi(View v) {
		Intent intent=new Intent(this, XingJinZiActivity.class);
		intent.putExtra("com.dorteza.zibaobao.TEXTBOOK_TYPE", textbookType);
		intent.putExtra("com.dorteza.zibaobao.CHARACTER", characters.get(characterIndex).getCharacter());
		intent.putExtra("com.dorteza.zibaobao.PINYIN_NUMBER", characters.get(characterIndex).getPinyinNumber());
		startActivity(intent);
	}

	//listener for clicks on the characters list view
	private class CharacterClickListener implements View.OnClickListener {
		/**
		 * The list position captured when the view was built.
		 */
		private int position=0;
		
		public CharacterClickListener(int position) {
			super();
			this.position=position;
		}

		@Override
		public void onClick(View v) {
			selectCharacter(position);
		}
	}

	//draw animation
	private class StrokeFrameTicker implements Runnable {
		/**
		 * The animationToken value when this ticker was created; once a newer load changes the
		 * field, this ticker stops.
		 */
		private int token=0;

		public StrokeFrameTicker(int token) {
			super();

			this.token=token;
		}

		public void run() {
			//draw frame
			if(animationToken==token) {
				// The frame cycles -1, 0, ..., strokeCount-1, then back to -1. With no strokes it
				// stays at -1, so the animation remains blank.
				strokeFrame++;
				if(strokeFrame>=strokeCount) {
					strokeFrame=-1;
				}
				// The redraw runs through the handler message, not directly, and reaches
				// updateStrokeFrame.
				handler.obtainMessage(0, null).sendToTarget();

				//schedule next frame
				if(looping) {
					// Both branches wait the same frameDelay, so the blank frame lasts as long as
					// every stroke frame.
					if(strokeFrame==strokeCount-1) {
						handler.postDelayed(frameRunnable, frameDelay);
					} else {
						handler.postDelayed(frameRunnable, frameDelay);
					}
				}
			}
		}
	}

	private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
	    @Override
	    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
	        try {
		        float diffY=Math.abs(event1.getY()-event2.getY());
		        // Start minus end, so a positive value is a leftward swipe, which advances to the
		        // next character.
		        float diffX=event1.getX()-event2.getX();
		        // Flings with more than 500 px of vertical travel are ignored, leaving room for
		        // vertical scrolling.
		        if(diffY>500) {
		            return false;
		        }

		        if(diffX>100&&Math.abs(velocityX)>100) {
		        	nextCharacter();
		        } else if(-diffX>100&&Math.abs(velocityX)>100) {
					previousCharacter();
		        }
	        } catch (Exception e) {
	            Log.e("YourActivity", "Error on gestures");
	        }
	        return false;
	    }
	}
	
	private synchronized void updateStrokeFrame() {
		try {
			ImageView imageView=findViewById(R.id.imageViewBiShunAnimation);
			if(strokeFrame<0) {
				imageView.setImageBitmap(null);
			} else {
				// The stored frame is rescaled to canvasSize on every tick.
				Bitmap tempBitmap=Bitmap.createScaledBitmap(strokeBitmaps[strokeFrame], canvasSize, canvasSize, false);
				imageView.setImageBitmap(tempBitmap);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private synchronized void loadStrokeAnimation() {
		//get character
		String character=characters.get(characterIndex).getCharacter();
		// Display pinyin comes from the entry's pinyin number when it has one, otherwise from the
		// character's first reading.
		String pinyin=null;
		if(characters.get(characterIndex).getPinyinNumber()!=null) {
			pinyin=pinyinDb.getPinyinByNumber(characters.get(characterIndex).getPinyinNumber());
		} else {
			pinyin=pinyinDb.getFirstPinyin(character);
		}
		ImageView imageView=null;
		Bitmap bitmap=null;

		//full bitmap
		imageView=findViewById(R.id.imageViewBiShunFull);

		// The asset name is the character's decimal UTF-16 code, so code 20013 loads
		// bishun/20013.png.
		bitmap=loadAssetBitmap("bishun/"+(int)(character.charAt(0))+".png");

		// When no sheet is found, the previous character's strokes, guide and count are cleared
		// and the ticker's first run clears the animation.
		if(bitmap!=null) {
			//load individual strokes
			strokeCount=(int)Math.round(((double)bitmap.getWidth())/((double)bitmap.getHeight()));
			// The sheet is square frames laid side by side, so a 500x100 sheet gives round(5.0) =
			// 5 strokes of 100 px. Each frame is cropped 2 px in from its left edge to a
			// (frameWidth-4) square and drawn over the previous frame.
			int frameWidth=bitmap.getWidth()/strokeCount;

			//draw progressive stroke
			strokeBitmaps=new Bitmap[strokeCount];
			for(int idx=0; idx<strokeCount; idx++) {
				strokeBitmaps[idx]=Bitmap.createBitmap(frameWidth-4, frameWidth-4, Bitmap.Config.ARGB_8888);
				Canvas canvasTemp=new Canvas(strokeBitmaps[idx]);
				if(idx>0) {
					canvasTemp.drawBitmap(strokeBitmaps[idx-1], new Matrix(), null);
				}
				canvasTemp.drawBitmap(Bitmap.createBitmap(bitmap, bitmap.getWidth()*idx/strokeCount+2, 0, frameWidth-4, frameWidth-4), new Matrix(), null);
			}

			//colorize
			grayBitmap=DataLoader.applyAlpha(DataLoader.toGrayscale(strokeBitmaps[strokeBitmaps.length-1]), 50);
			//update image
			ImageView imageStrip=findViewById(R.id.imageViewFullBiShunGray);
			// The greyscale final frame, faded to alpha 50, is shown behind the animation as a
			// tracing guide and reused for the strip.
			Bitmap tempBitmap=Bitmap.createScaledBitmap(grayBitmap, canvasSize, canvasSize, true);
			imageStrip.setImageBitmap(tempBitmap);

			//update display
			Bitmap strip=composeStrokeStrip(grayBitmap, strokeBitmaps);
			// Sizing the view to the strip lets the horizontal scroll view reach every cell.
			imageView.setImageBitmap(strip);
			imageView.getLayoutParams().height=strip.getHeight();
			imageView.getLayoutParams().width=strip.getWidth();
			imageView.requestLayout();

			//show blank frame
			strokeFrame=-1;
			// Clears the previous character's last frame at once instead of waiting for the first
			// tick.
			updateStrokeFrame();

			//update annotation/description
			TextView textViewNumStrokes=findViewById(R.id.textViewNumStokes);
			textViewNumStrokes.setText(character+getString(R.string.colon_gong)+strokeCount+getString(R.string.space_hua));
			TextView textViewPinyin=findViewById(R.id.textViewPinyin);
			textViewPinyin.setText("拼音："+pinyin);
		} else {
			// strokeCount 0 makes the ticker stay on the blank frame.
			strokeCount=0;
			imageView.setImageBitmap(null);
			((ImageView)findViewById(R.id.imageViewFullBiShunGray)).setImageBitmap(null);
			((TextView)findViewById(R.id.textViewNumStokes)).setText(null);
			((TextView)findViewById(R.id.textViewPinyin)).setText("拼音："+pinyin);
		}

		//update index display
		TextView textViewCharacterIndex=findViewById(R.id.textViewCharacterIndex);
		// Shown 1-based, as position/total.
		textViewCharacterIndex.setText((characterIndex+1)+"/"+characters.size());

		//start playback
		animationToken=(int)(Math.random()*Integer.MAX_VALUE);
		// A new random token makes any pending ticker from an earlier character drop out on its
		// next run. The first frame appears one frameDelay later.
		frameRunnable=new StrokeFrameTicker(animationToken);
		handler.postDelayed(frameRunnable, frameDelay);
	}

	/**
	 * Click handler with a View parameter, so a layout can bind it.
	 */
	public void writeCharacterPronounce(View v) {
		playPronunciation();
	}

	/**
	 * The purchase screen receives the textbook id.
	 */
	private void openPurchase() {
		Intent intent=new Intent(WriteCharacterActivity.this, PurchaseActivity.class);
		intent.putExtra("com.dorteza.zibaobao.TEXTBOOK", textbookId);
		startActivity(intent);
	}
}
