/*
 * Classifies file names by extension: isVideo, isAudio and isImage each lower-case the name and
 * test it with endsWith against VIDEO_EXTENSIONS, AUDIO_EXTENSIONS or IMAGE_EXTENSIONS, and
 * getMimeType turns those answers into a wildcard MIME type. The other extension arrays and the
 * platform and model strings are public constants that these methods do not read.
 */
package com.talrirex.smarthome.remotecontrol.util;

public class MediaTypes {
    public static final String[] VIDEO_EXTENSIONS = new String[]{".3gp", ".divx", ".h264", ".avi", ".m2ts", ".mkv", ".mov", ".mp2", ".mp4", ".mpg", ".mpeg", ".rm", ".rmvb", ".wmv", ".ts", ".tp", ".dat", ".vob", ".flv", ".vc1", ".m4v", ".f4v", ".asf", ".lst", ".m2v", ".mts", ".3g2", ".dv", ".trp"};
    public static final String[] AUDIO_EXTENSIONS = new String[]{".amr", ".mp3", ".wma", ".m4a", ".aac", ".ape", ".ogg", ".flac", ".alac", ".wav", ".mid", ".xmf", ".mka", ".pcm", ".adpcm", ".ac3"};
    public static final String[] IMAGE_EXTENSIONS = new String[]{".jpg", ".jpeg", ".bmp", ".tif", ".tiff", ".png", ".gif", ".giff", ".jfi", ".jpe", ".jif", ".jfif", ".jps"};
    public static String PLATFORM_MSM8960 = "msm8960";
    public static String MODEL_MSTAR_AMBER3 = "full_mstaramber3";
    public static String MODEL_MSTAR_NAPOLI = "full_mstarnapoli";
    public static String MODEL_G28_REF = "g28ref";
    public static String MODEL_REF_K02 = "refk02";
    public static String MODEL_GUAVA_UHD = "full_guavauhd";
    public static final String[] MEDIA_EXTENSION_EXTENDED = new String[]{".flv", ".f4v", ".ra", ".rmvb", ".m4a", ".3gp", ".3g2", ".mj2", ".mov", ".asf", ".avi", ".mp4", ".mkv", ".mka", ".m2ts", ".ts", ".tp", ".trp", ".mpg", ".mpeg", ".vob", ".aac1", ".aac2", ".dat", ".ape", ".aac", ".ogg", ".flac", ".amr", ".mp3", ".mp2", ".m2a", ".avc", ".mpeg2", ".wav", ".h264", ".mp4", ".wmv", ".vc1", ".aac", ".pcm", ".ape", ".ac3", ".dts"};
    public static final String[] MEDIA_EXTENSION_LEGACY = new String[]{".dat", ".mpg", ".mpeg", ".m2ts", ".ts", ".trp", ".tp", ".vob", ".mov", ".mp4", ".rm", ".rmvb", ".mkv", ".avi", ".flv", ".mp3", ".m4a", ".aac", ".ogg", ".flac"};
    public static final String[] VIDEO_EXTENSION_PLAYABLE = new String[]{".mpeg", ".mpg", ".dat", ".vob", ".ts", ".trp", ".tp", ".mp4", ".mov", ".3gpp", ".3gp", ".avi", ".mkv", ".flv", ".webm", ".rm", ".rmvb", ".mp3", ".asf", ".divx", ".mka", ".dat", ".vob", ".wav", ".ac3", ".m4a", ".ec3", ".aac", ".mpg", ".mpeg", ".ra"};
    /**
     * Same entries as VIDEO_EXTENSION_PLAYABLE with ".swf" appended.
     */
    public static final String[] ISLESVideoExtensions_swf = new String[]{".mpeg", ".mpg", ".dat", ".vob", ".ts", ".trp", ".tp", ".mp4", ".mov", ".3gpp", ".3gp", ".avi", ".mkv", ".flv", ".webm", ".rm", ".rmvb", ".mp3", ".asf", ".divx", ".mka", ".dat", ".vob", ".wav", ".ac3", ".m4a", ".ec3", ".aac", ".mpg", ".mpeg", ".ra", ".swf"};
    /**
     * Identical in content and order to ISLESVideoExtensions_swf.
     */
    public static final String[] ISLESVideoExtensions_swf_alt = new String[]{".mpeg", ".mpg", ".dat", ".vob", ".ts", ".trp", ".tp", ".mp4", ".mov", ".3gpp", ".3gp", ".avi", ".mkv", ".flv", ".webm", ".rm", ".rmvb", ".mp3", ".asf", ".divx", ".mka", ".dat", ".vob", ".wav", ".ac3", ".m4a", ".ec3", ".aac", ".mpg", ".mpeg", ".ra", ".swf"};

    public MediaTypes() {
    }

    public static String getMimeType(String fileName) {
        String mimeType = "";
        if(isVideo(fileName)) {
            mimeType = "video/*";
        }

        String result = mimeType;
        if(isAudio(fileName)) {
            result = "audio/*";
        }

        if(isImage(fileName)) {
            result = "image/*";
        }

        return result;
    }

    public static boolean isAudio(String fileName) {
        boolean defaultResult = false;
        // Lower-casing makes the match case-insensitive, and fileName must not be null. Only the
        // suffix counts, so "a.mp3.tmp" is not audio.
        fileName = fileName.toLowerCase();
        String[] extensions = AUDIO_EXTENSIONS;
        int index = 0;
        int count = extensions.length;

        boolean matched;
        while(true) {
            // matched is reset to false on each pass and set true only just before the break. The
            // loop therefore yields true on the first suffix hit and false once every entry is
            // tried; "song.m4a" stops at index 3.
            matched = defaultResult;
            if(index >= count) {
                break;
            }

            if(fileName.endsWith(extensions[index])) {
                matched = true;
                break;
            }

            ++index;
        }

        return matched;
    }

    public static boolean isImage(String fileName) {
        boolean defaultResult = false;
        fileName = fileName.toLowerCase();
        String[] extensions = IMAGE_EXTENSIONS;
        int index = 0;
        int count = extensions.length;

        boolean matched;
        while(true) {
            matched = defaultResult;
            if(index >= count) {
                break;
            }

            // ".tif" and ".tiff" are separate entries because endsWith needs the whole suffix;
            // "scan.tiff" matches at index 4.
            if(fileName.endsWith(extensions[index])) {
                matched = true;
                break;
            }

            ++index;
        }

        return matched;
    }

    public static boolean isVideo(String fileName) {
        boolean defaultResult = false;
        fileName = fileName.toLowerCase();
        String[] extensions = VIDEO_EXTENSIONS;
        int index = 0;
        int count = extensions.length;

        boolean matched;
        while(true) {
            matched = defaultResult;
            if(index >= count) {
                break;
            }

            // "movie.rmvb" matches ".rmvb" at index 12 and not ".rm", since the leading dot
            // belongs to each suffix.
            if(fileName.endsWith(extensions[index])) {
                matched = true;
                break;
            }

            ++index;
        }

        return matched;
    }
}
