/*
 * Loads the shared fonts and the first-open flag once, when the app process starts.
 */
package com.renrara.videomaker.application;

import android.app.Application;

public class VideoMakerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AssetManager.getInstance().initialize(this);
    }
}
