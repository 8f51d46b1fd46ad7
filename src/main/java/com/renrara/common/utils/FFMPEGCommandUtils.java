package com.renrara.common.utils;

public class FFMPEGCommandUtils {

    /**
     * The photo, looped and scaled to the clip's size, lies under the clip, which is blended over it
     * in screen mode. The video ends with the clip. The arguments are split on spaces, so no path
     * may hold one.
     */
    public static String buildBlendVideoOnImageCommand(String imagePath, String overlayVideoPath,
                                                       String outputPath) {
        return String.format("-y -loop 1 -i %s -i %s -filter_complex "
                + "[0:v][1:v]scale2ref[photo][effect];[effect][photo]blend=all_mode=screen:shortest=1,format=yuv420p "
                + "-c:v mpeg4 -q:v 3 %s", imagePath, overlayVideoPath, outputPath);
    }
}
