/*
 * Robolectric shadow, registered by AppTest's Config. It makes BitmapFactory.decodeStream return
 * null for a null stream, as a device does, and passes any other stream to Robolectric's own
 * decoding.
 */
package com.dorteza.zibaobao;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.InputStream;

/**
 * Robolectric's BitmapFactory throws on a null stream, where a device returns null; the app
 * passes null for a character without a stroke image and checks for a null bitmap.
 */
@Implements(BitmapFactory.class)
public class DeviceBitmapFactory extends ShadowBitmapFactory {
    @Implementation
    protected static Bitmap decodeStream(InputStream stream) {
        return stream == null ? null : ShadowBitmapFactory.decodeStream(stream);
    }
}
