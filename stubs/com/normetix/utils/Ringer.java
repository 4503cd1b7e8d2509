// Stand-in for the SIP stack: rings a sound in a loop through android.media.MediaPlayer.
package com.normetix.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

public class Ringer {
    private final Context context;
    private MediaPlayer player;

    public Ringer(Context context) {
        this.context = context;
    }

    /** Plays the sound at ringtoneUri in a loop until stopRing(); nothing plays if it cannot be opened. */
    public void ring(String remoteContact, String ringtoneUri) {
        stopRing();
        player = MediaPlayer.create(context, Uri.parse(ringtoneUri));
        if (player != null) {
            player.setLooping(true);
            player.start();
        }
    }

    public void stopRing() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    public boolean isRinging() {
        return player != null && player.isPlaying();
    }
}
