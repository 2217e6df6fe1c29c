package com.talrirex.smarthome.remotecontrol.util;

import android.graphics.Bitmap;

public class BitmapCropper {
    public BitmapCropper() {
    }

    /**
     * Cuts a region with the target aspect ratio around the center of the source bitmap.
     * The last two arguments passed to createBitmap are the region's width and height.
     */
    public static Bitmap centerCrop(Bitmap source, int targetWidth, int targetHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth;
        int cropHeight;
        // The side where the source is relatively longer is cut down and the other keeps its full
        // length. Example: a 500x1000 source with a 16x9 target gives cropWidth 500 and cropHeight
        // (9/16)*500 = 281.25, truncated to 281.
        if(Double.valueOf((double)width / (double)height).doubleValue() < Double.valueOf((double)targetWidth / (double)targetHeight).doubleValue()) {
            cropHeight = (int)(Double.valueOf((double)targetHeight / (double)targetWidth).doubleValue() * (double)width);
            cropWidth = width;
        } else {
            cropWidth = (int)(Double.valueOf((double)targetWidth / (double)targetHeight).doubleValue() * (double)height);
            cropHeight = height;
        }

        int centerX = width / 2;
        int halfCropWidth = cropWidth / 2;
        int centerY = height / 2;
        int halfCropHeight = cropHeight / 2;
        return Bitmap.createBitmap(source, centerX - halfCropWidth, centerY - halfCropHeight, cropWidth, cropHeight);
    }
}
