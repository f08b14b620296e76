package com.Dordavex.Dordavex;

/**
 * collection of constants.
 */
public class AppConstants {

    /**
     * VIDEO_PLAY_ACTION is an action string to play a DRM video.
     */
    public static final String VIDEO_PLAY_ACTION = "com.contus.tubeplus.VIDEO_PLAY_ACTION";

    /**
     * intent extra for Video play action url of the video to be played. this extra is set in the Intent with
     * AppConstants#VIDEO_PLAY_ACTION action.
     */
    public static final String VIDEO_PLAY_ACTION_EXTRA_URL = "url";

    /**
     * intent extra for Video play action encryption key of the video to be played. this extra is set in the Intent with
     * AppConstants#VIDEO_PLAY_ACTION action.
     */
    public static final String VIDEO_PLAY_ACTION_EXTRA_ENCRYPTION_KEY = "encryption_key";
}
