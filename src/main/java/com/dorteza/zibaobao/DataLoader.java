/*
 * Reads assets/textbooks.json into a map keyed by textbook id, and derives the lesson and purchase
 * lookups from that map. Also holds shared helpers for random numbers and for drawing bitmap
 * copies in grey or with reduced alpha. Every lookup parses the whole asset file again, so nothing
 * is cached between calls. A read or parse failure gives an empty map instead of an exception.
 */
package com.dorteza.zibaobao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the textbook list from assets/textbooks.json and holds small helpers shared by the
 * screens: random numbers and the faded grey copy of a stroke frame.
 */
public class DataLoader {
    private static final String TEXTBOOK_FILE = "textbooks.json";
    /**
     * One generator is shared so repeated calls do not each seed a new one.
     */
    private static final Random random = new Random();

    /**
     * Maps each key of the object to its value object.
     */
    private static HashMap<String, JSONObject> toMap(JSONObject object) throws JSONException {
        // Every value must itself be a JSON object. A string or number value makes getJSONObject
        // throw JSONException, which loadTextbooks catches, discarding the whole map.
        HashMap<String, JSONObject> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, object.getJSONObject(key));
        }
        return map;
    }

    /**
     * Textbooks keyed by textbook id, e.g. "G1_1". Each holds "title", "purchase" and "lessons".
     * An unreadable file gives an empty map.
     */
    public static HashMap<String, JSONObject> loadTextbooks(Context context) {
        try {
            InputStream inputStream = context.getAssets().open(TEXTBOOK_FILE);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            // read returns -1 at the end of the asset, which ends the loop; with a 4096-byte
            // buffer it never returns 0.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            inputStream.close();
            // The bytes are decoded as UTF-8 only once the whole file is buffered, so multi-byte
            // characters split across two 4096-byte chunks stay intact.
            return toMap(new JSONObject(outputStream.toString("UTF-8")));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a caught IOException or JSONException, so callers get an empty map,
        // never null.
        return new HashMap<>();
    }

    /**
     * Lessons of one textbook keyed by lesson id, or null when the textbook has none.
     */
    public static HashMap<String, JSONObject> loadLessons(Context context, String textbookId) {
        // Parses the whole textbook file on each call. An unknown id, or a textbook without
        // "lessons", returns null instead of an empty map.
        JSONObject textbook = loadTextbooks(context).get(textbookId);
        if (textbook == null || !textbook.has("lessons")) {
            return null;
        }
        try {
            return toMap(textbook.getJSONObject("lessons"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Textbooks keyed by textbook id; each object's "purchase" is its product id.
     */
    public static HashMap<String, JSONObject> loadPurchaseJsonMap(Context context) {
        // Returns the same parsed map as loadTextbooks; callers read each object's "purchase" key
        // themselves.
        return loadTextbooks(context);
    }

    /**
     * A random number from min to max, both included.
     */
    public static int randomInt(int min, int max) {
        // nextInt's bound is exclusive, hence the +1: randomInt(1, 3) draws nextInt(3), giving
        // 0..2, and returns 1..3. max must be at least min, or the bound is not positive and
        // nextInt throws IllegalArgumentException.
        return min + random.nextInt(max - min + 1);
    }

    /**
     * A grey copy of the bitmap.
     */
    public static Bitmap toGrayscale(Bitmap bitmap) {
        Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 maps every colour to its luminance and keeps alpha.
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        // Drawing through the filtered paint leaves the source bitmap unchanged. The result is an
        // ARGB_8888 copy whatever the source's config.
        new Canvas(gray).drawBitmap(bitmap, 0, 0, paint);
        return gray;
    }

    /**
     * A copy of the bitmap drawn with the given alpha, 0 (clear) to 255 (opaque).
     */
    public static Bitmap applyAlpha(Bitmap bitmap, int alpha) {
        Bitmap faded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        // The paint alpha scales each source pixel's own alpha. applyAlpha(b, 128) roughly halves
        // the opacity of opaque pixels and leaves transparent ones clear.
        paint.setAlpha(alpha);
        new Canvas(faded).drawBitmap(bitmap, 0, 0, paint);
        return faded;
    }
}
