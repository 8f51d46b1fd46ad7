/*
 * Lets the user pick an effect video from a row of icons, previews it looping, and on save runs an
 * FFmpeg command that blends the chosen effect over the image passed in the "processedImagePath"
 * extra. Before preview, background tasks copy the effect videos from assets into a private
 * "effectTemp" directory; that directory is deleted on pause and after a successful render. The
 * field selectedIndex indexes Effect.LIST and is shared by the icon clicks, both copy tasks, the
 * preview, the progress math and the save command, and it survives recreation through the
 * saved-state bundle. FFmpeg callbacks drive the shared progress dialog. On success the output
 * path goes to ShowResultActivity after an interstitial ad; on failure the preview restarts.
 */
package com.renrara.videomaker.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.renrara.common.activities.AbstractEditVideoActivity;
import com.renrara.common.utils.FFMPEGCommandUtils;
import com.renrara.common.utils.StorageUtils;
import com.renrara.videomaker.R;
import com.renrara.videomaker.application.AssetManager;
import com.renrara.videomaker.utils.CustomProgressDialog;
import com.renrara.videomaker.utils.Effect;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SelectEffectActivity extends AbstractEditVideoActivity
        implements AbstractEditVideoActivity.IFFmpegExecuteListener {

    private static final String LOG_TAG = SelectEffectActivity.class.getSimpleName();
    /**
     * Passed both to getDir and to the asset copy helper, so both resolve to the same private
     * folder.
     */
    public static final String EFFECT_TEMP_FOLDER_NAME = "effectTemp";
    public static final String OUTPUT_FILE_PATH_KEY = "outputFilePath";
    public static final String SELECTED_INDEX = "selectedIndex";


    private String selectedPhotoPath;
    /**
     * Captured just before a render starts; playVideo seeks here instead of starting from zero
     * whenever it is non-zero.
     */
    private int currentVideoPositionMs;
    /**
     * Index of the effect whose copied file is deleted on the next copy; it starts at 0 and is
     * updated by CopyAndDecryptEffectVideoTask after each copy.
     */
    private int previousSelectedIndex;
    /**
     * Index into Effect.LIST, defaulting to 0; getSelectedEffect does no bounds check, so it must
     * stay within that list's size.
     */
    private int selectedIndex;
    private VideoView videoView;
    private CustomProgressDialog progressDialog;
    /**
     * Written by onFFmpegSuccess or onFFmpegFailure and read in onFFmpegFinish to choose between
     * the result screen and a retry.
     */
    private boolean executeCommandSuccess;
    private String effectInternalFolderPath;
    /**
     * Assigned as a side effect of buildCreateEffectCommand, then reused after the render to
     * refresh storage and pass to the result screen.
     */
    private String outputFilePath;

    private TextView tvBack;
    private TextView btnSave;

    @Override
    protected void initializeContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_effect);
        initAdmobBannerAd(findViewById(R.id.adView));
        initAdmobInterstitialAd(getString(R.string.admob_interstitial_ad_unit_id_end));
        initProgressDialog();

        // getStringExtra returns null when the extra is absent, and that value would go into the
        // blend command unchanged.
        selectedPhotoPath = getIntent().getStringExtra("processedImagePath");
        Log.i(LOG_TAG, "Image path to create effect: " + selectedPhotoPath);

        initializeFFMPEG();
        // Registers this activity so the onFFmpeg callbacks below receive start, progress and
        // finish events.
        registerFFmpegExecuteListener(this);


        tvBack = findViewById(R.id.tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvBack.setTypeface(AssetManager.getInstance().fontIcon);

        btnSave = findViewById(R.id.tvSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the playback position before rendering, so a failed render resumes the
                // preview at the same point.
                stopPlayingVideo();
                String command = buildCreateEffectCommand();
                executeFFmpegCommand(command);
            }
        });

        btnSave.setTypeface(AssetManager.getInstance().fontIcon);

        // The index must be restored before initializeSelectionLayout runs, because that method
        // marks the icon at selectedIndex and starts the copy for that effect.
        if (savedInstanceState != null) {
            selectedIndex = savedInstanceState.getInt(SELECTED_INDEX, 0);
        }

        // getDir creates the directory if it does not exist, so this path is valid even after
        // onPause deleted it.
        effectInternalFolderPath = getDir(EFFECT_TEMP_FOLDER_NAME, Context.MODE_PRIVATE).getPath();

        initializePreviewEffectLayout();
        initializeSelectionLayout();

    }

    /**
     * One dialog is shared by both copy tasks and the FFmpeg callbacks. A max of 100 lets
     * percentages be passed directly, and it cannot be cancelled while work is running.
     */
    protected void initProgressDialog() {
        progressDialog = new CustomProgressDialog(this, true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
    }

    private void initializePreviewEffectLayout() {
        videoView = findViewById(R.id.previewEffectVideoView);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The preview repeats until stopped. The seek listener starts playback once a
                // seekTo lands, because playVideo seeks instead of calling start when a saved
                // position exists.
                mp.setLooping(true);
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        videoView.start();
                    }
                });
            }
        });

    }

    private void initializeSelectionLayout() {
        LinearLayout layout = findViewById(R.id.effectLayout);
        LayoutInflater layoutInflater = getLayoutInflater();

        // Icons are loaded in Effect.LIST order, so row position i always matches effect index i.
        final List<Bitmap> items = new ArrayList<Bitmap>(Effect.LIST.size());
        for (int i = 0; i < Effect.LIST.size(); i++) {
            Bitmap icon = AssetManager.getInstance().loadBitmapFromAsset(Effect.LIST.get(i).getAssetIconPath(),
                    new BitmapFactory.Options());
            items.add(icon);
        }
        // The click handlers share this list, so clearing selection reaches every icon added in
        // the loop.
        final List<ImageView> images = new ArrayList<ImageView>(items.size());
        for (int i = 0; i < items.size(); i++) {
            final int currentIndex = i;
            View view = layoutInflater.inflate(R.layout.effect_item, layout, false);

            final ImageView imageView = view.findViewById(R.id.effectItem);

            imageView.setImageBitmap(items.get(i));

            if (i == selectedIndex) {
                imageView.setSelected(true);
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears every icon and then selects the clicked one, leaving only one
                    // selected.
                    for (ImageView imgView : images) {
                        imgView.setSelected(false);
                    }
                    imageView.setSelected(true);
                    // selectedIndex must be set before the task runs, because its doInBackground
                    // reads getSelectedEffect.
                    selectedIndex = currentIndex;
                    new CopyAndDecryptEffectVideoTask().execute();
                }

            });
            images.add(imageView);

            TextView text = view.findViewById(R.id.effectItemText);
            // Labels are 1-based, so index 0 is shown as effect "1".
            text.setText(getString(R.string.effect, "" + (i + 1)));
            text.setTypeface(AssetManager.getInstance().fontMain);

            RelativeLayout wrapperView = view.findViewById(R.id.frameItemLayout);
            layout.addView(wrapperView);
        }

        // Check asset file exist or not.
        new CheckEffectAssetTask().execute();
    }

    /**
     * Restarts the preview on the selected effect's copied file. It is called after each copy
     * task, from onResume when the file already exists, and after a failed render.
     */
    private void manipulateSelectedEffect() {
        if (videoView != null) {
            videoView.stopPlayback(); // stops the video
            videoView.seekTo(0);
        }
        playVideo(getSelectedEffect().getInternalFilePath(effectInternalFolderPath));
    }

    /**
     * Runs when an effect is picked, or when onResume finds its file missing. The UI-thread steps
     * stop the preview, show the dialog and keep the screen on; the background step swaps the
     * copied file; onPostExecute starts the new preview.
     */
    public class CopyAndDecryptEffectVideoTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.i(LOG_TAG, "CopyAndDecryptEffectVideoTask start.");
            videoView.stopPlayback(); // stops the video
            videoView.seekTo(0);
            progressDialog.setProgress(0);
            progressDialog.show();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Copy encrypted video file from assets folder to internal storage.
            String effectAssetFilePath = getSelectedEffect().getAssetFilePath();

            // Delete the file of the previously selected effect.
            StorageUtils.deleteFileOrDirectory(new File(Effect.LIST.get(previousSelectedIndex).getInternalFilePath(
                    effectInternalFolderPath)));

            // Copies into EFFECT_TEMP_FOLDER_NAME, the folder that getInternalFilePath resolves
            // against, so playVideo finds the file at the expected path.
            StorageUtils.copyAssetFileToInternalStorageWithReadable(SelectEffectActivity.this,
                    effectAssetFilePath, EFFECT_TEMP_FOLDER_NAME, AssetManager.getInstance().encryptedSeed);

            // Example: picking effect 0 and then effect 2 deletes effect 0's copy, copies effect
            // 2, and sets this field to 2 so the next pick deletes effect 2's copy.
            previousSelectedIndex = selectedIndex;
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            Log.i(LOG_TAG, "CopyAndDecryptEffectVideoTask finish.");
            progressDialog.setProgress(100);
            progressDialog.dismiss();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Playback starts only after the copy has finished, so the file exists when the video
            // path is set.
            manipulateSelectedEffect();
        }
    }

    /**
     * Started once after the icon row is built. It copies the selected effect only when its file
     * is missing in the private folder, then starts the preview.
     */
    public class CheckEffectAssetTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            progressDialog.setProgress(0);
            progressDialog.show();
            Log.i(LOG_TAG, "CheckEffectAssetTask start.");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Copy encrypted video file from assets folder to internal storage.
            String effectAssetFilePath = getSelectedEffect().getAssetFilePath();
            File effectFile = new File(getSelectedEffect().getInternalFilePath(effectInternalFolderPath));
            if (!effectFile.exists()) {
                Log.w(LOG_TAG, effectFile + " doesn't exist, will create one by copy from assets folder.");
                StorageUtils.copyAssetFileToInternalStorageWithReadable(SelectEffectActivity.this, effectAssetFilePath,
                        EFFECT_TEMP_FOLDER_NAME, AssetManager.getInstance().encryptedSeed);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.i(LOG_TAG, "CheckEffectAssetTask finish.");
            // The progress is reset to 0 after dismissal, so the next show of the shared dialog
            // starts empty.
            progressDialog.dismiss();
            progressDialog.setProgress(0);
            manipulateSelectedEffect();
        }
    }

    /**
     * Does nothing when the file is missing. With a saved position it seeks, and the seek-complete
     * listener starts playback; otherwise it starts at once.
     */
    private void playVideo(String videoPath) {
        File effectFile = new File(videoPath);
        if ((videoPath != null) && effectFile.exists()) {
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoPath(videoPath);
            if (currentVideoPositionMs != 0) {
                videoView.seekTo(currentVideoPositionMs);
                Log.i(LOG_TAG, String.format("Seek video to: %d", currentVideoPositionMs));
            } else {
                videoView.start();
            }
        }
    }

    private void stopPlayingVideo() {
        // Find current position of playing video.
        currentVideoPositionMs = videoView.getCurrentPosition();
        videoView.stopPlayback();
    }

    /**
     * Blends the selected effect's copied video over the selected photo into a new output path
     * under the public Pictures directory.
     */
    private String buildCreateEffectCommand() {
        outputFilePath = generateOutputFilePath(); // Generate output
        String overlayVideoPath = getSelectedEffect().getInternalFilePath(effectInternalFolderPath);
        return FFMPEGCommandUtils.buildBlendVideoOnImageCommand(selectedPhotoPath, overlayVideoPath,
                outputFilePath);
    }

    // Generate output file.
    private String generateOutputFilePath() {
        File fileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Example: a save at 14:03:07 gives a name ending "_140307.mp4", so names differ only
        // between saves in different seconds.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String fileName = "PhotoEffect" + timeStamp + ".mp4";
        File outputFile = new File(fileDir, fileName);
        return outputFile.getPath();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.i(LOG_TAG, "onResume()");

        // The path is refreshed because onPause deletes the whole folder and getDir recreates it.
        effectInternalFolderPath = getDir(EFFECT_TEMP_FOLDER_NAME, Context.MODE_PRIVATE).getPath();


        File effectFile = new File(getSelectedEffect().getInternalFilePath(effectInternalFolderPath));
        // onPause removes the folder, so after a pause this usually takes the copy branch.
        if (effectFile.exists()) {
            manipulateSelectedEffect();
        } else {
            new CopyAndDecryptEffectVideoTask().execute();
        }
    }

    @Override
    protected void onPause() {
        Log.i(LOG_TAG, "onPause()");
        if (videoView != null) {
            // Stop playback and release the video source.
            videoView.stopPlayback();
            videoView.setVideoURI(null);
        }
        // The null check covers a pause before the path is set. The whole folder is deleted, but
        // only when the selected effect's file is present.
        if (effectInternalFolderPath != null) {
            File effectFile = new File(getSelectedEffect().getInternalFilePath(effectInternalFolderPath));
            if (effectFile.exists()) {
                StorageUtils.deleteFileOrDirectory(new File(effectInternalFolderPath));
            }
        }
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets initializeContentView restore the selected icon after the activity is recreated.
        outState.putInt(SELECTED_INDEX, selectedIndex);
    }

    @Override
    protected boolean isFirstTimeAppOpen() {
        return AssetManager.getInstance().isFirstTimeAppOpen;
    }

    private Effect getSelectedEffect() {
        return Effect.LIST.get(selectedIndex);
    }


    // FFmpeg listeners
    @Override
    public void onFFmpegStart() {
        progressDialog.setProgress(0);
        progressDialog.show();
    }

    @Override
    public void onFFmpegProgress(String message) {
        // Expects the frame count in characters 6 to 10 of the message. Example: "frame=  120
        // fps=25" gives "  120", which is 120. With duration 10 and fps 25 the total is 250
        // frames, so 120 / 250 * 100 gives 48. The value is capped at 100 when frames pass the
        // estimate.
        if (message.contains("frame= ")) {
            String sProcessedFrame = message.substring(6, 11);
            int processedFrame = Integer.parseInt(sProcessedFrame.trim());
            float totalFrame = getSelectedEffect().getDuration() * getSelectedEffect().getFps();
            int percentage = (int) (processedFrame / totalFrame * 100);
            percentage = Math.min(percentage, 100);
            progressDialog.setProgress(percentage);
        }
    }

    @Override
    public void onFFmpegFailure() {
        executeCommandSuccess = false;
    }

    @Override
    public void onFFmpegSuccess() {
        progressDialog.setProgress(100);
        executeCommandSuccess = true;
    }

    @Override
    public void onFFmpegFinish() {
        progressDialog.dismiss();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (executeCommandSuccess) {
            // Delete temp folder.
            StorageUtils.deleteFileOrDirectory(new File(effectInternalFolderPath));
            StorageUtils.refreshStorage(this, outputFilePath);
            showAdmobInterstitialAd(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SelectEffectActivity.this, ShowResultActivity.class);
                    intent.putExtra(OUTPUT_FILE_PATH_KEY, outputFilePath);
                    startActivity(intent);
                }
            });
        } else {
            // The failure path also restarts the preview at the position captured before the
            // render.
            showToast("Create video effect FAILED!");
            // The effect file is kept, so the preview runs again and the user can retry.
            manipulateSelectedEffect();
        }
    }
}
