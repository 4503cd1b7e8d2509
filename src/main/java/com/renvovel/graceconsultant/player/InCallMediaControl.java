/*
 * Mirrors two device audio settings in check boxes. The speakerphone and microphone-mute states
 * are read from AudioManager when the screen opens, and each later tap writes the new value
 * straight back. Closing with the back image undoes nothing.
 */
package com.renvovel.graceconsultant.player;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * 通话中的音频设置：免提和静音
 */
public class InCallMediaControl extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private AudioManager audioManager;

    @Override
    public boolean isSetSteepStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_call_media_control);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        CheckBox cb_speaker = (CheckBox) findViewById(R.id.cb_speaker);
        CheckBox cb_mute = (CheckBox) findViewById(R.id.cb_mute);
        // The boxes start from the current state, before their listener is set.
        cb_speaker.setChecked(audioManager.isSpeakerphoneOn());
        cb_mute.setChecked(audioManager.isMicrophoneMute());
        // Attaching the listener only after the initial setChecked calls keeps them from writing
        // the same values back to AudioManager.
        cb_speaker.setOnCheckedChangeListener(this);
        cb_mute.setOnCheckedChangeListener(this);
        findViewById(R.id.backImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the two boxes use this listener, so any view that is not the speaker box is the
        // mute box.
        if (buttonView.getId() == R.id.cb_speaker) {
            audioManager.setSpeakerphoneOn(isChecked);
        } else {
            audioManager.setMicrophoneMute(isChecked);
        }
    }
}
