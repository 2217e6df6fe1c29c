/*
 * Carries one voice stream's audio chunks into recognition tasks and runs the recognition work on
 * its own audio-priority HandlerThread. appendVoice is the entry point. A first chunk starts a new
 * task: directly in normal mode, or through a start message in wakeup mode (mode_type "1"). Each
 * chunk is then queued as a message for RecogHandler. The handler processes messages one at a time
 * in queue order, so a task's chunks reach it in the order they were appended. finish cancels
 * every registered task and queues a quit that ends the thread. The task list is locked because
 * newRecogTask can run on either the caller's thread or the handler thread.
 */
package com.synenix.audio.recog;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.synenix.audio.spect.SpectResult;
import com.synenix.common.LeleLog;
import com.synenix.common.Utils;
import com.synenix.sdk.proguard.RecogTask;
import com.synenix.sdk.proguard.RecogTaskFactory;
import com.synenix.sdk.proguard.WorkerError;
import com.synenix.sdk.speech.BundleParam;

import java.util.ArrayList;

/**
 * 针对单条语音流的整个识别过程
 */
public class Recognizer {
    
    private static final String TAG = "Recognizer"; 

    /**
     * Message codes that RecogHandler dispatches on; each must stay distinct.
     */
    private static final int QUIT_MESSAGE = 1;
    private static final int RECOG_MESSAGE = 0;
    private static final int NEW_WAKEUP_TASK_MESSAGE = 2;
    private static final int WAKEUP_RECOG_MESSAGE = 3;
    /**
     * Every task that has been started, kept so finish can cancel them all; access is synchronized
     * on the list itself.
     */
    private ArrayList<RecogTask> mTastArrayList = new ArrayList<RecogTask>();    
    /**
     * The most recently created task; normal-mode chunks are only ever queued to this one.
     */
    private RecogTask mCurrentRecogTask = null;
    
    private Handler mRecogHandler = null;
    /**
     * Set by the first isLast chunk so that later last-flagged chunks for the same task are
     * dropped; newRecogTask resets it.
     */
    private boolean mIsCurrentTaskHasLastVoice = false;
    private RecogListener mRecogListener = null;
    private BundleParam mBundleParam = null;
    /**
     * Time of the stream's first chunk; it is passed to the listener and to tasks with every
     * chunk.
     */
    private long mRecordTimestamp = System.currentTimeMillis();
    /**
     * Named values for the isFirst and isLast arguments of appendVoice.
     */
    public static final boolean FIRST_TRUE = true;
    public static final boolean FIRST_FALSE = false;    
    
    public static final boolean LAST_TRUE = true;
    public static final boolean LAST_FALSE = false;
    
    /**
     * The HandlerThread started here runs until finish queues QUIT_MESSAGE.
     */
    public Recognizer(BundleParam rt, RecogListener listener) {
        mRecogListener = listener;
        mBundleParam = rt;
        HandlerThread thread = new HandlerThread(Recognizer.class.getSimpleName(), Process.THREAD_PRIORITY_AUDIO);
        thread.start();
        mRecogHandler = new RecogHandler(thread.getLooper());
    }
    
    /**
     * Payload carried in Message.obj from the enqueue methods to RecogHandler.
     */
    class RecogMessage{
        RecogTask recogTask;
        byte[] audioData;
        SpectResult spectResult;
        boolean isLastVoice;
        long timestamp;
        private RecogMessage() {
            recogTask = null;
            audioData = null;
            isLastVoice = false;
            timestamp = 0;
        }
        
    }
    
    /**
     * A missing mode_type defaults to "", which selects normal mode.
     */
    private boolean isWakeupMode(){
        return mBundleParam.getString("mode_type", "").equals("1");
    }
    
    /**
     * Returns PARAM_INVALID for data that fails the PCM check or for an empty first chunk. Returns
     * NO_TASK_IN_WORK for a later chunk when no task exists. Otherwise it returns NONE, even when
     * workVoiceData goes on to drop the chunk.
     */
    public WorkerError appendVoice(byte[] audioData, SpectResult spectResult,
            boolean isFirst, boolean isLast) {
        
        // The timestamp is reset before the listener call so that the first chunk already carries
        // the new stream time.
        if( isFirst ){
            mRecordTimestamp = System.currentTimeMillis();
        }
            
        // Called before validation, so the listener also sees chunks that are then rejected.
        mRecogListener.onVadRecording(audioData, isFirst, isLast, mRecordTimestamp);

        if(!Utils.IsValidPcm(audioData)){
            return WorkerError.PARAM_INVALID;
        }
        
        if (isFirst) {
            if (audioData == null || audioData.length == 0) {
                return WorkerError.PARAM_INVALID;
            }else if(isWakeupMode()){  
                // In wakeup mode the task is created later on the handler thread, which can refuse
                // to create it if the start message is too old.
                sendWakeupStartMessage();
            }else{
                newRecogTask();
            }
            
        }else if(noTaskInWork()){
            return WorkerError.NO_TASK_IN_WORK;
        }
        
        workVoiceData(audioData, spectResult, isLast);

        return WorkerError.NONE;
    }

    /**
     * Picks the task type from mode_type and engine_type; it only assigns mCurrentRecogTask and
     * neither starts nor registers it.
     */
    protected void createRecogTask() {
        RecogTaskFactory taskFactory = new RecogTaskFactory();
        mCurrentRecogTask = taskFactory.createTask(
                mBundleParam.getString("mode_type", ""),
                mBundleParam.getString("engine_type", ""));
    }

    /**
     * Messages queued before the quit are still handled after the tasks are cancelled, because the
     * looper processes its queue in order.
     */
    public void finish() {
        synchronized (mTastArrayList) {
            for(int i=0;i<mTastArrayList.size();i++){
                RecogTask task = mTastArrayList.get(i);
                task.cancel();
            }
            mTastArrayList.clear();
        }
        
        Message msg = new Message();
        msg.what = QUIT_MESSAGE;
        mRecogHandler.sendMessage(msg);
    }

    public boolean isCurrentTaskTermination() {        
        return mCurrentRecogTask == null || mCurrentRecogTask.isTermination();
    }
    
    private boolean noTaskInWork(){
        return mCurrentRecogTask == null;
    }
    
    /**
     * 构造新的识别任务
     */
    protected void newRecogTask() {
        createRecogTask();
        mCurrentRecogTask.start(mBundleParam, mRecogListener);
        synchronized (mTastArrayList) {
            mTastArrayList.add(mCurrentRecogTask);
        }
        mIsCurrentTaskHasLastVoice = false;
    }
      
    
    /**
     * Wakeup chunks skip the last-voice and task checks. In normal mode, chunks flagged
     * last=false, true, true are handled so that the first two are queued and the third is
     * dropped. The flag is set even if the termination check then discards that chunk.
     */
    private void workVoiceData(byte[] data, SpectResult spectResult, boolean isLast) {        
        if (isWakeupMode()) {
            sendWakeupMessage(data, spectResult, isLast);
            return;
        }
        
        if( isLast ){
            if(mIsCurrentTaskHasLastVoice == true){
                return;
            }else{
                mIsCurrentTaskHasLastVoice = true;
            }
        }
        
        if (noTaskInWork() || isCurrentTaskTermination()) {
            return;
        }
        
        sendMessage(mCurrentRecogTask, data, spectResult, isLast);
        
    }

    /**
     * The task is bound when the message is queued, so chunks already in the queue are not
     * redirected to a task created later. timestamp is left at 0 because the handler reads
     * mRecordTimestamp instead.
     */
    void sendMessage(RecogTask task, byte[] data, SpectResult spectResult,
            boolean isLast) {
        Message msg = new Message();
        msg.what = RECOG_MESSAGE;
         
        RecogMessage rm = new RecogMessage();
           
        rm.isLastVoice = isLast;
        rm.recogTask = task;

        rm.spectResult = spectResult;
        rm.audioData = data;
        msg.obj = rm;

        mRecogHandler.sendMessage(msg);

    }
    
    /**
     * No task is attached; HeyLocalTask handles the chunk, and the timestamp is captured at
     * enqueue time.
     */
    private void sendWakeupMessage(byte[] data, SpectResult spectResult,
            boolean isLast) {
        Message msg = new Message();
        msg.what = WAKEUP_RECOG_MESSAGE;
         
        RecogMessage rm = new RecogMessage();
           
        rm.isLastVoice = isLast;
        rm.timestamp = mRecordTimestamp;


        rm.spectResult = spectResult;
        rm.audioData = data;
        msg.obj = rm;

        mRecogHandler.sendMessage(msg);
        
    }
    
    /**
     * Carries the first chunk's timestamp so the handler can measure how long the start message
     * waited in the queue.
     */
    private void sendWakeupStartMessage(){
        Message msg = new Message();
        msg.what = NEW_WAKEUP_TASK_MESSAGE;
        
        RecogMessage rm = new RecogMessage();
        rm.timestamp = mRecordTimestamp;
        msg.obj = rm;
        
        mRecogHandler.sendMessage(msg);
    }
    
    final class RecogHandler extends Handler {
        /**
         * Set when a wakeup start message arrives late; wakeup chunks are discarded until the next
         * start message clears it.
         */
        private boolean abandoned = false;
        
        public RecogHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // For QUIT_MESSAGE obj is null, so rm is null, but that case never reads it.
            RecogMessage rm = (RecogMessage) msg.obj;
            switch (msg.what) {
            case WAKEUP_RECOG_MESSAGE:
                if(abandoned){
                    LeleLog.i(TAG, "abandon recogMessage");
                    return;
                }
                
                HeyLocalTask.getInstance().recog(rm.audioData, rm.spectResult, rm.isLastVoice, rm.timestamp);
                break;
            case NEW_WAKEUP_TASK_MESSAGE:
                abandoned = false;
                // Example: a start message queued at time t and handled at t+600 ms gives 600 >
                // 500, so no task is created and the stream's wakeup chunks are discarded.
                if( System.currentTimeMillis() - rm.timestamp > 500 ){
                    LeleLog.i(TAG, "abandon new taskMessage");
                    abandoned = true;
                    return;
                }
                
                newRecogTask();
                break;
            case QUIT_MESSAGE:                
                // Ends this handler's looper, which stops the thread started in the constructor.
                Looper.myLooper().quit();
                break;
                
            case RECOG_MESSAGE:
                // Uses mRecordTimestamp as it is when the message is handled, not as it was when
                // the chunk was queued.
                rm.recogTask.recog(rm.audioData,
                        rm.spectResult,
                        rm.isLastVoice,
                        mRecordTimestamp);
                
                break;
            default:
                break;
            }
        }
    }
}
