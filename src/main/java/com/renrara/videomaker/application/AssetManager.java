package com.renrara.videomaker.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Holds the fonts, the first-open flag and the asset loading of the app. Set up by the Application.
 */
public class AssetManager {
    private static final String LOG_TAG = AssetManager.class.getSimpleName();
    private static final String PREFERENCES_NAME = "videomaker";
    private static final String FIRST_TIME_APP_OPEN_KEY = "isFirstTimeAppOpen";
    private static final AssetManager INSTANCE = new AssetManager();

    public Typeface fontIcon;
    public Typeface fontMain;
    // The key of the encrypted effect clips. This project holds none.
    public String encryptedSeed;
    public boolean isFirstTimeAppOpen;

    private Context context;

    public static AssetManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        this.context = context;
        fontIcon = Typeface.createFromAsset(context.getAssets(), "fonts/icon.ttf");
        fontMain = Typeface.createFromAsset(context.getAssets(), "fonts/main.ttf");

        // True on the first start only: the flag is stored as false for every later start.
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        isFirstTimeAppOpen = preferences.getBoolean(FIRST_TIME_APP_OPEN_KEY, true);
        preferences.edit().putBoolean(FIRST_TIME_APP_OPEN_KEY, false).apply();
    }

    public Bitmap loadBitmapFromAsset(String assetPath, BitmapFactory.Options options) {
        try (InputStream inputStream = context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(inputStream, null, options);
        } catch (IOException e) {
            Log.e(LOG_TAG, "Cannot load asset " + assetPath, e);
            return null;
        }
    }
}
