/*
 * Holds one process-wide cast mode in a static field: setCastMode replaces it and getCastMode
 * reports it as a display label. toString gives the same labels for each constant.
 */
package com.pritelor.source.rvc.protocol;

public enum CastMode {
        Flinger(0),     // JPEG in fb(SF) buffer
        Media(1),       // JPEG in media buffer
        Video(2),       // H.264 format Video
        SC(3),
        MSTAR(4);
        
        static CastMode curId = Flinger;

        CastMode(int id) {
        }

        public static String getCastMode() {
            // Only Flinger and Media have labels of their own; Video, SC and MSTAR all fall to the
            // mirror label.
            switch (curId) {
            case Flinger:
                return "Control (Flinger_JPEG)";
            case Media:
                return "Control (Media_JPEG)";
            default:
                return "Mirror  (Video_H.264)";
            }
        }

        public static void setCastMode(CastMode castMode) {
            curId = castMode;
        }

        @Override
        public String toString() {
            switch (this) {
            case Flinger:
                return "Control (Flinger_JPEG)";
            case Media:
                return "Control (Media_JPEG)";
            default:
                return "Mirror  (Video_H.264)";
            }
        }
    }
