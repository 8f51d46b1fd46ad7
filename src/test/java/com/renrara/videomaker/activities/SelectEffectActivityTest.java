/*
 * Drives SelectEffectActivity through Robolectric: opening it with a photo path, picking effects,
 * pausing and recreating, saving and failing to save, and parsing progress, plus the result screen
 * and the first-open flag. Background tasks are held on a paused executor, so each test chooses
 * when the copy or FFmpeg work runs. runTasks then drains the main looper so the completion
 * callbacks land. The save test runs ffprobe on this machine to measure the output file.
 */
package com.renrara.videomaker.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.renrara.videomaker.R;
import com.renrara.videomaker.application.AssetManager;
import com.renrara.videomaker.utils.Effect;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SelectEffectActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final PausedExecutorService executor = new PausedExecutorService();
    private ActivityController<SelectEffectActivity> controller;
    private SelectEffectActivity activity;
    private File effectTemp;

    @Before
    public void setUp() {
        // Every AsyncTask started after this queues here and runs only on executor.runAll, so a
        // test can check state, such as a showing dialog, before the work completes.
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    private SelectEffectActivity start(String photoPath) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectEffectActivity.class)
                .putExtra("processedImagePath", photoPath);
        controller = Robolectric.buildActivity(SelectEffectActivity.class, intent).setup();
        activity = controller.get();
        // This is the folder the activity copies effect clips into; getDir creates it when
        // missing, so exists() is only meaningful right after something deletes it.
        effectTemp = activity.getDir(SelectEffectActivity.EFFECT_TEMP_FOLDER_NAME, Context.MODE_PRIVATE);
        return activity;
    }

    // Runs the background work, then what it hands to the main thread.
    private void runTasks() {
        executor.runAll();
        // Order matters: onPostExecute is posted to the main looper only once the background part
        // has run, so idling first would miss it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ImageView item(int index) {
        LinearLayout layout = activity.findViewById(R.id.effectLayout);
        return layout.getChildAt(index).findViewById(R.id.effectItem);
    }

    private File copyOf(int index) {
        // This is where the effect's clip is copied for the preview, named by Effect's own path
        // rule.
        return new File(Effect.LIST.get(index).getInternalFilePath(effectTemp.getPath()));
    }

    private ShadowVideoView preview() {
        return shadowOf((VideoView) activity.findViewById(R.id.previewEffectVideoView));
    }

    /**
     * Proves that effect index is the live one: its copy is complete, the preview plays that copy,
     * and exactly one item, this one, is selected.
     */
    private void assertPreviewPlays(int index) throws Exception {
        byte[] clip = activity.getAssets().open(Effect.LIST.get(index).getAssetFilePath()).readAllBytes();
        // Equal sizes show a full copy, since StorageUtils writes the asset byte for byte.
        assertEquals(clip.length, copyOf(index).length());
        assertEquals(copyOf(index).getPath(), preview().getVideoPath());
        assertEquals(ShadowVideoView.START, preview().getCurrentVideoState());
        for (int i = 0; i < Effect.LIST.size(); i++) {
            assertEquals(i == index, item(i).isSelected());
        }
    }

    @Test
    public void opensEffectScreenForPhoto() throws Exception {
        start("photo.jpg");
        // The dialog shows while the first clip copy is still queued.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        runTasks();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        LinearLayout layout = activity.findViewById(R.id.effectLayout);
        // There are 28 effects, each labelled Effect 1 to Effect 28 in the main font and shown
        // with an icon.
        assertEquals(28, layout.getChildCount());
        for (int i = 0; i < 28; i++) {
            TextView label = layout.getChildAt(i).findViewById(R.id.effectItemText);
            assertEquals("Effect " + (i + 1), label.getText().toString());
            assertSame(AssetManager.getInstance().fontMain, label.getTypeface());
            assertTrue(item(i).getDrawable() != null);
        }
        TextView back = activity.findViewById(R.id.tvBack);
        TextView save = activity.findViewById(R.id.tvSave);
        assertEquals("Back Save", back.getText() + " " + save.getText());
        assertSame(AssetManager.getInstance().fontIcon, back.getTypeface());
        assertSame(AssetManager.getInstance().fontIcon, save.getTypeface());
        // With no pick yet, the first effect is selected and previewed.
        assertPreviewPlays(0);
    }

    @Test
    public void backLeavesScreen() {
        start("photo.jpg").findViewById(R.id.tvBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickAnotherEffect() throws Exception {
        start("photo.jpg");
        runTasks();
        item(2).performClick();
        runTasks();
        // Switching deletes the copy of the earlier effect.
        assertFalse(copyOf(0).exists());
        assertPreviewPlays(2);
    }

    @Test
    public void leaveAndComeBack() throws Exception {
        start("photo.jpg");
        runTasks();
        item(2).performClick();
        runTasks();

        controller.pause();
        // Pausing stops the preview and removes the whole temp folder, so resume must copy the
        // clip again before it plays.
        assertEquals(ShadowVideoView.STOP, preview().getCurrentVideoState());
        assertFalse(effectTemp.exists());
        controller.resume();
        runTasks();
        assertPreviewPlays(2);

        // Recreation keeps the pick: effect 2, not the default first one, plays afterwards.
        activity = controller.recreate().get();
        runTasks();
        assertPreviewPlays(2);
    }

    @Test
    public void saveBlendsEffectOntoPhoto() throws Exception {
        File photo = folder.newFile("photo.jpg");
        // A real 64x48 JPEG is needed, since saving runs ffmpeg on the photo.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The output goes under the public Pictures folder, which must exist before ffmpeg can
        // write there.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        start(photo.getPath());
        runTasks();

        activity.findViewById(R.id.tvSave).performClick();
        // A dialog shows while the FFmpeg task is queued.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        runTasks();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(effectTemp.exists());
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowResultActivity.class.getName(), result.getComponent().getClassName());
        String output = result.getStringExtra(SelectEffectActivity.OUTPUT_FILE_PATH_KEY);
        // The name is PhotoEffect, then an 8-digit group and a 6-digit group joined by an
        // underscore, then .mp4.
        assertTrue(output, output.matches(".*/Pictures/PhotoEffect\\d{8}_\\d{6}\\.mp4"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(output));
        Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", output).start();
        double duration = Double.parseDouble(new String(ffprobe.getInputStream().readAllBytes()).trim());
        // The blend stops at the shorter input, which is the clip, while the photo loops without
        // end, so the video lasts about as long as the effect.
        assertEquals(Effect.LIST.get(0).getDuration(), duration, 0.2);
    }

    @Test
    public void saveFailureShowsToast() throws Exception {
        // A photo path with no file behind it makes ffmpeg exit with an error, so the failure
        // branch runs.
        start(new File(folder.getRoot(), "missing.jpg").getPath());
        runTasks();
        activity.findViewById(R.id.tvSave).performClick();
        runTasks();
        assertEquals("Create video effect FAILED!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The effect stays for another try, and its preview runs again.
        assertPreviewPlays(0);
    }

    @Test
    public void progressFollowsFrameLines() {
        start("photo.jpg");
        runTasks();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Called directly, with no task running, to test the line parsing on its own.
        activity.onFFmpegStart();
        // Effect 1 has 20 s at 30 fps: 600 frames.
        activity.onFFmpegProgress("frame=  120 fps=0.0 q=3.0 size=       0kB time=00:00:04.00");
        // 120 of 600 frames gives 20 percent.
        assertEquals(20, dialog.getProgress());
        activity.onFFmpegProgress("video:474kB audio:0kB subtitle:0kB");
        // A line without a frame count leaves the bar where it was.
        assertEquals(20, dialog.getProgress());
    }

    @Test
    public void resultScreenPlaysOutput() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowResultActivity.class)
                .putExtra(SelectEffectActivity.OUTPUT_FILE_PATH_KEY, "/sdcard/Pictures/PhotoEffect.mp4");
        ShowResultActivity result = Robolectric.buildActivity(ShowResultActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) result.findViewById(R.id.resultVideoView));
        assertEquals("/sdcard/Pictures/PhotoEffect.mp4", video.getVideoPath());
        // Playback starts without any user action.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void firstOpenFlagIsTrueOnFirstStartOnly() {
        // The first initialize finds no stored flag, so it defaults to true, then stores false.
        assertTrue(start("photo.jpg").isFirstTimeAppOpen());
        RuntimeEnvironment.getApplication().onCreate(); // the app's next start
        // The second initialize reads back the stored false.
        assertFalse(start("photo.jpg").isFirstTimeAppOpen());
    }
}
