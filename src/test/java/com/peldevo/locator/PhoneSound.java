package com.peldevo.locator;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test shadows for the phone's notification sound, which Robolectric has none of: the ringtone
 * lookup answers a ringtone, and plays are counted.
 */
public class PhoneSound {

    public static int plays;

    @Implements(RingtoneManager.class)
    public static class Manager {
        @Implementation
        protected static Ringtone getRingtone(Context context, Uri uri) {
            return new Ringtone(context, false);
        }
    }

    @Implements(Ringtone.class)
    public static class Tone {
        @Implementation
        protected void play() {
            plays++;
        }
    }
}
