/*
 * Holds a fixed catalog of effect clips, each an mp4 asset named by a string, with a duration in
 * seconds and a frame rate, filled once when the class loads. Callers take entries from LIST and
 * build paths from the name: a png icon and the mp4 under folders given by AssetTypeEnum, or the
 * mp4 under a directory the caller passes in. Both constructors are private, so new effects are
 * only added in the static block.
 */
package com.renrara.videomaker.utils;

import com.renrara.videomaker.enums.AssetTypeEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Effect {
    public final static String ASSET_FILE_EXTENSION = ".mp4";

    public static final List<Effect> LIST = new ArrayList<>();
    static {
        // Arguments are name, seconds and frames per second; the name is also the display name and
        // the file base name, so overlay_heart_2 runs 8 s at 30 fps.
        LIST.add(new Effect("overlay_heart_1", 20, 30));
        LIST.add(new Effect("overlay_heart_2", 8,  30));
        LIST.add(new Effect("overlay_heart_3", 20, 30));
        LIST.add(new Effect("overlay_heart_4", 6, 30));
        LIST.add(new Effect("overlay_heart_5", 10, 30));

        LIST.add(new Effect("star_bokeh_1_cold", 15, 30));
        LIST.add(new Effect("star_bokeh_2_cold", 15, 30));
        LIST.add(new Effect("star_bokeh_3_cold", 20, 30));
        LIST.add(new Effect("star_bokeh_4_cold", 18, 30));
        LIST.add(new Effect("star_bokeh_5_cold", 20, 30));

        LIST.add(new Effect("bokeh_si_1", 15, 25));
        LIST.add(new Effect("bokeh_si_2", 15, 25));
        LIST.add(new Effect("bokeh_si_3", 15, 25));
        LIST.add(new Effect("bokeh_si_4", 15, 25));
        LIST.add(new Effect("bokeh_si_5", 15, 25));
        LIST.add(new Effect("bokeh_si_6", 15, 25));
        LIST.add(new Effect("bokeh_si_7", 15, 25));
        LIST.add(new Effect("bokeh_si_8", 15, 25));
        LIST.add(new Effect("bokeh_si_9", 15, 25));
        LIST.add(new Effect("bokeh_si_10", 15, 25));
        LIST.add(new Effect("bokeh_si_11", 15, 25));

        LIST.add(new Effect("bokeh_fx_1", 10, 30));
        LIST.add(new Effect("bokeh_fx_2", 10, 30));
        LIST.add(new Effect("bokeh_fx_3", 10, 30));
        LIST.add(new Effect("bokeh_fx_4", 10, 30));
        LIST.add(new Effect("bokeh_fx_5", 10, 30));
        LIST.add(new Effect("bokeh_fx_6", 10, 30));
        LIST.add(new Effect("bokeh_fx_7", 10, 30));

    }


    private String name;
    private String displayName;
    private int durationSec;
    private int fps;

    private Effect(String name, String displayName, int durationSec, int fps) {
        this.name = name;
        this.displayName = displayName;
        this.durationSec = durationSec;
        this.fps = fps;
    }

    private Effect(String name, int durationSec, int fps) {
        this.name = name;
        this.displayName = name;
        this.durationSec = durationSec;
        this.fps = fps;
    }

    /**
     * The folder path is joined straight to the file name with no separator added, so it must
     * already end in one; bokeh_fx_1 gives the folder path followed by bokeh_fx_1.png.
     */
    public String getAssetIconPath() {
        String parentDir = AssetTypeEnum.EFFECT_ICON.getFolderPath();
        String fileName = name + ".png";
        return String.format("%s%s", parentDir, fileName);
    }

    public String getAssetFilePath() {
        String parentDir = AssetTypeEnum.EFFECT.getFolderPath();
        return String.format("%s%s%s", parentDir, name, ASSET_FILE_EXTENSION);
    }

    /**
     * Unlike the asset paths, a platform separator is always added, so "dir" gives
     * dir/bokeh_si_3.mp4 on Unix-like systems.
     */
    public String getInternalFilePath(String parentDir) {
        String fileName = String.format("%s%s", name, ASSET_FILE_EXTENSION);
        return String.format("%s%s", parentDir + File.separator, fileName);
    }

    public int getFps() {
        return fps;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The value is in seconds; multiplied by getFps it gives a frame count, for example 20 s at 30
     * fps gives 600 frames.
     */
    public int getDuration() {
        return durationSec;
    }

}
