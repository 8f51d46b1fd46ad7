/*
 * Gives video-editing screens a shared base: onCreate hands the layout to the subclass, and
 * helpers load banner and interstitial ads and run FFmpeg commands. An FFmpeg run needs
 * initializeFFMPEG and registerFFmpegExecuteListener called first. executeFFmpegCommand then runs
 * the command on a background thread and reports to the listener on the main thread. The
 * interstitial helper asks the subclass whether this is the first start, to decide whether an ad
 * may interrupt.
 */
package com.renrara.common.activities;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.ffmpeg.FFmpeg;

import java.util.function.Consumer;

/**
 * The base of the screens that edit a video: the content view, the ads and FFmpeg.
 */
public abstract class AbstractEditVideoActivity extends Activity {
    private static final String LOG_TAG = AbstractEditVideoActivity.class.getSimpleName();

    /**
     * Called on the main thread: start, each output line, success or failure, then finish.
     */
    public interface IFFmpegExecuteListener {
        void onFFmpegStart();

        void onFFmpegProgress(String message);

        void onFFmpegSuccess();

        void onFFmpegFailure();

        void onFFmpegFinish();
    }

    /**
     * Null until initAdmobInterstitialAd runs, and showAdmobInterstitialAd reads it without a
     * check, so that call must come first.
     */
    private InterstitialAd interstitialAd;
    /**
     * Set by initializeFFMPEG and used from the background thread of each executeFFmpegCommand
     * run.
     */
    private FFmpeg ffmpeg;
    /**
     * Holds one listener at a time: a new registration replaces the old one, and each callback
     * goes to whichever listener is set when that callback fires.
     */
    private IFFmpegExecuteListener ffmpegExecuteListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs straight after the platform's onCreate, so a subclass builds its views here rather
        // than overriding onCreate.
        initializeContentView(savedInstanceState);
    }

    protected abstract void initializeContentView(Bundle savedInstanceState);

    /**
     * A true answer makes showAdmobInterstitialAd skip the ad and run the action at once.
     */
    protected abstract boolean isFirstTimeAppOpen();

    protected void initAdmobBannerAd(AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }

    protected void initAdmobInterstitialAd(String adUnitId) {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the interstitial, when one is loaded and this is not the app's first start, and runs the
     * action when it is closed. Else the action runs at once.
     */
    protected void showAdmobInterstitialAd(final Runnable action) {
        if (interstitialAd.isLoaded() && !isFirstTimeAppOpen()) {
            // The listener is set just before show, so the action runs only after the user closes
            // this ad and not while it is on screen.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    action.run();
                }
            });
            interstitialAd.show();
        } else {
            action.run();
        }
    }

    protected void initializeFFMPEG() {
        ffmpeg = new FFmpeg();
    }

    protected void registerFFmpegExecuteListener(IFFmpegExecuteListener listener) {
        ffmpegExecuteListener = listener;
    }

    /**
     * Runs FFmpeg with the command's space-separated arguments off the main thread.
     */
    protected void executeFFmpegCommand(String command) {
        // Splits on each single space, so a path holding a space would become two arguments.
        final String[] arguments = command.split(" ");
        new AsyncTask<Void, String, Boolean>() {
            @Override
            protected void onPreExecute() {
                ffmpegExecuteListener.onFFmpegStart();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // An exit status of 0 counts as success; any other status, or an exception
                    // while starting or reading the process, counts as failure.
                    return ffmpeg.execute(arguments, new Consumer<String>() {
                        @Override
                        public void accept(String line) {
                            // Hands each output line to the main thread, where onProgressUpdate
                            // passes it on.
                            publishProgress(line);
                        }
                    }) == 0;
                } catch (Exception e) {
                    Log.e(LOG_TAG, "FFmpeg cannot run.", e);
                    return false;
                }
            }

            @Override
            protected void onProgressUpdate(String... lines) {
                // Each publishProgress call carries exactly one line, so only the first element is
                // read.
                ffmpegExecuteListener.onFFmpegProgress(lines[0]);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (success) {
                    ffmpegExecuteListener.onFFmpegSuccess();
                } else {
                    ffmpegExecuteListener.onFFmpegFailure();
                }
                // Runs after both success and failure, so work needed after either outcome belongs
                // in onFFmpegFinish.
                ffmpegExecuteListener.onFFmpegFinish();
            }
        }.execute();
    }

    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
