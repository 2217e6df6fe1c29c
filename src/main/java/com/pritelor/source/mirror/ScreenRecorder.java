/*
 * Captures the screen, and optionally the system audio mix, with hardware encoders, then either
 * muxes both into an MP4 file or streams them to a peer. run() prepares a video/avc encoder and
 * mirrors a MediaProjection virtual display onto its input surface. It can also start two audio
 * threads: one feeds AudioRecord PCM into an AAC encoder and the other drains that encoder. Video
 * is then drained either by a polling loop on this thread or through MediaCodec callbacks on a
 * HandlerThread. Drained buffers pass through processEncoderOutputInfo or processOutput to
 * encodeToVideoTrack and encodeToAudioTrack, which write to the MediaMuxer or frame the bytes for
 * the caller's video stream, a TCP audio socket or UDP datagrams. Each loop checks the shared
 * mQuit flag, and the static switches are read throughout run(), so they must be set before
 * start().
 */
package com.pritelor.source.mirror;

import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.pritelor.common.utils.LetvLog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The recorder is a Thread; run() holds the video path, and the audio work runs on the nested
 * AudioRecorderTask and AudioOutputTask threads, which share this object's codecs, sockets and
 * flags.
 */
public class ScreenRecorder extends Thread {

    /**
     * Tells processEncoderOutputInfo which encoder a dequeued index belongs to and which writer
     * gets the bytes.
     */
    private enum EncodeDataType
    {
        VIDEO,
        AUDIO
    }
    private static final int FRAME_RATE = 60;
    private static final String TAG = "ScreenRecorder";
    /**
     * A compile-time constant, so log() and the flag-logging branches in the encode methods always
     * run; note that the debug branch in encodeToAudioTrack also sends data.
     */
    private static final boolean    IsDebug           = true;
    private static final String MIME_TYPE = "video/avc";

    private static final int IFRAME_INTERVAL = 4;
    /**
     * Static, so every ScreenRecorder instance shares the projection last passed to either
     * constructor.
     */
    private static MediaProjection mMediaProjection = null;
    /**
     * Video stream supplied by the caller through the second constructor; writeStreamData frames
     * each encoded video buffer onto it.
     */
    private volatile DataOutputStream mos  = null;
    /**
     * UDP socket created in initSock and used by sendPacket; it has no fixed peer, as each
     * datagram carries the address.
     */
    private volatile DatagramSocket   mSock = null;
    private volatile OutputStream out  = null;
    /**
     * Audio TCP stream wrapping the peer socket's output; it is null until initSock succeeds and
     * again after stopAudioRecording.
     */
    public volatile DataOutputStream dos  = null;
    private volatile String mPeerHost = null;
    private volatile Socket  mPeerSock = null;
    /**
     * TCP port used by startAudioRecording when run() connects; the UDP port is read at every
     * sendPacket call, so a change to it takes effect on the next datagram.
     */
    private  int      mPeerTcpPort =  8900;
    private  int      mPeerUdpPort =  8901;

    private MediaCodec mEncoder = null;
    private Surface mSurface = null;
    private MediaMuxer mMuxer = null;
    /**
     * Set once mMuxer.start() has run; writeSampleData is allowed only after that, and
     * resetOutputFormat refuses to add tracks once it is true.
     */
    private boolean mMuxerStarted = false;
    /**
     * Track indexes stay -1 until the matching INFO_OUTPUT_FORMAT_CHANGED adds the track to the
     * muxer.
     */
    private int mVideoTrackIndex = -1;
    private VirtualDisplay mVirtualDisplay = null;

    private MediaCodec      mAudioEncoder      = null;
    private MediaFormat     mAudioFormat       = null;
    private String AUDIO_MIME_TYPE = "audio/mp4a-latm";
    private int             SAMPLE_RATE        = 44100;
    private int mAudioTrackIndex = -1;
    /**
     * The muxer is started only when both flags are true, so file mode needs both an audio and a
     * video track to be added.
     */
    private boolean mVideoFormatChanged = false;
    private boolean mAudioFormatChanged = false;

    /**
     * Set by stopAudioRecording; if the recorder loop is still running, its next queued PCM buffer
     * carries the end-of-stream flag.
     */
    private boolean eosReceived = false;
    private AudioRecorderTask mAudioRecordTsk = null;
    private AudioOutputTask   mAudioOutputTsk = null;
    private AudioManager      mAm   = null;

    private int mWidth;
    private int mHeight;
    private int mBitRate;
    private int mDpi;
    private String mDstPath;

    /**
     * True after the mute flag has been sent; while it stays true and music is still inactive,
     * audio frames are dropped instead of sent.
     */
    private boolean         mMusicMute = false;
    /**
     * Keeps the mute check off until one audio frame has gone out, so the peer receives at least
     * one frame; stopAudioRecording resets it.
     */
    private boolean         IsAudioFirstFrame = true;


    //////////////////////////////////////////////////////////////////////////////////
    private  volatile AudioRecord mAR = null;
    /**
     * Shared stop signal for the video loop, the async sleep loop and both audio threads; once set
     * it is not cleared by this class, so an instance cannot be restarted.
     */
    private AtomicBoolean mQuit = new AtomicBoolean(false);
    /**
     * These switches are static and shared by all instances; IsSaveToFile picks the muxer path
     * over the network path in both encode methods.
     */
    public   static   boolean IsSaveToFile = false;
    public   static   boolean IsSendAudio  = false;
    public   static   boolean IsSyncMode   = true;
    /**
     * Affects audio only; video always goes through writeStreamData on mos.
     */
    public   static   boolean IsUDPMode    = true;   //  true:UDP  false:TCP
    /**
     * Set by AudioRecorderTask from getMinBufferSize and read by feedInputData as the read length
     * on another thread, hence volatile.
     */
    private volatile int mBufferSize = 0;
    /**
     * Holds the timestamp of the previous video frame sent, only to log the gap between frames.
     */
    private long   lastTs  = 0;


    ////////////////////////////////////////////////////////////////////////
    public ScreenRecorder(int width, int height, int bitrate, int dpi,
                          MediaProjection mp, String dstPath) {
        // File-recording constructor: no output stream, peer or AudioManager is kept, so it fits
        // IsSaveToFile mode with audio off, since encodeToAudioTrack's network path calls mAm.
        super(TAG);
        mWidth = width;
        mHeight = height;
        mBitRate = bitrate;
        mDpi = dpi;
        mMediaProjection = mp;
        mDstPath = dstPath;
    }


    ////////////////////////////////////////////////////////////////////////
    public  ScreenRecorder(int width, int height, int bitrate, int dpi,
                          MediaProjection mp, DataOutputStream out, String peerHost, AudioManager am)
    {
        // Streaming constructor: video goes to the given stream, audio to peerHost, and the
        // AudioManager is queried for music activity.
        super(TAG);
        mWidth = width;
        mHeight = height;
        mBitRate = bitrate;
        mDpi = dpi;
        mMediaProjection = mp;
        mos = out;
        mPeerHost = peerHost;
        mAm = am;

        // These checks only log and skip the parameter log; the object is still built with the
        // null values, and run() reacts later to a null projection.
        if (mMediaProjection == null) {
            logE("wq->[ScreenRecorder] Error: MediaProjection is null !!");
            return;
        }
        if (mAm == null) {
            logE("wq->[ScreenRecorder] Error: mAm is null !!");
            return;
        }
        if (mos == null) {
            logE("wq->[ScreenRecorder] Error: mos is null !!");
            return;
        }
        log("w=" + mWidth + ", h=" + height + ", bitrate=" + mBitRate
            + ", dpi=" + mDpi + ", peerHost=" + mPeerHost);
        return;
    }


    ////////////////////////////////////////////////////////////////////////
    private void   prepareVideoEncoder() throws  Exception
    {
        // Builds an H.264 surface-input encoder at 60 fps with the caller's size and bitrate; the
        // input surface it creates becomes the target of the virtual display in run().
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);               //  Frames per Second
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);    //  4 second
        format.setInteger(MediaFormat.KEY_CAPTURE_RATE,  FRAME_RATE);
        log("wq->[prepareVideoEncoder] create video format: " + format);


        try
        {
            mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
            // In async mode the callback must be set before configure(), and it is delivered on
            // mCaptureHandler, so initCaptureLooper must have run first, as run() ensures.
            if (IsSyncMode == false) {
                mEncoder.setCallback(mCallBack, mCaptureHandler);
            }
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // createInputSurface is only legal between configure() and start(), which is why this
            // order is fixed.
            mSurface = mEncoder.createInputSurface();
            log("wq->[prepareVideoEncoder] create input surface: " + mSurface);
            mEncoder.start();
        } catch (Exception e) {
            logE("wq->[prepareVideoEncoder] Error: create Video Encoder Failed! ");
            // Rethrowing makes run() log, release everything and return before any virtual display
            // is created.
            throw new Exception(e);
        }
    }


    ////////////////////////////////////////////////////////////////////////
    private void   prepareAudioEncoder() {
        // AAC-LC, 44100 Hz, mono, 128 kbps; the sample rate and channel count match what
        // AudioRecorderTask captures (mSR 44100, CHANNEL_IN_MONO).
        mAudioFormat = new MediaFormat();
        mAudioFormat.setString(MediaFormat.KEY_MIME, AUDIO_MIME_TYPE);
        mAudioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        mAudioFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, SAMPLE_RATE);
        mAudioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        mAudioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        // Sets the per-buffer input size the encoder is asked for; AudioRecorderTask writes a
        // whole capture buffer into one input buffer.
        mAudioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);

        try {
            mAudioEncoder = MediaCodec.createEncoderByType(AUDIO_MIME_TYPE);
            mAudioEncoder.configure(mAudioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mAudioEncoder.start();
        } catch (IOException e) {
            logE("wq->[prepareAudioEncoder] Error: create Audio Encoder Failed! ");
            e.printStackTrace();
        }
    }


    ////////////////////////////////////////////////////////////////////////
    private void  recordVirtualDisplay() {
        // Synchronous video drain on the recorder thread; each pass handles one dequeue result and
        // then checks whether the muxer can start.
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int index = -1;

        while (!mQuit.get()) {
            // A 10 ms timeout returns INFO_TRY_AGAIN_LATER when no frame is ready, so mQuit is
            // rechecked even while the screen is static.
            index = mEncoder.dequeueOutputBuffer(bufferInfo, 10000);
            processEncoderOutputInfo(index, EncodeDataType.VIDEO, bufferInfo);
            // start muxer
            if (IsSaveToFile && mVideoFormatChanged && mAudioFormatChanged) {
                if (!mMuxerStarted) {
                    mMuxer.start();
                    mMuxerStarted = true;
                    logI("wq->[recordVirtualDisplay] started media muxer, videoIndex=" +
                            mVideoTrackIndex + ", audioIndex=" + mAudioTrackIndex + ", @@@");
                }
                else {
                    logE("wq->[recordVirtualDisplay] Error: MediaMuxer had already been started!!");
                }
                // Clearing both flags makes the start block run once per pair of format changes
                // rather than on every later pass.
                mVideoFormatChanged = false;
                mAudioFormatChanged = false;
            }
        }
        log("wq->[recordVirtualDisplay] Exit & Clear! .......");

    }

    ////////////////////////////////////////////////////////////////////////
    private void resetOutputFormat() {
        // must not happen after the muxer has been started
        if (mMuxerStarted) {
            // A track can only be added before MediaMuxer.start(), so a late format change is
            // turned into an exception.
            throw new IllegalStateException("output format already changed!");
        }
        MediaFormat newFormat = mEncoder.getOutputFormat();

        logI("wq->[resetOutputFormat] Video output format changed.\n=>new Video format: " + newFormat.toString());
        // addTrack returns the index that encodeToVideoTrack later passes to writeSampleData.
        mVideoTrackIndex = mMuxer.addTrack(newFormat);
        mVideoFormatChanged = true;
    }

    /**
     * Called from AudioOutputTask's thread when the AAC encoder reports its output format; it sets
     * the second flag that recordVirtualDisplay waits for.
     */
    private void resetAudioOutputFormat() {
        MediaFormat newFormat = mAudioEncoder.getOutputFormat();

        logI("wq->[resetOutputFormat] Audio format changed=>new Audio format: " + newFormat.toString());
        mAudioTrackIndex = mMuxer.addTrack(newFormat);
        mAudioFormatChanged = true;
    }

    //////////////////////////////////////////////////////////////////////////
    private void   processEncoderOutputInfo(int index, EncodeDataType type,
                                            MediaCodec.BufferInfo bufferInfo)
    {
        MediaCodec encoder = null;
        ByteBuffer byteBuf = null;
        // Wall-clock milliseconds from the monotonic nanoTime clock; video frames are sent with
        // this value rather than their codec pts.
        long nowTs = System.nanoTime() / 1000000L;
        long ptsTs = 0L;

        switch (index)
        {
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                // no output available yet
                break;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                if(IsSaveToFile) {
                    if(type == EncodeDataType.VIDEO) {
                        resetOutputFormat();
                        log("wq->[processEncoderOutputInfo] Reset Video OutputFormat...");
                    }
                    else if (type == EncodeDataType.AUDIO) {
                        resetAudioOutputFormat();
                        log("wq->[processEncoderOutputInfo] Reset Audio OutputFormat...");
                    }
                }
                break;
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                // not expected for an encoder
                break;
            default:
                // Any other negative info code is ignored, with no buffer to release.
                if(index < 0)
                {
                    break;
                }

                // Before the muxer starts, encoded buffers are handed back to the codec and
                // dropped, since writeSampleData cannot take them yet.
                if(IsSaveToFile && !mMuxerStarted){
                    logW("wq->[processEncoderOutputInfo] Warning: MediaMuxer dose not call addTrack");
                    (type == EncodeDataType.VIDEO ? mEncoder : mAudioEncoder).releaseOutputBuffer(index, false);
                    break;
                }
                // Save Video and Audio to File or Send to Udp/TCP Server
                if(type == EncodeDataType.VIDEO)
                {
                    // process pts
                    ptsTs = bufferInfo.presentationTimeUs / 1000L;
                    // encoder is recorded so the shared release call below returns the buffer to
                    // the right codec.
                    encoder = mEncoder;
                    byteBuf = mEncoder.getOutputBuffer(index);
                    // For example, a frame encoded when nanoTime is 12,000,000,000 ns is sent with
                    // ts 12000 ms, whatever its presentationTimeUs.
                    encodeToVideoTrack(byteBuf, bufferInfo, nowTs);
                    log("wq->[processEncoderOutputInfo] Video: Idx=" + index + ", pts-ts=" + (ptsTs - nowTs));
                }
                else if(type == EncodeDataType.AUDIO)
                {
                    encoder = mAudioEncoder;
                    // pts in microseconds becomes milliseconds: 5,000,000 us gives 5000 ms. Audio
                    // pts comes from nanoTime/1000 in AudioRecorderTask, so it shares the video
                    // clock.
                    ptsTs = bufferInfo.presentationTimeUs / 1000L;
                    // With audio sending off, the buffer is not read but is still released below.
                    if(IsSendAudio) {
                        byteBuf = mAudioEncoder.getOutputBuffer(index);
                        encodeToAudioTrack(byteBuf, bufferInfo, ptsTs);
                    }
                }
                else
                {
                    break;
                }

                // Each dequeued output index must be handed back, or the codec runs out of output
                // buffers and stops producing.
                encoder.releaseOutputBuffer(index, false);
                break;
        }
    }


    ////////////////////////////////////////////////////////////////////////
    private void processOutput(MediaCodec encoder, int index,
                                      MediaCodec.BufferInfo bufferInfo)
    {


            try {
                ByteBuffer byteBuf = encoder.getOutputBuffer(index);

                long nowTs = System.nanoTime() / 1000000L;
                long ptsTs = bufferInfo.presentationTimeUs / 1000L;

                // Until both tracks exist, output is released unwritten, as in the sync path.
                if (IsSaveToFile && !mMuxerStarted) {
                    if (mVideoFormatChanged && mAudioFormatChanged) {
                        mMuxer.start();
                        mMuxerStarted = true;
                        logI("wq->[processOutput] started media muxer, videoIndex=" +
                                mVideoTrackIndex + ", audioIndex=" + mAudioTrackIndex);
                    } else {
                        encoder.releaseOutputBuffer(index, false);
                        return;
                    }
                }

                if (encoder == mEncoder) {
                    encodeToVideoTrack(byteBuf, bufferInfo, nowTs);
                    log("wq->[processOutput] Video: Idx=" + index + ", pts-ts=" + (ptsTs - nowTs));
                } else if (IsSendAudio && encoder == mAudioEncoder) {
                    encodeToAudioTrack(byteBuf, bufferInfo, ptsTs);
                }

                encoder.releaseOutputBuffer(index, false);
            } catch (Exception e) {
                logE("wq->[processOutput] Error: Exception Occurs!");
                e.printStackTrace();
            }
    }


    //////////////////////////////////////////////////////////////////////////
    private void   encodeToVideoTrack(ByteBuffer byteBuffer,
                                      MediaCodec.BufferInfo bufferInfo, long ts) {

        // Logs codec-config and key-frame buffers; these are written or sent like any other frame.
        if (IsDebug) {
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                log("wq->[encodeToVideoTrack] BUFFER_FLAG_CODEC_CONFIG, size=" + bufferInfo.size);
            } else if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                log("wq->[encodeToVideoTrack] BUFFER_FLAG_KEY_FRAME, size=" + bufferInfo.size);
            }
        }

        // Empty buffers, such as a bare end-of-stream marker, are skipped here; the caller still
        // releases the index.
        if (bufferInfo.size == 0 || byteBuffer == null) {
            return;
        }

        // check frame
        byteBuffer.position(bufferInfo.offset);
        // Narrows the buffer to the valid bytes: offset 0 and size 1500 gives position 0 and limit
        // 1500, so remaining() is 1500.
        byteBuffer.limit(bufferInfo.offset + bufferInfo.size);

        if(IsSaveToFile) {
            // The muxer reads offset, size, pts and flags from bufferInfo itself.
            mMuxer.writeSampleData(mVideoTrackIndex, byteBuffer, bufferInfo);
            log("[encodeToVideoTrack] Write " + bufferInfo.size + " bytes to Muxer, trackIdx=" + mVideoTrackIndex);
        }
        else
        {
            int    dlen = 0;
            // The encoded bytes are copied out because the codec reuses the ByteBuffer once the
            // index is released.
            byte[]  ba = new byte[bufferInfo.size];
            dlen = byteBuffer.remaining();

            // writeStreamData adds a 13-byte header (type, 8-byte ts, 4-byte length), so a
            // 1500-byte frame is 1513 bytes on the stream.
            byteBuffer.get(ba, 0, ba.length);

            // stream type 2: video
            if(writeStreamData(2, ba, dlen, ts) != 0)
            {
                logE("wq->[encodeToVideoTrack] WriteStreamData Failed! dlen=" + dlen);
            } else {
                log("wq->[encodeToVideoTrack] send Video data size=" + dlen + ", ts=" + ts + ", deltaTs=" + (ts - lastTs));
                // Only successful sends move lastTs, so the logged delta spans any failed frames.
                lastTs = ts;
            }
        }
    }


    //////////////////////////////////////////////////////////////////////////
    private void   encodeToAudioTrack(ByteBuffer byteBuffer,
                                     MediaCodec.BufferInfo bufferInfo,
                                      long ts)
    {
        byte[]        ba  = null;
        // Codec-config bytes are sent over TCP as type 3 whether or not UDP mode is on; the result
        // is -1 when no TCP stream exists.
        if (IsDebug) {
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                // Send the codec config data to the peer (stream type 3)
                ba = new byte[bufferInfo.size];
                // get() moves the position past the config bytes; the position is reset below, so
                // the same bytes also go through the normal send path.
                byteBuffer.get(ba, 0, ba.length);
                int res = writeAudioData(3, ba, ba.length, ts);
                if(res < 0) {
                    logE("wq->[encodeToAudioTrack] Error: send Audio config data by TCP Failed!!");
                }
                else {
                    log("wq->[encodeToAudioTrack] send Audio config data success, size=" + ba.length + ", ts=" + ts);
                }
            }
        }

        // A null buffer or zero size sends nothing, and neither the mute nor the first-frame state
        // changes.
        if (byteBuffer != null && bufferInfo.size != 0) {

            if (IsDebug) {
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    log("wq->[encodeToAudioTrack] BUFFER_FLAG_CODEC_CONFIG Info. size="
                            + bufferInfo.size);
                }
            }

            // Resets the window to the valid bytes, undoing any position change from the config
            // send above.
            byteBuffer.position(bufferInfo.offset);
            byteBuffer.limit(bufferInfo.offset + bufferInfo.size);

            if (IsSaveToFile) {
                mMuxer.writeSampleData(mAudioTrackIndex, byteBuffer, bufferInfo);
                logI("wq->[encodeToAudioTrack] Write " + bufferInfo.size +
                        " bytes to Muxer, trackIdx=" + mAudioTrackIndex);
            } else {
                // Music state is checked on every frame once the first frame has gone out:
                // inactive music sends the mute flag once and then drops frames until music
                // resumes.
                if (mAm.isMusicActive() == false && IsAudioFirstFrame == false) {
                    if(mMusicMute == true)
                    {
                        return;
                    }

                    // Music is not Active, Send Audio MuteFlag
                    ba = new byte[]{0x12, 0x61};
                    // In UDP mode the flag is sent without checking the result, and the current
                    // frame is dropped.
                    if(IsUDPMode)
                    {
                        log("wq->[encodeToAudioTrack] sending Audio Music Mute Flag");
                        sendPacket(ba, 2);
                        mMusicMute = true;
                        return;
                    }
                    else if(writeAudioData(4, ba, ba.length, 0) < 0)
                    {
                        // the audio data is still sent below
                        logE("wq->[encodeToAudioTrack] Error: send Audio Music Mute Flag Failed!");
                    }
                    else
                    {
                        // After a successful TCP flag write the current frame is dropped; after a
                        // failed one the frame is still sent below and mMusicMute stays false, so
                        // the flag is retried on the next frame.
                        log("wq->[encodeToAudioTrack] send Audio Music Mute Flag Success.");
                        mMusicMute = true;
                        return;
                    }
                } else if(mMusicMute == true) {
                    // music is active again, send the Active Flag
                    mMusicMute = false;

                    // Resuming music sends the active flag once, then falls through so the current
                    // frame is also sent.
                    ba = new byte[]{0x12, 0x62};
                    if(IsUDPMode)
                    {
                        log("wq->[encodeToAudioTrack] sending Audio Music Active Flag");
                        sendPacket(ba, 2);
                    }
                    else if( writeAudioData(4, ba, ba.length, 0) < 0) {
                        logE("wq->[encodeToAudioTrack] Error: send Audio Music Active Flag Failed!");
                    } else {
                        log("wq->[encodeToAudioTrack] send Audio Music Active Flag Success.");
                    }
                }


                byte[] data = null;
                if(IsUDPMode)
                {
                    // 12 byte header: magic (2), pts (8), size (2)
                    data = new byte[bufferInfo.size + 12];
                    // The AAC payload is copied after a 12-byte header; get() reads exactly size
                    // bytes from the window set above.
                    byteBuffer.get(data, 12, data.length - 12);
                    // Header: two marker bytes, the pts as 8 big-endian bytes, then a 2-byte size.
                    // For ts 5000 ms, bytes 2 to 7 are 0 and bytes 8 and 9 are 0x13 and 0x88.
                    data[0] = 0x12;
                    data[1] = 0x34;

                    // Audio PTS
                    data[2] =  (byte) (ts >> 56 & 0xff);
                    data[3] =  (byte) (ts >> 48 & 0xff);
                    data[4] =  (byte) (ts >> 40 & 0xff);
                    data[5] =  (byte) (ts >> 32 & 0xff);
                    data[6] =  (byte) (ts >> 24 & 0xff);
                    data[7] =  (byte) (ts >> 16 & 0xff);
                    data[8] =  (byte) (ts >> 8  & 0xff);
                    data[9] =  (byte) (ts       & 0xff);
                    // Audio Data Size
                    data[10] = (byte)  (bufferInfo.size >> 8 & 0xff);
                    // Only the low 16 bits of the size fit: a size of 371 gives 0x01 and 0x73, and
                    // a size above 65535 would wrap.
                    data[11] = (byte)  (bufferInfo.size & 0xff);

                    log("wq->[encodeToAudioTrack] send Audio data size=" + data.length);
                    sendPacket(data, data.length);
                    // In UDP mode the first frame counts as sent even if sendPacket failed, since
                    // sendPacket reports nothing.
                    if(IsAudioFirstFrame == true)
                    {
                        IsAudioFirstFrame = false;
                    }
                }
                else
                {
                    // In TCP mode the payload goes out as a type 3 record, with writeAudioData
                    // adding type, pts and length.
                    data = new byte[bufferInfo.size];
                    byteBuffer.get(data, 0, data.length);

                    // Only a successful write clears IsAudioFirstFrame, so the mute check stays
                    // off until one frame has reached the peer.
                    if(writeAudioData(3, data, data.length, ts) < 0) {
                        logE("wq->[encodeToAudioTrack] Error: send Audio data by TCP Failed!");
                    }
                    else {
                        if (IsAudioFirstFrame == true) {
                            IsAudioFirstFrame = false;
                        }
                        log("wq->[encodeToAudioTrack] send Audio data size=" + data.length + ", ts=" + ts);
                    }
                }
            }
        }
    }


    //////////////////////////////////////////////////////////////////////////
    public final synchronized void   release() {
        // Synchronized, so a release() from run() and one from another thread do not interleave; a
        // second call finds most fields null and skips them.
        logI("wq->Begin to Release ScreenRecorder...");
        stopAudioRecording();
        try {
            // stopAudioRecording has already set mQuit; the 100 ms pause gives the loops time to
            // leave their codec calls before the encoders are stopped.
            sleep(100);
        } catch (Exception e) {
        }
        // The virtual display draws into the encoder's input surface, so it is released before the
        // encoder.
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }

        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }

        if (mAudioEncoder != null) {
            mAudioEncoder.stop();
            mAudioEncoder.release();
            mAudioEncoder = null;
        }

        // The muxer is released only if it was started and only in file mode.
        if (IsSaveToFile) {
            if (mMuxer != null) {
                if (mMuxerStarted) {
                    mMuxer.release();
                    mMuxer = null;
                    mMuxerStarted = false;
                }
            }
        }
        logI("wq->ScreenRecorder Release End.");
    }


    //////////////////////////////////////////////////////////////////////////
    /**
     *    AudioRecord Task
     */
    class   AudioRecorderTask extends Thread
    {
        /**
         * Capture settings: remote submix source, 44100 Hz, mono, 16-bit PCM, matching
         * prepareAudioEncoder's format.
         */
        int ret = 0;
        /**
         * REMOTE_SUBMIX records the mix the device is playing instead of the microphone.
         */
        int mAS = MediaRecorder.AudioSource.REMOTE_SUBMIX;
        int mSR = 44100;
        int mAC = AudioFormat.CHANNEL_IN_MONO;
        int mAF = AudioFormat.ENCODING_PCM_16BIT;
        long curAudioPts = 0;
        ByteBuffer  inBuffer = null;
        @Override
        public void run() {
            // The capture buffer uses the minimum size AudioRecord reports for these settings, and
            // the same value sizes audioData below.
            mBufferSize = AudioRecord.getMinBufferSize(mSR, mAC, mAF);

            try {
                // Any failure creating or starting the recorder ends this thread, and audio then
                // produces nothing.
                mAR = new AudioRecord(mAS, mSR, mAC, mAF, mBufferSize);
                if(mAR != null) {
                    mAR.startRecording();
                }
            }
            catch (Exception e)
            {
                logE("wq->[AudioRecorderTask] Error: create AudioRecorder Exception!! ");
                e.printStackTrace();
                return;
            }

            byte[] audioData = new byte[mBufferSize];
            try {
                while (!mQuit.get()) {
                    // A blocking read of up to one buffer; only the two listed error codes are
                    // retried, after a 10 ms pause so the loop does not spin.
                    ret = mAR.read(audioData, 0, audioData.length);
                    if(ret == AudioRecord.ERROR_INVALID_OPERATION ||
                            ret == AudioRecord.ERROR_BAD_VALUE)
                    {
                        logE("wq->[AudioRecorderTask] Error: Read Failed! ");
                        Thread.sleep(10);
                        continue;
                    }

                    // pts in microseconds from nanoTime, the same clock processEncoderOutputInfo
                    // uses for video's wall time.
                    curAudioPts = System.nanoTime() / 1000L;
                    if(mAR != null) {
                        // Waits without a timeout for a free encoder input buffer, so this thread
                        // checks mQuit only once one is free.
                        int index = mAudioEncoder.dequeueInputBuffer(-1);
                        if (index >= 0) {
                            inBuffer = mAudioEncoder.getInputBuffer(index);
                            inBuffer.clear();
                            // The whole audioData array is copied and queued at its full length
                            // regardless of how many bytes read() returned.
                            inBuffer.put(audioData);

                            // Queued with END_OF_STREAM after stopAudioRecording sets eosReceived,
                            // so the encoder can flush its last output.
                            if(eosReceived) {
                                log("wq->[AudioRecorderTask] Audio Recorder Stopped.");
                                mAudioEncoder.queueInputBuffer(index, 0, audioData.length, curAudioPts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            }
                            else {
                                mAudioEncoder.queueInputBuffer(index, 0, audioData.length, curAudioPts, 0);
                            }
                        }
                    }
                }
            } catch (InterruptedException e) {
                logI("wq->[AudioRecorderTask] Thread Interrupted!");
            } catch (Throwable t) {
                logE("wq->[AudioRecorderTask] Error: AudioRecord Exception!");
                t.printStackTrace();
            }

            log("wq->[AudioRecorderTask] Exit & Clear! .......");

            // Runs after the loop ends or any Throwable stops it, so the recorder is stopped and
            // released on both paths.
            if(mAR != null) {
                logE("wq->[AudioRecorderTask] Stopping AudioRecorder...");
                mAR.setRecordPositionUpdateListener(null);
                mAR.stop();
                mAR.release();
                mAR = null;
            }
        }
    }



    /////////////////////////////////////////////////////////////////////
    class AudioOutputTask extends Thread
    {
        /**
         * Drains the AAC encoder on its own thread and sends each result through
         * processEncoderOutputInfo as AUDIO.
         */
        int index = -1;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        @Override
        public void run() {

            try {
                while (!mQuit.get()) {
                    // A -1 timeout blocks until the encoder returns output or an info code, so
                    // mQuit is rechecked only after each dequeue returns.
                    index = mAudioEncoder.dequeueOutputBuffer(info, -1);
                    processEncoderOutputInfo(index, EncodeDataType.AUDIO, info);
                }
            }
            catch (Exception e)
            {
                // Thread.interrupted() also clears the interrupt flag; either way the thread then
                // logs its exit and ends.
                if(Thread.interrupted())
                {
                    logI("wq->[AudioOutputTask] Thread is interrupted!");
                }
                else {
                    logE("wq->[AudioOutputTask] Error: Exception Occurs!");
                    e.printStackTrace();
                }
            }
            log("wq->[AudioOutputTask] Exit & Clear! .......");
        }
    }


    /////////////////////////////////////////////////////////////////////
    public final  void   quit()
    {
        // Only sets the flag; run()'s finally block then calls release() once the video loop sees
        // it.
        mQuit.set(true);
    }


    ////////////////////////////////////////////////////////////////////////
    private void feedInputData(MediaCodec encoder, int index) {
        // Async-mode audio input: a non-blocking read of up to mBufferSize bytes straight into the
        // codec's input buffer.
        int        ret  = 0;
        ByteBuffer buff = null;

        buff = encoder.getInputBuffer(index);
        ret = mAR.read(buff, mBufferSize, AudioRecord.READ_NON_BLOCKING);
        // With no data read, nothing is queued for this index, so the codec does not get it back
        // from this call.
        if(ret <= 0) {
            logI("wq->[feedInputData] read audio data failed! ret=" + ret);
            return;
        }
        // The queued length is the byte count read, and the pts is the current time in
        // microseconds.
        encoder.queueInputBuffer(index, 0, ret,
                System.nanoTime() / 1000, 0);
        logI("wq->[feedInputData] read " + ret + " bytes.");
    }


    ////////////////////////////////////////////////////////////////////////
    private void sendPacket(byte[] data, int len)
    {
        // Builds one datagram per call to mPeerHost at the current UDP port, resolving the host
        // name each time; failures are logged and the method returns without reporting them.
        DatagramPacket pack = null;
        try
        {
            if(mPeerHost == null) {
                log("wq->[sendPacket] mPeerHost==null");
                return;
            }
            pack = new DatagramPacket(data, len, InetAddress.getByName(mPeerHost), mPeerUdpPort);
            log("wq->[sendPacket] Packet.len=" + pack.getLength()
                    + ", Target: "
                    + pack.getAddress().toString().replace("/","")
                    + ":" + pack.getPort());
        }
        catch (Exception e)
        {
            logE("wq->[sendPacket] Error: create DatagramPacket Exception!");
            e.printStackTrace();
            return;
        }

        try
        {
            // mSock is the unconnected socket from initSock; if it has been closed or is null,
            // send fails and is logged here.
            mSock.send(pack);
        }
        catch (Exception e)
        {
            logE("wq->[sendPacket] Error: send Failed! ErrCode:");
            log("---------------------------------------------------------------------");
            e.printStackTrace();
            log("---------------------------------------------------------------------");
        }
    }


    ////////////////////////////////////////////////////////////////////////
    private void initCaptureLooper() {
        // Creates a HandlerThread once and binds mCaptureHandler to its looper, so async codec
        // callbacks run on that thread; a second call keeps the existing one.
        try {
            if (mHandlerThread == null) {
                mHandlerThread = new HandlerThread("CAPTURE_SCREEN");
                mHandlerThread.start();
                mCaptureHandler = new Handler(mHandlerThread.getLooper());
            }
            else {
                log("wq->[initCaptureLooper] mHandlerThread already running! return!");
            }

            log("wq->[initCaptureLooper] Success.");
        } catch (Exception e) {
            logE("wq->[initCaptureLooper] Error: Exception!");
            e.printStackTrace();
        }
    }



    /**
     * Returns 0 when both sockets and dos are ready, -1 if the UDP socket cannot be made, and -2
     * if the TCP connection or its stream fails; startAudioRecording treats -2 as non-fatal.
     */
    private  int     initSock(String host, int port)
    {
           // init Socket
        try
        {
            mSock = new DatagramSocket();
        }
        catch(Exception e)
        {
            logE("wq->[initSock] Error: Create mSock Failed!");
            e.printStackTrace();
            return  -1;
        }

        try
        {
            mPeerSock = new Socket();
            // Connect gives up after 5000 ms; host and port here are the TCP peer, while UDP uses
            // mPeerHost and mPeerUdpPort at send time.
            mPeerSock.connect(new InetSocketAddress(host, port), 5000);

            // set socket connection status
            mPeerSock.setTcpNoDelay(true);
            // TCP_NODELAY sends small records at once instead of batching them, a read timeout of
            // 0 means reads never time out, and keep-alive probes an idle link.
            mPeerSock.setSoTimeout(0);
            mPeerSock.setKeepAlive(true);
            if (mPeerSock != null) {
                logI("wq->[initSock] connect peer[" + mPeerHost + "] success!");
            }
            else {
                logE("wq->[initSock] Error: connect peer[" + mPeerHost + "] Failed!");
                return (-2);
            }

        }
        catch (Exception e)
        {
            logE("wq->[initSock] Error: Exception Occurs:");
            log("---------------------------------------------------------------------");
            e.printStackTrace();
            log("---------------------------------------------------------------------");
            return  -2;
        }


        // Get I/O
        try {
            // dos wraps the socket stream; writeAudioData checks dos for null to tell whether TCP
            // audio is available.
            out = mPeerSock.getOutputStream();
            dos = new DataOutputStream(out);
            return 0;
        }
        catch (Exception e)
        {
            logE("wq->[initSock] crteate DataOutputStream Failed!");
            e.printStackTrace();
            return  -2;
        }
    }


    ////////////////////////////////////////////////////////////////////////
    private int    writeAudioData(int type, byte[] data, int len, long ts) {
        // Returns 0 on success or for an unknown type (nothing written), and -1 when dos is null
        // or a write throws; the length field comes from data.length.
        try
        {
            if(dos != null) {
                switch (type) {
                    // Type 3 record, big-endian: 1 type byte, 8-byte pts, 4-byte length, then the
                    // payload, so a 371-byte frame takes 384 bytes.
                    case 3:     // audio data / audio config
                        dos.writeByte(type);    // Type
                        dos.writeLong(ts);      // pts
                        dos.writeInt(data.length); // Data Length
                        dos.write(data, 0, data.length);
                        dos.flush();
                        break;
                    // Type 4 record: the type byte followed straight by the flag bytes, with no
                    // pts or length.
                    case 4:     // music mute / active flag
                        dos.writeByte(type);
                        dos.write(data, 0, data.length);
                        dos.flush();
                        break;
                    default:
                        break;
                }
            }
            else
            {
                logE("wq->[writeAudioData] Error: outputStream is null ! return!");
                return -1;
            }
        }
        catch (Exception e)
        {
            logE("wq->[writeAudioData] Error: send Audio data failed! :(  =>Close.");
            e.printStackTrace();
            return -1;
        }

        return 0;
    }


    ////////////////////////////////////////////////////////////////////////
    private int    writeStreamData(int type, byte[] data, int len, long ts)
    {
        // Writes one big-endian video record to mos: type byte, 8-byte ts, 4-byte length, then len
        // payload bytes; returns -1 if mos is null or a write throws.
        try
        {
            if(mos != null) {
                mos.writeByte(type);    // Type
                mos.writeLong(ts);      // pts
                mos.writeInt(len); // Data Length
                // flush() pushes each frame out at once instead of leaving it in the stream's
                // buffer.
                mos.write(data, 0, len);  // data
                mos.flush();
            }
            else
            {
                logE("wq->[writeStreamData] Error: outputStream is null ! return!");
                return -1;
            }
        }
        catch (Exception e)
        {
            logE("wq->[writeStreamData] Error: send video data failed! :(  => Closed.");
            e.printStackTrace();
            return -1;
        }

        return 0;
    }

    ////////////////////////////////////////////////////////////////////////
    private void   startAudioRecording(String host, int port) {
        // Opens the audio sockets and starts the capture and drain threads; run() calls it only
        // when IsSendAudio is set.
        logI("wq->[startAudioRecording] IN.");

        // In file mode this replaces mDstPath with record.mp4 under external storage.
        if(IsSaveToFile)
        {
            File f = new File(Environment.getExternalStorageDirectory(), "record.mp4");
            mDstPath = f.getAbsolutePath();
        }

        // init Socket Conn
        int ret = initSock(host, port);
        // -1 (no UDP socket) aborts audio; -2 (no TCP) still starts the threads, so UDP mode can
        // work without TCP.
        if(ret < 0) {
            logE("wq->[startAudioRecording] Error: initSock Failed! ret=" + ret);
            // only a failed UDP socket stops the audio tasks
            if(ret == -1) {
                return;
            }
        }
        else
        {
            log("wq->[startAudioRecording] InitSock Success.");
        }

        // create Audio Recorder Task
        mAudioRecordTsk = new AudioRecorderTask();
        // Both audio threads run at the highest Java priority so capture and drain keep up with
        // real time.
        mAudioRecordTsk.setPriority(Thread.MAX_PRIORITY);
        mAudioRecordTsk.start();

        // Create AudioOutput Task
        mAudioOutputTsk = new AudioOutputTask();
        mAudioOutputTsk.setPriority(Thread.MAX_PRIORITY);
        mAudioOutputTsk.start();
    }


    ////////////////////////////////////////////////////////////////////////
    private void   stopAudioRecording() {
        // Stops all loops through the shared mQuit and closes every stream and socket; release()
        // calls it first.
        logI("wq->[stopAudioRecording] IN.");
        // Stop Audio Task
        mQuit.set(true);
        // Lets a recorder loop still running mark its last input buffer as end of stream.
        eosReceived = true;
        // The threads are not joined; dropping the references leaves them to end on their own once
        // mQuit is seen.
        mAudioRecordTsk = null;
        mAudioOutputTsk = null;
        IsAudioFirstFrame   = true;
        // Closed in a fixed order inside one try, so an IOException from one close skips the
        // closes after it.
        try
        {
            if (dos != null) {
                dos.close();
                dos = null;
            }
            if(mos != null) {
                mos.close();
                mos = null;
            }
            if (out != null) {
                out.close();
                out = null;
            }
            if (mSock != null) {
                mSock.close();
                mSock = null;
            }
            if (mPeerSock != null) {
                mPeerSock.close();
                mPeerSock = null;
            }
        }
        catch (IOException e)
        {
            logE("wq->[stopAudioRecording] Error: stopAudioRecording Failed!!");
            log("-------------------------------------------------------------------------------------------");
            e.printStackTrace();
            log("-------------------------------------------------------------------------------------------");
        }
    }


    ////////////////////////////////////////////////////////////////////////
    @Override
    public void run() {
        // First step: prepare the encoders and muxer; any failure releases and returns before
        // capture starts.
        try {
            // The looper must exist before prepareVideoEncoder, which registers the callback on
            // mCaptureHandler.
            if (IsSyncMode == false) {
                initCaptureLooper();
            }


            prepareVideoEncoder();

            if (IsSendAudio) prepareAudioEncoder();

            if(IsSaveToFile)
            {
                // In file mode the muxer is opened on mDstPath here, before any track is added.
                mMuxer = new MediaMuxer(mDstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            }
        }
        catch (Exception e) {
            logE("wq->[ScreenRecorder] Error: prepareEncoder Exception!");
            e.printStackTrace();
            release();
            return;
        }

        try {
            if (mMediaProjection != null) {
                // AUTO_MIRROR makes the virtual display mirror the default display's content into
                // mSurface, which feeds the video encoder.
                mVirtualDisplay = mMediaProjection.createVirtualDisplay(TAG + "-display",
                        mWidth, mHeight, mDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                        mSurface, null, null);
                logI("wq->[ScreenRecorder] create virtual display: " + mVirtualDisplay);

                // Audio starts after the display exists, so both streams begin at about the same
                // time.
                if(IsSendAudio) startAudioRecording(mPeerHost, mPeerTcpPort);

                // The sync loop blocks here until mQuit is set; in async mode this thread only
                // polls the flag every 2 s while callbacks do the work.
                if(IsSyncMode) recordVirtualDisplay();

                else {
                    while (!mQuit.get()) {
                        Thread.sleep(2000);
                    }
                }
                logI("wq->[ScreenRecorder] Main Thread Exit & Clear!");
            } else {
                logE("wq->[ScreenRecorder] Error: MediaProjection is null! Return!");
                release();
                return;
            }
        } catch (Exception e) {
            logE("wq->[ScreenRecorder] Error: MediaProjection Exception!!");
            log("--------------------------------------------------------------------------------------");
            e.printStackTrace();
            log("--------------------------------------------------------------------------------------");
        } finally {
            // release() runs on every exit from this try, including the early return above, which
            // releases a second time.
            release();
        }
    }

    /**
     * Handler fields for the async callback path, set by initCaptureLooper.
     */
    private volatile HandlerThread mHandlerThread =  null;
    private volatile Handler       mCaptureHandler = null;
    /**
     * Async-mode codec callback; run on mCaptureHandler's thread for the video encoder, which is
     * the only one setCallback is applied to in prepareVideoEncoder.
     */
    public MediaCodec.Callback  mCallBack = new MediaCodec.Callback()
    {
        Bitmap          bp   = null;
        ByteBuffer      buffer  = null;
        int             bpLen   = 0;
        int             width   = 0;
        int             height  = 0;
        int             idx     = 0;
        byte[]          argb    = null;
        int             rgbLen  = 0;
        /*
            Callback function:  onError
            param:   MediaCodec, video/audio Encoder;
                           CodecException, Err info.
            return:  void;
        */
        @Override
        public void onError(MediaCodec encoder, MediaCodec.CodecException e) {
            // An error is logged and nothing else happens; the encoder keeps its current state.
            if(encoder == mEncoder) {
                logE("wq->[VideoEncoder] Error: ErrCode="+ e.getMessage());
            }
            else {
                logE("wq->[AudioEncoder] Error: ErrCode="+ e.getMessage());
            }
        }


        /*
            Callback function:  onInputBufferAvailable
            param:   MediaCodec, video/audio Encoder;
                     index,   InputBuffer index
        */
        @Override
        public void onInputBufferAvailable(MediaCodec encoder, int index) {
            // For the video encoder it copies the argb array into the input buffer in
            // capacity-sized chunks, tracking progress in idx; for any other encoder it reads
            // audio if a recorder exists.
            long    pts = 0;
            if(encoder == mEncoder) {
                log("wq->[VideoEncoder] onInputBufferAvailable, Idx=" + index);
                if(bp == null)
                {
                    if(bp == null)
                    {
                        logE("wq->[VideoEncoder] Error: takeScreenShot failed!");
                        return;
                    }

                    idx     = 0;
                    bpLen   = bp.getByteCount();
                    width   = bp.getWidth();
                    height  = bp.getHeight();

                    log("wq->[VideoEncoder]  takeScreenShot success. bpLen=" + bpLen);
                }


                // work
                buffer = encoder.getInputBuffer(index);
                rgbLen = argb.length;
                int inputLen = buffer.capacity();
                // Chunk sizes: with rgbLen 10000 and capacity 4096, inLen is 4096 and rmLen is
                // 5904; rmLen is computed from the full array length, not from what is left after
                // idx.
                int inLen    = (rgbLen > inputLen ? inputLen : rgbLen);
                int rmLen    =  (rgbLen > inputLen ? (rgbLen - inputLen) : 0);

                buffer.clear();
                buffer.put(argb, idx, inLen);
                idx += inLen;
                // flip() sets the limit to the bytes just written, and that limit is the size
                // passed to queueInputBuffer.
                buffer.flip();

                log("wq->[VideoEncoder] mark=" + buffer.mark() + ", idx=" + idx);

                pts = System.nanoTime() / 1000L;
                encoder.queueInputBuffer(index, 0,
                        buffer.limit(), pts,
                        0);
                // When the array fits in one input buffer, rmLen is 0 and bp is cleared.
                if(rmLen == 0)
                {
                    log("wq->[VideoEncoder] argb is empty. idx=" + idx);
                    bp = null;
                }
            }
            else {
                // Audio input is fed only once AudioRecorderTask has created mAR.
                if(mAR == null) {
                    return;
                }

                log("wq->[AudioEncoder] onInputBufferAvailable, Idx=" + index);
                feedInputData(encoder, index);
            }
        }




        /*
            Callback function:  onOutputBufferAvailable
            param:   MediaCodec, video/audio Encoder;
                           index,   OutputBuffer index
                           MediaCodec.BufferInfo, OutputBuffer info.
        */
        @Override
        public void onOutputBufferAvailable(MediaCodec encoder, int index,
                                            MediaCodec.BufferInfo bufferInfo) {

            if(encoder == mEncoder) {
                log("wq->[VideoEncoder] onOutputBufferAvailable, Idx=" + index);
            }
            else {
                log("wq->[AudioEncoder] onOutputBufferAvailable, Idx=" + index);
            }

            // Both encoders' output goes through processOutput, which tells them apart by
            // identity.
            processOutput(encoder, index, bufferInfo);
        }


        /*
            Callback function:  onOutputFormatChanged
            param:   MediaCodec, video/audio Encoder;
                           MediaFormat, Encoder Output format.
        */
        @Override
        public void onOutputFormatChanged(MediaCodec encoder, MediaFormat format) {
            // Only the video format is added to the muxer here; the audio format change is logged
            // without a track being added.
            if(encoder == mEncoder) {
                log("wq->[VideoEncoder] onOutputFormatChanged, format=" + format);
                if (IsSaveToFile) {
                    resetOutputFormat();
                }
            }
            else {
                log("wq->[AudioEncoder] onOutputFormatChanged, format=" + format);
            }
        }
    };


    ////////////////////////////////////////////////////////////////////////////
    public   int   getAudioPort()
    {
        // Port getters and setters for the audio peer; set them before run() connects TCP, while
        // the UDP port is read at each send.
        return  mPeerTcpPort;
    }


    public   int   getAudioUdpPort()
    {
        return  mPeerUdpPort;
    }

    public   void  setAudioPort(int port)
    {
        mPeerTcpPort = port;
        logI("wq->[setAudioUdpPort] Set Port=" + mPeerTcpPort);
        return;
    }

    public   void  setAudioUdpPort(int port)
    {
        mPeerUdpPort = port;
        logI("wq->[setAudioPort] Set Port=" + mPeerUdpPort);
        return;
    }



    //////////////////////////////////////////////////////////////////////////////
    public   void   logI(String msg)
    {
        // Info, warning and error messages go to the project's logger under the ScreenRecorder
        // tag.
        LetvLog.i(TAG, msg);
    }



    public   void   logW(String msg)
    {
        LetvLog.w(TAG, msg);
    }

    public   void   logE(String msg) {

        LetvLog.e(TAG, msg);
    }



    public   void   log(String msg)
    {
        // Verbose output depends on IsDebug, which is a constant true, so these messages are
        // logged.
        if(IsDebug) {
            LetvLog.v(TAG, msg);
        }
    }
}
