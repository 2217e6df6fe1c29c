/*
 * Holds the recognition settings that the recognition tasks read while running: whether spectra
 * come precomputed, the wakeup words that HeyLocalTask matches against, and the GBK-encoded
 * dictionary. The native recognizers also receive the whole object. Defaults are an empty marker,
 * work mode -1, speech mode "0", Scenery.DEFAULT and no dictionary or wakeup words. Instances are
 * Serializable, so every field type must be serializable too.
 */
package com.synenix.audio.recog;

import com.synenix.common.Utils;
import com.synenix.sdk.Scenery;
import com.synenix.sdk.speech.WakeupWord;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 识别参数
 *
 * @discription 用于设置识别参数
 */

public class RecogParam implements Serializable {
    private String mMarker = "";
    private int mWorkMode = -1;
    private boolean mRecogWithSpect = false;
    private String mSpeechMode = "0";

    //本地识别所需的词典
    private byte[] mIsolatedWords = null;
    private ArrayList<WakeupWord> mWakeupWordArrayList = null;
    private Scenery mScenery = Scenery.DEFAULT;


    public byte[] getIsolatedWords() {
        return mIsolatedWords;
    }

    /**
     * 获取识别标记
     */
    public String getMarker() {
        return mMarker;
    }

    public Scenery getScenery() {
        return mScenery;
    }

    /**
     * @return 语音模式
     */
    public String getSpeechMode() {
        return mSpeechMode;
    }

    /**
     * @return 唤醒词
     */
    public ArrayList<WakeupWord> getWakeupWords() {
        return mWakeupWordArrayList;
    }


    /**
     * 获取识别工作类型
     */
    public int getWorkMode() {
        return mWorkMode;
    }

    public boolean isRecogWithSpect() {
        return mRecogWithSpect;
    }

    /**
     * 设置本地识别所用的词典
     */
    public void setIsolatedWords(String isolatedWords) {
        // The argument is trimmed before GBK encoding, so it must not be null.
        mIsolatedWords = Utils.getGbkArrayFromString(isolatedWords.trim());
    }

    /**
     * 设置本地识别的候选词集合
     */
    public void setIsolatedWords(ArrayList<String> isolatedWordTexts) {
        // Each word is followed by CRLF, and the trailing one is trimmed off, so ["on","off"]
        // becomes "on\r\noff" and an empty list encodes an empty string.
        String words = "";
        for (String wordStr : isolatedWordTexts) {
            words += wordStr;
            words += "\r\n";
        }
        mIsolatedWords = Utils.getGbkArrayFromString(words.trim());
    }

    /**
     * 设置识别标记
     *
     * @param marker
     */
    public void setMarker(String marker) {
        mMarker = marker;
    }

    public void setRecogWithSpect(boolean recogWithSpect) {
        mRecogWithSpect = recogWithSpect;
    }

    public void setScenery(Scenery scenery) {
        mScenery = scenery;
    }

    public void setSpeechMode(String speechMode) {
        this.mSpeechMode = speechMode;
    }

    public void setWakeupWords(ArrayList<String> wakeupWordArrayList) {
        // Builds a new list that replaces the old one, with each string wrapped as a WAKEUP-type
        // entry whose third argument is empty.
        ArrayList<WakeupWord> wordList = new ArrayList<WakeupWord>();
        for (int i = 0; i < wakeupWordArrayList.size(); i++) {
            wordList.add(new WakeupWord(WakeupWord.WakeupWordType.WAKEUP, wakeupWordArrayList.get(i), ""));
        }
        this.mWakeupWordArrayList = wordList;
    }

    /**
     * 设置识别工作类型
     * @param workMode 识别工作类型
     */
    public void setWorkMode(int workMode) {
        mWorkMode = workMode;
    }
}
