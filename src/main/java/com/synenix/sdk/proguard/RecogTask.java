/*
 * Base class for recognition tasks that turns a stream of audio chunks into packets of bounded
 * size and hands them to the subclass's recogWav. recog gathers incoming chunks, plus spectral
 * features when the RecogParam asks for them, until the first packet reaches MIN_1ST_PACKAGE_SIZE
 * bytes or a later one reaches MIN_PACKAGE_SIZE. It splits anything over MAX_PACKAGE_SIZE and
 * forces the last packet when isPackageInvalid says so. start must be called first to set the
 * listener and parameters, and returnError reports to the listener only while the task is live
 * before cancelling it.
 */
package com.synenix.sdk.proguard;

import com.synenix.audio.recog.RecogListener;
import com.synenix.audio.recog.RecogParam;
import com.synenix.audio.spect.SpectResult;
import com.synenix.common.LeleLog;
import com.synenix.common.Utils;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.speech.BundleParam;

import java.util.ArrayList;
import java.util.LinkedList;

public abstract class RecogTask {

    private static final String TAG = "RecogTask";

    public static final int ERROR_NONE = 0;
    public static final int ERROR_FAILED = -1;

    /**
     * Packet size limits in bytes. They are static and shared by every task, and CloudRecogTask's
     * config may overwrite them.
     */
    protected static int MIN_1ST_PACKAGE_SIZE = 16000;
    protected static int MAX_PACKAGE_SIZE = 32000;
    protected static int MIN_PACKAGE_SIZE = 8000;

    public boolean isTermination = false;
    public RecogListener mRecogListener = null;
    protected BundleParam mBundleParam = null;
    public RecogParam mRecogParam = null;
    protected int mFeatureNumber = 0;
    /**
     * Audio chunks not yet sent; recog puts a combined buffer that is too small back here so it
     * joins the next chunk.
     */
    private LinkedList<byte[]> mAudioLinkedList = new LinkedList<byte[]>();
    private ArrayList<float[]> mFeatureArrayList = new ArrayList<float[]>();

    /**
     * True only for a non-null array that contains the whole range starting at offset with dataLen
     * bytes. Example: an array of length 10 accepts offset 4 with length 6, but not with length 7.
     */
    public boolean isValidByteArray(byte[] data, int offset, int dataLen) {
        return (data != null) && (offset >= 0) && (offset <= data.length)
                && (dataLen >= 0) && (dataLen <= data.length - offset);
    }

    protected boolean canCallBack() {
        return mRecogListener != null && !isTermination;
    }

    /**
     * canCallBack is checked before cancel, so the listener hears only the first error of a live
     * task.
     */
    public void returnError(ErrorCode code) {
        LeleLog.printNecessityLog(TAG, "returnError errorCode is:" + code);
        if (this.canCallBack()) {
            mRecogListener.onError(code);
        }
        this.cancel();
    }

    public int start(BundleParam param, RecogListener recognListener) {
        mRecogListener = recognListener;
        mRecogParam = (RecogParam) param.getSerializable("RECOG_PARAM");
        mBundleParam = param;
        isTermination = false;
        mAudioLinkedList.clear();
        mFeatureArrayList.clear();
        return ERROR_NONE;
    }

    public abstract void cancel();

    public abstract boolean isFirstPackage();

    public abstract boolean isPackageInvalid();

    public abstract boolean isTermination();

    public abstract void recogWav(byte[] wav, int offset, int audiosize,
                                  SpectResult spect, boolean isLast, long timestamp);




    /**
     * Example with the default sizes: a first packet below 16000 bytes is held, or rejected as
     * RECORD_VOICE_NOT_ENOUGH if it is the last; later packets below 8000 bytes are held unless
     * last; a 50000-byte buffer sends 32000 bytes and then recurses on the other 18000.
     */
    public synchronized void recog(byte[] wave, SpectResult spect,
                                   boolean isLast, long timestamp) {
        if (this.isTermination()) {
            return;
        }

        if (this.isPackageInvalid()) {
            isLast = true;
        }

        mAudioLinkedList.offer(wave);

        SpectResult spect2 = null;
        if (mRecogParam.isRecogWithSpect()) {
            if (spect != null && spect.isValid()) {
                mFeatureArrayList.add(spect.getFeature());
                if (mFeatureNumber == 0) {
                    mFeatureNumber = spect.getFeatureNumbers();
                }
            }
            // Features of all held chunks are joined so that the spectrum matches the combined
            // audio.
            float[] result = Utils.combineFloatArrayList(mFeatureArrayList);
            spect2 = new SpectResult();
            if (result != null && mFeatureNumber > 0) {
                spect2.setFeature(result);
                spect2.setFeatureNumbers(mFeatureNumber);
                spect2.setFrameNumbers(result.length / mFeatureNumber);
            }
        }

        wave = Utils.combineByteLinkedList(mAudioLinkedList);

        if (this.isFirstPackage()) {
            if ((wave != null) && (wave.length < MIN_1ST_PACKAGE_SIZE)) {
                if (isLast) {
                    returnError(ErrorCode.RECORD_VOICE_NOT_ENOUGH);
                    mFeatureArrayList.clear();
                    return;
                } else {
                    // Held audio keeps its features in mFeatureArrayList as well, because this
                    // return skips the clear at the end.
                    mAudioLinkedList.offer(wave);
                    return;
                }
            }
        } else if ((wave != null) && (wave.length < MIN_PACKAGE_SIZE)) {
            if (isLast) {
                this.recogWav(wave, 0, wave.length, spect2, isLast, timestamp);
                mFeatureArrayList.clear();
                return;
            } else {
                mAudioLinkedList.offer(wave);
                return;
            }
        }

        if ((wave != null) && (wave.length > MAX_PACKAGE_SIZE)) {
            byte[] next_packet = null;
            mFeatureArrayList.clear();
            int leftSpectSize = 0;
            int curSpectSize = 0;
            if (mRecogParam.isRecogWithSpect() && spect2.isValid() && mFeatureNumber > 0) {

                // Features are cut at 320 bytes of audio per frame. With 40 features per frame,
                // 32000 bytes map to 100 frames, which is 4000 floats; the remaining features go
                // with the leftover audio.
                leftSpectSize = MAX_PACKAGE_SIZE / 320 * mFeatureNumber;
                curSpectSize = leftSpectSize > spect2.getFeature().length ? spect2
                        .getFeature().length : leftSpectSize;
                leftSpectSize = spect2.getFeature().length - curSpectSize;

                SpectResult curSpect = new SpectResult();
                curSpect.setFeatureNumbers(mFeatureNumber);
                curSpect.setFrameNumbers(curSpectSize / mFeatureNumber);
                float[] curSpectFeature = new float[curSpectSize];
                System.arraycopy(spect2.getFeature(), 0, curSpectFeature, 0,
                        curSpectFeature.length);
                curSpect.setFeature(curSpectFeature);
                this.recogWav(wave, 0, MAX_PACKAGE_SIZE, curSpect, false,
                        timestamp);
            } else {
                this.recogWav(wave, 0, MAX_PACKAGE_SIZE, null, false, timestamp);

            }

            int next_size = wave.length - MAX_PACKAGE_SIZE;
            if (next_size > 0) {
                next_packet = new byte[next_size];
                System.arraycopy(wave, MAX_PACKAGE_SIZE, next_packet, 0,
                        next_packet.length);
            }
            if (leftSpectSize > 0) {
                SpectResult leftSpect = new SpectResult();
                float[] leftSpectFeature = new float[leftSpectSize];
                System.arraycopy(spect2.getFeature(), curSpectSize,
                        leftSpectFeature, 0, leftSpectFeature.length);
                leftSpect.setFeatureNumbers(mFeatureNumber);
                leftSpect.setFrameNumbers(leftSpectSize / mFeatureNumber);
                leftSpect.setFeature(leftSpectFeature);
                // The leftover audio goes back through recog with the original isLast flag, so it
                // may be held, split again or sent as the last packet.
                this.recog(next_packet, leftSpect, isLast, timestamp);
            } else {
                this.recog(next_packet, null, isLast, timestamp);
            }


        } else {

            this.recogWav(wave, 0, wave == null ? 0 : wave.length,
                    spect2, isLast, timestamp);

        }

        mFeatureArrayList.clear();
    }

}
