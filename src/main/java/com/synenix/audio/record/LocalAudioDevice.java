/*
 * Replays audio files from Voice_Test/audios on external storage through the RecordDevice
 * interface, as if they were being recorded. The single instance is created by
 * initLocalAudioDevice. readNextFile loads the next file, in rotation, fully into memory. start
 * rewinds that buffer, and read hands out one buffer-full every 20 ms. When the remaining data
 * fits in one buffer, read starts an external service to close the microphone. readNextFile must
 * run before start, because initData reads the buffer that readNextFile fills.
 */
package com.synenix.audio.record;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.synenix.common.LeleLog;
import com.synenix.common.Utils;
import com.synenix.common.VoiceTestUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LocalAudioDevice implements RecordDevice{
    private static final String TAG = "LocalAudioDevice";
    public static final String VOICE_TEST_DIR = "Voice_Test";
    private static final String AUDIO_DIR = "audios";
    /**
     * Set only by initLocalAudioDevice; getInstance returns null before that call.
     */
    private static volatile LocalAudioDevice mInstatnce = null;
    private boolean cancel = false;
    private Context mContext = null;
    private static final int MinimalReadPackageSize= 640;
    private ByteArrayOutputStream mByteArrayOutputStream = null;
    private InputStream mInputStream = null;
    /**
     * The last non-zero count of unread bytes, used to detect that playback has reached its tail.
     */
    private int mRestSize = 0;
    /**
     * File names are listed once at construction; this is null if the directory does not exist.
     */
    private String[] audios = null;
    private File mAudioDir = null;
    /**
     * Advanced after each load. Example with 3 files: index values 0, 1, 2, 3 select files 0, 1,
     * 2, 0.
     */
    private int mFileIndex = 0;
    
    private LocalAudioDevice(Context context) {
        LeleLog.d(TAG, TAG+" inited !!!");
        mContext = context;
        mAudioDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+VOICE_TEST_DIR+File.separator+AUDIO_DIR);
        audios = mAudioDir.list();
    }

    public static LocalAudioDevice getInstance(){
        return mInstatnce;
    }

    /**
     * Wraps the whole loaded buffer again, so each start replays the current file from its
     * beginning.
     */
    private void initData(){
        mInputStream = new ByteArrayInputStream(mByteArrayOutputStream.toByteArray());
    }
    
    public static void initLocalAudioDevice(Context context){
        mInstatnce = new LocalAudioDevice(context);
    }
    
    /**
     * Starts a service in another package with a fixed action string.
     */
    private void stopTalk(){
        ComponentName componentService = new ComponentName("com.stv.voice", "com.stv.voice.WindowService");
        Intent intent=new Intent();
        intent.setComponent(componentService);
        intent.setAction("com.letv.closemic.with.hardware");
        mContext.startService(intent);
    }
    
    @Override
    public int getMinBufferSize() {
        return MinimalReadPackageSize;
    }

    public int getRestSize(){
        return mRestSize;
    }
    
    @Override
    public synchronized int read(byte[] buffer, int offset, int length) {
        
        int bufferReadResult = 0;
        
        if(!cancel){
            try {
                bufferReadResult = mInputStream.read(buffer);
                LeleLog.d(TAG, "read:"+mInputStream.available()+", "+buffer.length);
                // A drained stream keeps the previous value. Example with 1000 bytes left and a
                // 640-byte buffer: 640 bytes are read and 360 remain, and 360 <= 640 triggers
                // stopTalk. The next read returns 360 bytes and leaves 360 stored, so stopTalk is
                // triggered again.
                mRestSize = (mInputStream.available()==0?mRestSize:mInputStream.available());
                if(mRestSize<= buffer.length){
                    stopTalk();
                }
                // The 20 ms sleep paces playback roughly like a live source.
                Utils.SleepCatchException(20);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        LeleLog.d(TAG, "bufferReadResult:"+bufferReadResult);
        return bufferReadResult;
    }
    
    public void readNextFile(){
        InputStream inputStream = null;
        int length = 0;
        LeleLog.d(TAG, "readFile start");
        byte[] buffer = new byte[1024];
        mByteArrayOutputStream = new ByteArrayOutputStream();
        // With no files an empty stream is installed, so reads return -1 and the index does not
        // advance.
        if(audios == null || audios.length == 0){
            LeleLog.d(TAG, "no audio file in "+mAudioDir.getAbsolutePath());
            mInputStream = new ByteArrayInputStream(mByteArrayOutputStream.toByteArray());
            return;
        }
        
        String audio = audios[(mFileIndex)%audios.length];
        // Registers a test entry for this file name with the current time.
        VoiceTestUtils.getInstance().createVoiceEntity(System.currentTimeMillis(), audio);
        try {
            LeleLog.d(TAG, "readFile:"+mAudioDir.getAbsolutePath()+File.separator+audio+", index:"+mFileIndex);
            File audioFile = new File(mAudioDir.getAbsolutePath()+File.separator+audio);
            inputStream = new FileInputStream(audioFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        try {
            // If opening the file failed, inputStream is null and the buffer stays empty.
            while(inputStream != null && (length=inputStream.read(buffer))>-1){
                mByteArrayOutputStream.write(buffer,0,length);
            }
            mByteArrayOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        mInputStream = new ByteArrayInputStream(mByteArrayOutputStream.toByteArray());
        // The index advances even when the file could not be read.
        mFileIndex++;
    }
    
    @Override
    public int start(RecordParam conf) {
        initData();
        cancel = false;
        return 0;
    }

    @Override
    public void stop() {
        // Later reads return 0 without touching the stream.
        cancel = true;
        stopProcess();
    }

    @Override
    public void stopProcess() {
        if(mInputStream != null){
            
            try {
                mByteArrayOutputStream.close();
                mInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
