package com.videogo.openapi;

/**
 * Stand-in for the EZviz SDK's EZConstants (the EZviz camera cloud can't be had here).
 */
public class EZConstants {

    public enum EZPTZDisplayCommand {
        EZPTZDisplayCommandFlip
    }

    /** Handler message codes sent by EZPlayer. */
    public static class EZRealPlayConstants {
        public static final int MSG_REALPLAY_PLAY_SUCCESS = 102;
        public static final int MSG_REALPLAY_PLAY_FAIL = 103;
        /** obj is "width:height" */
        public static final int MSG_VIDEO_SIZE_CHANGED = 134;
    }
}
