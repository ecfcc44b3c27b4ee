/*
 * Sets up Robolectric's MediaPlayer shadow so that tests can check which sound assets were played.
 * register() must run first: it empties the shared list, installs the descriptor naming and the
 * provider that records each source. sound() then builds the DataSource expected for a numbered
 * pinyin, to compare with the entries of played. Because played is static, it carries over between
 * tests until register() runs again.
 */
package com.dorteza.zibaobao;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers media info with Robolectric's MediaPlayer shadow, which stands in for the device's
 * decoder, and records which sound assets the app asked it to play.
 */
final class Sounds {
    /**
     * Filled in the order the shadow player asks for media info, one entry each time a source is
     * prepared.
     */
    static final List<DataSource> played = new ArrayList<>();

    private Sounds() {
    }

    static void register() {
        played.clear();
        // An asset descriptor is named by its place in the apk, so the app's and the test's own
        // descriptors of one asset give equal data sources.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // A duration of 100 ms and no preparation delay, so playback can start as soon as it
            // is asked for.
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
    }

    /**
     * Depends on the transform set in register(); without it, the test's own descriptor would not
     * equal the source the app played. It throws IOException if no asset exists for that pinyin,
     * for example "sound/wo3.mp3".
     */
    static DataSource sound(Context context, String pinyinNumber) throws IOException {
        AssetFileDescriptor descriptor = context.getAssets().openFd("sound/" + pinyinNumber + ".mp3");
        return DataSource.toDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
    }
}
