/*
 * Plays one video as soon as the screen opens: the path comes from the intent extra under
 * SelectEffectActivity's output key and goes straight to the VideoView.
 */
package com.renrara.videomaker.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

import com.renrara.videomaker.R;

/**
 * Plays the video that SelectEffectActivity made.
 */
public class ShowResultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_result);
        VideoView videoView = findViewById(R.id.resultVideoView);
        videoView.setVideoPath(getIntent().getStringExtra(SelectEffectActivity.OUTPUT_FILE_PATH_KEY));
        videoView.start();
    }
}
