/*
 * Shows a remote screen in an ImageView and forwards local touch, key and scroll input back to the
 * server over the same connection. initializeRvcCanvas starts dispThread, which calls
 * connectAndAuthenticate, then doProtocolInitialisation, then processPhotoRect, in that order.
 * connectAndAuthenticate does the handshake and starts a RectListener thread that reads rectangle
 * messages from the socket into the bounded bpData queue. processPhotoRect takes each rectangle,
 * decodes it into bitmapData's pixel array and posts a redraw to the UI handler. Both threads
 * share rvc, the maintainConnection flag, the progress dialog and the failure message, and close()
 * or an error on either thread stops both.
 */
package com.pritelor.source.rvc.protocol;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.pritelor.common.utils.LetvLog;
import com.pritelor.source.rvc.control.AbstractScaling;
import com.pritelor.source.rvc.control.MotionEventObj;
import com.pritelor.source.rvc.control.bc.BCFactory;
import com.pritelor.source.rvc.ui.AbstractBitmapData;
import com.pritelor.source.rvc.ui.DialogUtils;
import com.pritelor.source.rvc.ui.FullBufferBitmapData;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import lombok.SneakyThrows;

public class RvcMainProcess extends ImageView {
    public static final String TAG              = "RvcMainProcess";
    public static final boolean IsDebug         = true;
    /**
     * Pointer position in framebuffer pixels. doProtocolInitialisation puts it at the framebuffer
     * centre, processPointerEvent clamps it to 0..framebufferWidth-1 and 0..framebufferHeight-1,
     * and panToMouse scrolls to keep it visible.
     */
    public int                  mouseX, mouseY;
    /**
     * Together with afterMenu, this lets processLocalKeyEvent drop the first key-up after
     * afterMenu is set, unless that key-up matches the last key-down it forwarded.
     */
    public int                  lastKeyDown;
    public boolean              afterMenu;
    /**
     * Set while the camera key is held. The two-argument processPointerEvent passes it as
     * rightMouse, so touches made while it is held become right-button events.
     */
    public boolean              cameraButtonDown = false;

    /**
     * Stays null until connectAndAuthenticate succeeds. Callers that may run earlier check it for
     * null before use.
     */
    public RvcProto             rvc;
    /**
     * Filled from the last byte of the handshake and handed to processPhotoRect as its mperf
     * argument.
     */
    public int                  capMode;
    /**
     * Built in doProtocolInitialisation. Its bitmapPixels array is the full-frame buffer that the
     * rectangle handlers write into. onDestroy disposes it and sets it to null.
     */
    public AbstractBitmapData       bitmapData;
    /**
     * Top-left corner of the visible region in framebuffer pixels. pan and panToMouse keep it
     * between 0 and image size minus visible size, and scrollToAbsolute turns it into a view
     * scroll.
     */
    public int                  absoluteXPosition = 0, absoluteYPosition = 0;
    /**
     * Created on the thread that builds the view. The worker threads post all UI work to it:
     * redraws, dialogs and toasts.
     */
    public Handler          handler;

    /**
     * Runs connect, initialisation and the decode loop. Its interrupt override also ends the
     * connection.
     */
    Thread                      dispThread        = null;
    RectListener                mRectListener     = null;
    /**
     * When non-null, processNormalProtocol passes video messages to it. When null, their payload
     * is read past.
     */
    MediaCodec                  decoder           = null;
    /**
     * Volatile because the RectListener thread reads it. When true, large rectangles are held back
     * in groups of up to three so that one covered by a later one can be dropped.
     */
    volatile boolean            IsSkipFrame       = true;

    int                         width, height;
    Rect                        frameView;                                             
    Display                     display;
    ProgressDialog              pd;
    /**
     * Text for showConnFailed. A worker thread writes it just before posting that runnable.
     */
    String                      mConnFailInfo     = "";
    Runnable showConnFailed = new Runnable() {
        public void run() {
            DialogUtils.showFatalErrorMessage(getContext(), mConnFailInfo);
        }
    };
    /**
     * Hand-off between RectListener (producer) and processPhotoRect (consumer), with capacity 10.
     * put blocks when the queue is full, so socket reading pauses while drawing falls behind. take
     * blocks while it is empty.
     */
    LinkedBlockingQueue<BpRect> bpData            = new LinkedBlockingQueue<BpRect>(10);

    /**
     * Loop condition for both processing loops. It becomes false after closeConnection, a dialog
     * cancel or a dispThread interrupt. The error handlers check it to tell a deliberate close
     * from a failure.
     */
    private boolean             maintainConnection = true;
    private boolean             repaintsEnabled    = true;
    /**
     * Bits of the modifier keys currently held, kept up to date by flip. It is sent as the meta
     * state for ordinary character keys.
     */
    private int                 oldModifiers;

    /**
     * Runs on the UI thread. After onDestroy has cleared bitmapData it only logs.
     */
    private Runnable            reDraw             = new Runnable() {
                                                       public void run() {
                                                           if (bitmapData != null) {
                                                               bitmapData.updateView(RvcMainProcess.this);
                                                           } else {
                                                               logE("wq->[reDraw] Error: bitmapData is null!");
                                                           }
                                                       }
                                                   };

    /**
     * Button bits sent with every pointer event. Touch handling replaces the whole value, while
     * the volume keys only set or clear their scroll bit.
     */
    private int                 pointerMask       = 0;
    /**
     * Reusable payload buffer for the stream-reading handlePhotoRect. When a payload is larger it
     * is replaced with one twice the payload size; for example, a 5,000,000-byte payload gives a
     * 10,000,000-byte buffer.
     */
    byte[]                      inflBuf           = new byte[0x400000];
    /**
     * When null, getScale treats the scale as 1.
     */
    public AbstractScaling          scaling;
    BitmapFactory.Options       bitmapopts        = new BitmapFactory.Options();

    /**
     * Scratch bitmap and direct buffer for draw-type rectangles. Both are created on the first
     * such rectangle and kept afterwards.
     */
    Bitmap                      localBpData       = null;
    ByteBuffer                  buffer            = null;
    /**
     * Frame counter for video presentation timestamps. It is distinct from RectListener's own
     * mCount.
     */
    private int                 mCount            = 0;

    public RvcMainProcess(Context context) {
        super(context);
        handler = new Handler();
        // handleRREPaint is declared near the end of the class, but field initializers run before
        // the constructor body, so it is already non-null here.
        handleRREPaint.setStyle(Paint.Style.FILL);
        rvc = null;
        capMode = 0;
    }

    public RvcMainProcess(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();
        handleRREPaint.setStyle(Paint.Style.FILL);
        rvc = null;
        capMode = 0;
    }

    /**
     * Sets the bits of bts when bdw is true and clears them otherwise. For example, flip(0x0002,
     * 0x1000, true) gives 0x1002, and flip(0x1002, 0x1000, false) gives 0x0002.
     */
    private int flip(int oldstate, int bts, boolean bdw) {
        return bdw ? (oldstate | bts) : (oldstate & (~bts));
    }

    /**
     * Called from worker threads, so the view update is posted to the UI thread rather than run
     * here. Nothing is posted while repaints are disabled.
     */
    private void reDraw() {
        if (repaintsEnabled) {
            handler.post(reDraw);
        }
    }

    /**
     * Sends the quit message and pauses 50 ms before closing the connection, which gives the
     * message time to be written. An interrupted sleep is ignored.
     */
    private void release() {
        if (rvc != null) {
            rvc.writeQuitMessage();
            try {
                Thread.sleep(50);
            } catch (Exception e) {
            }
            rvc.close();
        }
        log("wq->[rvcCanvas] Release Success.");
    }

    /**
     * Turns a touch point into framebuffer coordinates: it subtracts the view's top, divides by
     * the scale and adds the pan offset. For example, with scale 2, top 100, offset (50, 30) and a
     * touch at (200, 300), the y value becomes 200 and the result is (150, 130). The passed event
     * is changed in place and returned.
     */
    public MotionEvent changeTouchCoordinatesToFullFrame(MotionEvent e) {
        float scale = getScale();
        e.offsetLocation(0.0f, -1.0f * getTop());
        e.setLocation(absoluteXPosition + (e.getX() / scale), absoluteYPosition + (e.getY() / scale));
        return e;
    }

    /**
     * True only when rect2 lies strictly inside rect1, so a shared edge does not count. For
     * example, rect1 (0,0,100,100) and rect2 (10,10,50,50) give true, because 10>0, 10>0, 60<100
     * and 60<100. If rect2 starts at x=0, the result is false.
     */
    boolean checkRectWraped(BpRect rect1, BpRect rect2) {
        int left1 = rect1.getX(), top1 = rect1.getY(), right1 = rect1.getX() + rect1.getWidth(), buttom1 = rect1.getY()
                + rect1.getHeight();
        int left2 = rect2.getX(), top2 = rect2.getY(), right2 = rect2.getX() + rect2.getWidth(), buttom2 = rect2.getY()
                + rect2.getHeight();

        if (left2 > left1 && top2 > top1 && right2 < right1 && buttom2 < buttom1) {
            log("wq->[ checkRectWraped] Warpped Rect!");
            return true;
        }
        return false;
    }

    /**
     * Interrupts the listener first, which closes its input stream. It then interrupts dispThread,
     * whose override clears the connection flag, sends quit and closes rvc.
     */
    public void close() {
        if (mRectListener != null) {
            mRectListener.interrupt();
            mRectListener = null;
        }
        if (dispThread != null) {
            dispThread.interrupt();
            dispThread = null;
        }
        log("wq->[rvcCanvas] Stopped.");
    }

    /**
     * Only clears the flag. Each loop exits after its current blocking read or take returns.
     */
    public void closeConnection() {
        maintainConnection = false;
    }

    /**
     * Parses "host" or "host:port", with 7777 as the port when none is given. A non-numeric port
     * makes parseInt throw, and the exception reaches dispThread's catch. Returns -1 when the
     * server string is null or splits into no parts, and 0 otherwise.
     */
    int connectAndAuthenticate(String remoteServer) throws IOException {
        int ret = 0;
        log("wq->[connectAndAuthenticate] Connecting to [" + remoteServer + "]...");
        if (remoteServer == null) {
            logE("wq->[connectAndAuthenticate] Error: Server IP is null! Return!");
            return -1;
        }
        String[] token = remoteServer.split(":");
        if (token.length > 0) {
            String host = token[0];
            int port = 7777;
            if (token.length >= 2) {
                port = Integer.parseInt(token[1]);
            } else {
                logI("wq->[connectAndAuthenticate] Set default Server Port = " + port + " !");
            }

            rvc = new RvcProto(host, port);
            logI("wq->[connectAndAuthenticate] connected to server=> [" + host + ":" + port + "].");
            // Handshake order: the client writes a short, a byte and a boolean. It then reads
            // seven shorts and one unsigned byte. The server must use the same order, or every
            // later field is misread.
            rvc.os.writeShort(rvc.mLocalPort);
            rvc.os.writeByte(CastMode.SC.ordinal());
            rvc.os.writeBoolean(rvc.IsVideoServer);
            rvc.mServerWidth = rvc.is.readShort();
            rvc.mServerHeight = rvc.is.readShort();
            rvc.mImageWidth = rvc.is.readShort();
            rvc.mImageHeight = rvc.is.readShort();
            rvc.mPeerCmdPort = rvc.is.readShort();
            rvc.mPeerTcpPort = rvc.is.readShort();
            rvc.mPeerUdpPort = rvc.is.readShort();
            log("wq->[connectAndAuthenticate] recv server settings: serverWidth=" + rvc.mServerWidth
                    + ", serverHeight=" + rvc.mServerHeight + ", imageWidth=" + rvc.mImageWidth + ", imageHeight="
                    + rvc.mImageHeight + ", peerTcpPort=" + rvc.mPeerTcpPort + ", peerUdpPort=" + rvc.mPeerUdpPort);
            log("wq->[connectAndAuthenticate] current, w=" + rvc.mCurWidth + ", h=" + rvc.mCurHeight + ", | vw="
                    + getVisibleWidth() + ", vh=" + getVisibleHeight() + ", scale=" + getScale());
            
            capMode = rvc.is.readUnsignedByte();
            log("wq->[connectAndAuthenticate] capMode=" + capMode + ", +++++");
            // The listener starts only after every handshake read, because from here on it owns
            // rvc.is and reads each message from it.
            mRectListener = new RectListener(rvc.is);
            mRectListener.setPriority(Thread.MAX_PRIORITY);
            mRectListener.start();
        } else {
            logE("wq->[connectAndAuthenticate] Error: Parse Server IP Address Failed! Return!");
            ret = -1;
        }
        return ret;
    }

    public void disableRepaints() {
        repaintsEnabled = false;
    }

    /**
     * Needs a connected rvc. It sets the local framebuffer to the display's pixel size and derives
     * the scale as framebufferHeight divided by the server image height, then enlarges the image
     * size by that scale. For example, a 1080-pixel framebuffer height and a 960x540 image give
     * scaling 2.0 and an image size of 1920x1080.
     */
    public void doProtocolInitialisation() {
        rvc.readServerInit();
        rvc.initMessageHandler();

        DisplayMetrics metric = new DisplayMetrics();
        display.getMetrics(metric);
        rvc.mCurWidth = metric.widthPixels;
        rvc.mCurHeight = metric.heightPixels;

        rvc.setFramebufferSize(rvc.mCurWidth, rvc.mCurHeight);
        rvc.scaling = (float) rvc.framebufferHeight / rvc.mImageHeight;
        rvc.mImageWidth *= rvc.scaling;
        rvc.mImageHeight *= rvc.scaling;

        log("Local Desktop size: " + rvc.framebufferWidth + " x " + rvc.framebufferHeight + ", mCurWidth="
                + rvc.mCurWidth + ", mCurHeight=" + rvc.mCurHeight + ", scaling=" + rvc.scaling);

        // The memory class of the activity manager sets the capacity of the full-frame bitmap
        // store.
        int capacity = BCFactory.getInstance().getBCActivityManager().getMemoryClass(DialogUtils.getActivityManager(getContext()))    ;
        bitmapData = new FullBufferBitmapData(rvc, this, capacity);
        log("wq->[doProtocolInitialisation] use FullBufferBitmapData , capacity = " + capacity);

        mouseX = rvc.framebufferWidth / 2;
        mouseY = rvc.framebufferHeight / 2;
    }

    public void enableRepaints() {
        repaintsEnabled = true;
    }

    /**
     * (framebuffer width minus view width) / 2. It is negative when the view is wider than the
     * framebuffer.
     */
    public int getCenteredXOffset() {
        return (bitmapData.framebufferwidth - getWidth()) / 2;
    }

    public int getCenteredYOffset() {
        return (bitmapData.framebufferheight - getHeight()) / 2;
    }
    
    /**
     * Return the maximum image height
     * @return height
     */
    public int getImageHeight() {
        // Returns 0 when there is no bitmapData, so pan clamping then works against an image of
        // size 0.
        if (bitmapData == null) {
            logE("wq->[getImageWidth] Error: bitmapData is null!");
            return 0;
        } else {
            return bitmapData.framebufferheight;
        }
    }

    /**
     * Return the maximum image width
     * @return width
     */
    public int getImageWidth() {
        if (bitmapData == null) {
            logE("wq->[getImageWidth] Error: bitmapData is null!");
            return 0;
        } else {
            return bitmapData.framebufferwidth;
        }
    }

    float getScale() {
        return scaling == null ? 1.0f : scaling.getScale();
    }

    /**
     * View height divided by the scale, rounded half up. For example, 1000 / 3 = 333.33, plus 0.5
     * gives 333 after truncation.
     */
    public int getVisibleHeight() {
        return (int) ((double) getHeight() / getScale() + 0.5);
    }

    public int getVisibleWidth() {
        return (int) ((double) getWidth() / getScale() + 0.5);
    }

    /**
     * Reads one picture message straight from rvc.is: frame number, x, y, w, h, compressed length
     * and payload. This version is used by processNormalProtocol. The payload is always consumed,
     * even when the rectangle is rejected, so the next read starts at the next message.
     */
    @SneakyThrows
    void handlePhotoRect() {
        log("wq->[handlePhotoRect] IN!");
        int[] bitmapPixels = bitmapData.bitmapPixels;
        Bitmap bitmap;
        long fn;
        short x, y, w, h;
        long bpDataLen;

        fn = rvc.is.readLong();
        x = rvc.is.readShort();
        y = rvc.is.readShort();
        w = rvc.is.readShort();
        h = rvc.is.readShort();

        // Each coordinate and size is checked on its own against the current screen size. A zero
        // or negative width or height is rejected.
        if (x < 0 || x > rvc.mCurWidth || y < 0 || y > rvc.mCurHeight || w <= 0 || w > rvc.mCurWidth || h <= 0
                || h > rvc.mCurHeight) {
            logE("wq->[handlePhotoRect] Error: Illegal Rect(" + x + ", " + y + ", " + w + ", " + h + ")! return!");
            bpDataLen = rvc.readCompressLen();
            logE("wq->[handlePhotoRect] info: skip dlen=" + bpDataLen);
            // Skips the unread payload so the stream stays aligned.
            rvc.is.skip(bpDataLen);
            return;
        }

        boolean validRect = bitmapData.validDraw(x, y, w, h);
        log("wq->[handlePhotoRect] Ready to Update Rect(" + x + ", " + y + ", " + w + ", " + h + "). fn=" + fn);

        bpDataLen = rvc.readCompressLen();
        if (bpDataLen > inflBuf.length) {
            log("wq->[handlePhotoRect] decode buffer is too small! bufLen=" + inflBuf.length + ", jpegDataLen="
                    + bpDataLen);
            inflBuf = new byte[(int) bpDataLen * 2];
        }
        // The payload is read before the validity check, because returning earlier would leave it
        // in the stream.
        rvc.readFully(inflBuf, 0, (int) bpDataLen);

        if (!validRect) {
            log("wq->[handlePhotoRect] Photo is invalid!  return!");
            return;
        }

        log("wq->[handlePhotoRect] ReadFully End! And decocde begin...");
        bitmap = null;
        try {
            bitmap = BitmapFactory.decodeByteArray(inflBuf, 0, (int) bpDataLen, bitmapopts);
            if (bitmap == null) {
                logE("wq->[handlePhotoRect] Error: bitmap is null!,  decode Failed!!");
                return;
            }
            log("wq->[handlePhotoRect] Photo size=[" + bitmap.getByteCount() + "] after decoded.");

            // Copies w×h decoded pixels into the full-frame array, starting at offset(x, y) with a
            // row stride of bitmapwidth, so the tile lands at (x, y) in the frame.
            bitmap.getPixels(bitmapPixels, bitmapData.offset(x, y), bitmapData.bitmapwidth, 0, 0, w, h);
            reDraw();
        } catch (Exception e) {
            logE("wq->[handlePhotoRect] Error: decode bp Exception!");
            e.printStackTrace();
        }
        bitmap.recycle();
        log("wq->[handlePhotoRect] OUT!");
    }

    /**
     * Same drawing path for a rectangle taken from bpData. It has no stream to skip, so a rejected
     * rectangle is simply dropped. A picture type is decoded as an encoded image. A draw type
     * holds raw pixel bytes, which are copied into a w×h region bitmap taken from the scratch
     * bitmap and then into the frame.
     */
    void handlePhotoRect(BpRect rect) {
        int[] bitmapPixels = bitmapData.bitmapPixels;
        Bitmap bitmap;
        long fn;
        int x, y, w, h;
        int msgType;
        int bpDataLen;

        log("wq->[handlePhotoRect] IN!");
        msgType = rect.getType();
        fn = rect.getFn();
        x = rect.getX();
        y = rect.getY();
        w = rect.getWidth();
        h = rect.getHeight();
        bpDataLen = rect.getDataLen();

        if (x < 0 || x > rvc.mCurWidth || y < 0 || y > rvc.mCurHeight || w <= 0 || w > rvc.mCurWidth || h <= 0
                || h > rvc.mCurHeight) {
            logE("wq->[handlePhotoRect] Error: Illegal Rect(" + x + ", " + y + ", " + w + ", " + h + ")! return!");
            logE("wq->[handlePhotoRect] info: discard dlen=" + bpDataLen);
            return;
        }

        boolean validRect = bitmapData.validDraw(x, y, w, h);
        log("wq->[handlePhotoRect] Ready to Update Rect(" + x + ", " + y + ", " + w + ", " + h + "). fn=" + fn);
        if (!validRect) {
            logW("wq->[handlePhotoRect] Warning: Photo is Invalid!  Return!");
            return;
        }

        bitmap = null;
        try {
            switch (msgType) {
            case BpRect.R_TYPE_PICTURE:
                bitmap = BitmapFactory.decodeByteArray(rect.getBuffer(), 0, bpDataLen, bitmapopts);
                if (bitmap == null) {
                    logE("wq->[handlePhotoRect] Error: bitmap is null!,  decode Failed!!");
                    return;
                }
                log("wq->[handlePhotoRect] Photo size=[" + bitmap.getByteCount() + "] after decoded.");
                bitmap.getPixels(bitmapPixels, bitmapData.offset(x, y), bitmapData.bitmapwidth, 0, 0, w, h);
                break;
            case BpRect.R_TYPE_DRAW:
                if (localBpData == null) {
                    log("wq->[handlePhotoRect] maxWidth=" + rvc.mImageWidth);
                    localBpData = Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888);
                    buffer = ByteBuffer.allocateDirect(1024);
                }
                
                // Makes a w×h bitmap from the (x, y) region of the scratch bitmap. The raw bytes
                // are then loaded into it in its pixel format.
                bitmap = Bitmap.createBitmap(localBpData, x, y, w, h);
                buffer.clear();
                buffer.put(rect.getBuffer(), 0, rect.getDataLen());
                // flip sets the limit to the bytes just written and the position to 0, so
                // copyPixelsFromBuffer reads exactly the rectangle's data.
                buffer.flip();
                bitmap.copyPixelsFromBuffer(buffer);
                buffer.position(0);
                bitmap.getPixels(bitmapPixels, bitmapData.offset(x, y), bitmapData.bitmapwidth, 0, 0, w, h);
                break;
            default:
            }
            reDraw();
            // Recycling frees the temporary bitmap's pixel memory right away instead of waiting
            // for garbage collection.
            bitmap.recycle();
        } catch (Exception e) {
            logE("wq->[handlePhotoRect] Error: decode bp Exception!");
            e.printStackTrace();
        }
        log("wq->[handlePhotoRect] OUT!");
    }

    /**
     * Reads an int length and that many bytes, then queues them as one codec input. The wait for a
     * free input buffer is up to 10000 µs; if none frees up, the frame is dropped even though its
     * bytes were consumed. It then drains and renders every output buffer ready at that moment,
     * without blocking.
     */
    @SneakyThrows
    void handleVideoData(MediaCodec decoder) {
        int dlen = 0, inputBufIndex = 0;
        byte[] mbuffer = null;

        if (decoder == null) {
            logE("wq->[handleVideoData] Error: decoder is null!!");
            return;
        }
        dlen = rvc.is.readInt();
        mbuffer = new byte[dlen];
        log("wq->[handleVideoData] readfully begin, dlen=" + dlen);
        rvc.is.readFully(mbuffer, 0, dlen);

        log("wq->[handleVideoData] readfully end...");
        ByteBuffer[] inputBuffers = decoder.getInputBuffers();
        inputBufIndex = decoder.dequeueInputBuffer(10000);
        if (inputBufIndex >= 0) {
            ByteBuffer inputBuffer = inputBuffers[inputBufIndex];
            inputBuffer.clear();
            inputBuffer.put(mbuffer, 0, mbuffer.length);
            // Timestamps are spaced for 30 frames per second. For example, mCount 3 gives 3 ×
            // 1000000 / 30 = 100000 µs.
            decoder.queueInputBuffer(inputBufIndex, 0, mbuffer.length, mCount * 1000000 / 30, 0);
            this.mCount++;
            // Resets the counter to 0 once it wraps to a negative value.
            if (this.mCount < 0) this.mCount = 0;
        }

        log("wq->[handleVideoData] mCount=" + this.mCount);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int outputBufIndex = decoder.dequeueOutputBuffer(bufferInfo, 0);
        while (outputBufIndex >= 0) {
            // Passing true renders the buffer to the codec's output surface before releasing it.
            decoder.releaseOutputBuffer(outputBufIndex, true);
            outputBufIndex = decoder.dequeueOutputBuffer(bufferInfo, 0);
            log("wq->[handleVideoData] release output buffer, index=" + outputBufIndex);
        }
        log("wq->[handleVideoData] OUT !");
    }

    /**
     * pd is set in initializeRvcCanvas, so this must not run before that.
     */
    void hideProgressDialog(Context context) {
        if (pd.isShowing()) {
            handler.postDelayed(new Runnable() {
                public void run() {

                }
            }, 1);
            pd.dismiss();
        }
    }

    /**
     * Shows a cancellable progress dialog; cancelling it clears the connection flag and shows an
     * abort message. It then starts dispThread at maximum priority to connect, initialise and run
     * the decode loop. The display used later for screen metrics comes from the dialog's window.
     */
    public void initializeRvcCanvas(final Runnable setModes, final String uServer) {
        pd = ProgressDialog.show(getContext(), "Connecting...", "Downloading first frame.\nPlease waiting...", true,
                true, new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        closeConnection();
                        DialogUtils.showErrorMessage(getContext(), "Info: connection to TV aborted!");
                    }
                });
        display = pd.getWindow().getWindowManager().getDefaultDisplay();
        frameView = new Rect();

        dispThread = new Thread() {
            // Clears the flag before releasing, so the socket errors that follow are logged in
            // run's catch as a normal close and not shown as a failure.
            public void interrupt() {
                log("wq->[rvcCanvas] Thread interrupt.");
                maintainConnection = false;
                release();
                super.interrupt();
            };

            public void run() {
                try {
                    int ret = connectAndAuthenticate(uServer);
                    // A negative result is only logged and the sequence goes on. Any exception
                    // from the following steps ends in the catch below.
                    if (ret < 0) {
                        logE("wq->[initializeRvcCanvas] Error: connect Failed, ret=" + ret);
                    }
                    doProtocolInitialisation();
                    processPhotoRect(getContext(), pd, setModes, capMode);
                } catch (Throwable e) {
                    // When the close was deliberate, no dialog or message is shown.
                    if (!maintainConnection) {
                        logI("wq->[initializeRvcCanvas] connection closed normally.");
                        return;
                    }
                    logE(e.toString());
                    e.printStackTrace();
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                    // On OutOfMemoryError only the dialog dismissal above happens, and no message
                    // is posted.
                    if (e instanceof OutOfMemoryError) {
                    } else {
                        String errMsg = "Server Connection Closed!";
                        // An exception message containing "authentication" selects a different
                        // headline text.
                        if (e.getMessage() != null && e.getMessage().indexOf("authentication") > -1) {
                            errMsg = "connection to TV failed!";
                        }
                        String emsg = e.getLocalizedMessage();
                        if ((emsg == null) || (emsg == "")) {
                            mConnFailInfo = errMsg + "<br>";
                        } else {
                            // The exception text goes on a second line after a <br>, with slashes
                            // removed.
                            mConnFailInfo = errMsg + "<br>" + emsg.replace("/", "");
                        }
                        handler.post(showConnFailed);
                    }
                }
            }
        };
        dispThread.setPriority(Thread.MAX_PRIORITY);
        dispThread.start();
    }

    /**
     * IsDebug is a compile-time constant, so when it is false all four log helpers do nothing.
     */
    public void log(String info) {
        if (IsDebug)
            LetvLog.v(TAG, info);
    }

    public void logE(String info) {
        if (IsDebug)
            LetvLog.e(TAG, info);
    }

    public void logI(String info) {
        if (IsDebug)
            LetvLog.i(TAG, info);
    }

    public void logW(String info) {
        if (IsDebug)
            LetvLog.w(TAG, info);
    }

    /**
     * Frees only the bitmap store. The connection is stopped separately through close().
     */
    public void onDestroy() {
        log("wq->[onDestroy] Cleaning up resources.");
        if (bitmapData != null) {
            bitmapData.dispose();
        }
        bitmapData = null;
    }

    @Override
    protected void onScrollChanged(int horiz, int vert, int oldHoriz, int oldVert) {
        log("wq->[onScrollChanged]  IN!!");
        super.onScrollChanged(horiz, vert, oldHoriz, oldVert);
        // Passes the stored absolute position, not the scroll values given to this method.
        bitmapData.scrollChanged(absoluteXPosition, absoluteYPosition);
    }

    /**
     * Converts a screen-pixel drag into framebuffer pixels and clamps it so the visible window
     * stays inside the image. For example, with scale 2 and dx_screen 100, dx is 50; at
     * absoluteXPosition 940 with visible width 960 and image width 1920, dx is cut to 20. Adding
     * the double to the int fields truncates it. Returns true when either delta is non-zero.
     */
    public boolean pan(int dx_screen, int dy_screen) {
        double dx = (double) dx_screen / getScale();
        double dy = (double) dy_screen / getScale();
        if (absoluteXPosition + dx < 0) {
            dx = -absoluteXPosition;
        }
        if (absoluteYPosition + dy < 0) {
            dy = -absoluteYPosition;
        }
        if (absoluteXPosition + getVisibleWidth() + dx > getImageWidth()) {
            dx = getImageWidth() - getVisibleWidth() - absoluteXPosition;
        }
        if (absoluteYPosition + getVisibleHeight() + dy > getImageHeight()) {
            dy = getImageHeight() - getVisibleHeight() - absoluteYPosition;
        }
        absoluteXPosition += dx;
        absoluteYPosition += dy;
        if (dx != 0 || dy != 0) {
            scrollToAbsolute();
            return true;
        }
        return false;
    }

    /**
     * Keeps the pointer at least 5 framebuffer pixels inside the visible window, treating each
     * axis separately. For example, with visible width 960, offset 0 and mouseX 958, 958 ≥ 955, so
     * the offset becomes 958 − 960 + 5 = 3. Scrolling happens only when an offset changed, and
     * nothing happens when the scaling mode cannot pan.
     */
    void panToMouse() {
        log("wq->[panToMouse] IN!");
        log("wq->[panToMouse] IN 2");
        if (scaling != null && scaling.isAbleToPan() == false) {
            return;
        }
        log("wq->[panToMouse] IN 3");
        int newX = mouseX;
        int newY = mouseY;
        int dX = getVisibleWidth();
        int dY = getVisibleHeight();
        int maxX = getImageWidth();
        int maxY = getImageHeight();
        int oldX = absoluteXPosition;
        int oldY = absoluteYPosition;
        boolean offsetChanged = false;
        int xoffset = 5;
        int yoffset = 5;

        if (newX - oldX >= dX - xoffset) {
            oldX = newX - dX + xoffset;
            // Clamps the new offset so the window does not go past the image's right edge.
            if (oldX + dX > maxX) {
                oldX = maxX - dX;
            }
            if (oldX != absoluteXPosition) {
                absoluteXPosition = oldX;
                offsetChanged = true;
            }
        } else if (newX < oldX + xoffset) {
            oldX = newX - xoffset;
            if (oldX < 0)
                oldX = 0;
            if (oldX != absoluteXPosition) {
                absoluteXPosition = oldX;
                offsetChanged = true;
            }
        }

        if (newY - oldY >= dY - yoffset) {
            oldY = newY - dY + yoffset;
            if (oldY + dY > maxY) {
                oldY = maxY - dY;
            }
            if (oldY != absoluteYPosition) {
                absoluteYPosition = oldY;
                offsetChanged = true;
            }
        } else if (newY < oldY + yoffset) {
            oldY = newY - yoffset;
            if (oldY < 0)
                oldY = 0;
            if (oldY != absoluteYPosition) {
                absoluteYPosition = oldY;
                offsetChanged = true;
            }
        }

        if (offsetChanged) {
            log("wq->[panToMouse]  scrollToAbsolute");
            scrollToAbsolute();
        }
        log("wq->[panToMouse] OUT!");
    }

    /**
     * Sends a press of the scroll bit followed by a release, then reposts itself every delay ms. A
     * held volume key therefore keeps scrolling until removeCallbacks stops it.
     */
    class MouseScrollRunnable implements Runnable {
        int delay        = 100;
        int scrollButton = 0;

        public void run() {
            try {
                log("wq->[MouseScrollRunnable]  x=" + mouseX + ",y=" + mouseY + ", scrollButton =" + scrollButton
                        + ", delay=" + delay);
                rvc.writePointerEvent(mouseX, mouseY, 0, scrollButton);
                rvc.writePointerEvent(mouseX, mouseY, 0, 0);
                handler.postDelayed(this, delay);
            } catch (IOException e) {
            }
        }
    }

    private MouseScrollRunnable scrollRunnable = new MouseScrollRunnable();

    /**
     * The menu key is consumed. The camera key only updates cameraButtonDown and then goes on to
     * the key-forwarding path below. The volume keys start or stop repeated scrolling and send one
     * pointer event with the current mask; they report handled even without a connection. Other
     * keys are forwarded only during the normal protocol, and false is returned otherwise.
     */
    public boolean processLocalKeyEvent(int keyCode, KeyEvent evt) {
        log("wq->[processLocalKeyEvent]  IN!");
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            log("wq->[processLocalKeyEvent]  Menu key Ignored!");
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_CAMERA) {
            cameraButtonDown = (evt.getAction() == KeyEvent.ACTION_UP) ? false : true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (rvc == null) {
                return true;
            }
            int scrollButton;
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                scrollButton = MOUSE_BUTTON_SCROLL_DOWN;
            else
                scrollButton = MOUSE_BUTTON_SCROLL_UP;

            if (evt.getAction() == KeyEvent.ACTION_DOWN) {
                // Auto-repeated down events for the same button do not post the runnable again.
                // The first repeat starts after 200 ms.
                if (scrollRunnable.scrollButton != scrollButton) {
                    pointerMask |= scrollButton;
                    scrollRunnable.scrollButton = scrollButton;
                    handler.postDelayed(scrollRunnable, 200);
                }
            } else {
                handler.removeCallbacks(scrollRunnable);
                scrollRunnable.scrollButton = 0;
                pointerMask &= ~scrollButton;
            }
            try {
                rvc.writePointerEvent(mouseX, mouseY, evt.getMetaState(), pointerMask);
                log("wq->[processLocalKeyEvent]  writePointerEvent: x=" + mouseX + ",y=" + mouseY + ",mask="
                        + pointerMask + ", State=" + evt.getMetaState());
            } catch (IOException e) {
            }
            return true;
        }

        if (rvc != null && rvc.inNormalProtocol) {
            boolean down = (evt.getAction() == KeyEvent.ACTION_DOWN) ? true : false;
            int corrkey;
            int metastate = evt.getMetaState();
            corrkey = 0;

            // Special keys are sent as fixed codes, and the modifier keys also toggle their bit in
            // oldModifiers. Any other key sends its Unicode character, which is 0 for keys with
            // none, together with oldModifiers in place of the event's meta state.
            switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                corrkey = 0xFF08;
                break; 
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                corrkey = 0xFF0D;
                break;
            case KeyEvent.KEYCODE_TAB:
                corrkey = 0xFF09;
                break;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                corrkey = 0xFF1B;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                corrkey = 0xFF52;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                corrkey = 0xFF54;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                corrkey = 0xFF51;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                corrkey = 0xFF53;
                break;
            case KeyEvent.KEYCODE_META_LEFT:
                corrkey = 0xFFE3;
                oldModifiers = flip(oldModifiers, CTRL_MASK, down);
                break;
            case KeyEvent.KEYCODE_META_RIGHT:
                corrkey = 0xFFE4;
                oldModifiers = flip(oldModifiers, CTRL_MASK, down);
                break;
            case KeyEvent.KEYCODE_ALT_LEFT:
                corrkey = 0xFFE9;
                oldModifiers = flip(oldModifiers, ALT_MASK, down);
                break;
            case KeyEvent.KEYCODE_ALT_RIGHT:
                corrkey = 0xFFEA;
                oldModifiers = flip(oldModifiers, ALT_MASK, down);
                break;
            default:
                corrkey = evt.getUnicodeChar();
                metastate = oldModifiers;
            }
            try {
                // Consumes the afterMenu flag. When the event is a key-up whose code differs from
                // lastKeyDown, nothing is sent.
                if (afterMenu) {
                    afterMenu = false;
                    if (!down) {
                        if (corrkey != lastKeyDown)
                            return true;
                    }
                }
                if (down) {
                    lastKeyDown = corrkey;
                }
                logE((down ? "DOWN" : "UP") + " key = " + corrkey + " oldMetaState = " + oldModifiers + " metastate = "
                        + metastate + " keycode = " + keyCode);
                rvc.writeKeyEvent(corrkey, metastate, down);
                log("wq->[processLocalKeyEvent]  writeKeyEvent: key=" + corrkey + ", down=" + down + ", State="
                        + metastate);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Reads message types straight from rvc: type 1 is drawn with the stream-reading
     * handlePhotoRect, and type 2 goes to the video decoder or is skipped. Other types are only
     * logged, and their bytes are not consumed. After each message the progress dialog is
     * dismissed if showing, with a welcome toast posted. The connection is closed in finally,
     * however the loop ends.
     */
    @SneakyThrows
    public void processNormalProtocol(final Context context, final ProgressDialog pd, Runnable setModes, int mperf) {
        int msgType; 
        try {
            handler.post(setModes);
            while (maintainConnection) {
                bitmapData.syncScroll();
                msgType = rvc.readServerMessageType();
                log("wq->[processNormalProtocol] ++++  msgType=" + msgType);
                bitmapData.doneWaiting();

                // Handle the message depending on its type.
                switch (msgType) {
                case 1:
                    // Update the screen.
                    handlePhotoRect();
                    break;
                case 2:
                    log("wq->[processNormalProtocol] Video Data ++++++++++++++");
                    if (decoder != null) {
                        handleVideoData(decoder);
                    } else {
                        int dlen = rvc.is.readInt();
                        // Skips the video payload when there is no decoder, so the stream stays
                        // aligned.
                        rvc.is.skipBytes(dlen);
                        logE("wq->[processNormalProtocol] Error: decoder is null! return! :)");
                    }
                    break;
                default:
                    log("wq->[processNormalProtocol] Unkown Message type[" + msgType + "] ...");
                    break;
                }

                if (pd.isShowing()) {
                    handler.postDelayed(new Runnable() {
                        private String msg = "Welcome Example Romote Control System!  >O<";

                        public void run() {
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    }, 1);
                    pd.dismiss();
                }
            }

            log("wq->[processNormalProtocol] OUT !");
        } catch (Exception e) {
            throw e;
        } finally {
            logI("wq->[processNormalProtocol] Error: Remote server closed, close connection!");
            rvc.close();
        }
    }

    public boolean processOnFlingEvent(Queue<MotionEventObj> eventRec) {
        try {
            // Exceptions from the write are dropped, and the event is reported as handled.
            rvc.writeOnFlingPointer(eventRec);
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Consumer loop over bpData. It blocks on take until RectListener queues a rectangle, draws
     * it, then dismisses the progress dialog if it is still showing. An interrupt during take
     * raises InterruptedException, which ends the loop, and rvc is closed in finally either way.
     */
    @SneakyThrows
    public void processPhotoRect(final Context context, final ProgressDialog pd, Runnable setModes, int mperf) {
        BpRect rect;
        try {
            handler.post(setModes);
            while (maintainConnection) {
                log("wq->[processPhotoRect] while begin......");
                rect = bpData.take();
                log("wq->[processPhotoRect] got Rect data.");
                handlePhotoRect(rect);
                hideProgressDialog(context);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            logI("wq->[processPhotoRect] Error: Remote server closed, close connection!");
            rvc.close();
        }
    }

    /**
     * Returns false until the normal protocol is active. A down event, or a move while pressed,
     * sets the mask to exactly the left or right button; an up event clears it; other actions keep
     * it. Coordinates are clamped to the framebuffer; for example, x = 2000 on a 1920-wide
     * framebuffer becomes 1919. Write errors are printed, not thrown, and the view then pans to
     * follow the pointer.
     */
    public boolean processPointerEvent(int x, int y, int action, int mvm, boolean mouseIsDown, boolean rightMouse) {
        if (rvc == null || rvc.inNormalProtocol == false) {
            return false;
        } else {
            log("wq->[processPointerEvent] 3 Action:" + action + ", x:" + x + ", y:" + y + ", mouseIsDown:" + mouseIsDown);
            if ((action == MotionEvent.ACTION_DOWN) || ((mouseIsDown) && (action == MotionEvent.ACTION_MOVE))) {
                if (rightMouse) {
                    pointerMask = MOUSE_BUTTON_RIGHT;
                } else {
                    pointerMask = MOUSE_BUTTON_LEFT;
                }
            } else if (action == MotionEvent.ACTION_UP) {
                pointerMask = MOUSE_BUTTON_NONE;
            }
            mouseX = (int) x;
            mouseY = (int) y;

            if (mouseX < 0)
                mouseX = 0;
            else if (mouseX >= rvc.framebufferWidth)
                mouseX = rvc.framebufferWidth - 1;
            if (mouseY < 0)
                mouseY = 0;
            else if (mouseY >= rvc.framebufferHeight)
                mouseY = rvc.framebufferHeight - 1;

            try {
                rvc.writePointerEvent(mouseX, mouseY, mvm, pointerMask);
            } catch (Exception e) {
                e.printStackTrace();
            }
            panToMouse();
            return true;
        }

    }

    public boolean processPointerEvent(MotionEvent me, boolean mouseIsDown) {
        log("wq->[processPointerEvent] cameraButtonDown=" + cameraButtonDown);
        return processPointerEvent(me, mouseIsDown, cameraButtonDown);
    }

    public boolean processPointerEvent(MotionEvent me, boolean mouseIsDown, boolean camera) {
        log("wq->[processPointerEvent] 2  IN!");
        // The float coordinates are truncated to ints.
        return processPointerEvent((int) me.getX(), (int) me.getY(), me.getAction(),
                me.getMetaState(), mouseIsDown, camera);
    }

    /**
     * Scroll position = (absolute offset + (view size − image size) / 2) × scale. For example,
     * offset 100, view width 1080, image width 1920 and scale 1 give (100 − 420) × 1 = −320.
     */
    public void scrollToAbsolute() {
        log("wq->[scrollToAbsolute] IN!");
        float scale = getScale();
        int dx = (int) ((absoluteXPosition + ((float) getWidth() - getImageWidth()) / 2) * scale);
        int dy = (int) ((absoluteYPosition + ((float) getHeight() - getImageHeight()) / 2) * scale);
        scrollTo(dx, dy);
    }

    public void sendFileDownloadReq() {
        if (rvc != null) {
            rvc.writeFileDownloadReq();
            log("wq->[sendFileDownloadReq] send file download request to server side.");
        }
    }

    void showAlertDialog(final String t) {
        // Posted so the dialog is built on the UI thread, whichever thread calls this.
        handler.post(new Runnable() {
            public void run() {
                DialogUtils.showFatalErrorMessage(getContext(), t);
            }
        });
    }

    /**
     * Needs a connected rvc. When the desktop name contains "(", it is split there into two lines,
     * then the framebuffer size and cast mode are added.
     */
    public void showConnectionInfo() {
        String info;
        info = rvc.desktopName;

        int i = rvc.desktopName.indexOf("(");
        if (i > -1) {
            info = rvc.desktopName.substring(0, i).trim() + "\n" + rvc.desktopName.substring(i).trim();
        }

        info += "\n" + rvc.framebufferWidth + "x" + rvc.framebufferHeight;
        info += ", CastMode: " + CastMode.getCastMode();

        Toast.makeText(getContext(), info, Toast.LENGTH_LONG).show();
    }

    public void startFileTransService() {
        if (rvc != null) {
            rvc.writeFileTransMessage(true);
            log("wq->[startFileTransService] send File Service start request to the server side.");
        }
    }

    /**
     * Moves the remote pointer with no buttons pressed. An IO failure is logged as a warning and
     * not rethrown.
     */
    void warpMouse(int x, int y) {
        mouseX = x;
        mouseY = y;
        try {
            log("wq->[warpMouse]  MOUSE_BUTTON_NONE");
            rvc.writePointerEvent(x, y, 0, MOUSE_BUTTON_NONE);
        } catch (IOException e) {
            logW("wq->[warpMouse] Warning: Exception Occurs, Err_msg=" + e.getMessage());
        }
    }

    /**
     * Socket reader thread. Each message starts with one unsigned type byte. Type 1 is a picture:
     * a long frame number, four shorts for x, y, w and h, an int length and the payload. Type 2 is
     * a rotation with a new width and height. Other types are only logged. The thread runs until
     * its flag is set or a read fails.
     */
    class RectListener extends Thread {
        final String TAG = "RectListener";
        DataInputStream din = null;
        /**
         * Counts how many times in a row a held first rectangle has been replaced by one enclosing
         * it.
         */
        int mCount = 0;
        byte[] data;
        BpRect[] mRectData = new BpRect[3];
        volatile boolean isInterrupted = false;

        RectListener(DataInputStream in) {
            din = in;
        }

        /**
         * The flag is set before the stream is closed. The read blocked on that stream then fails
         * into the catch, which sees the flag and exits without reporting an error.
         */
        public void interrupt() {
            log("wq->[RectListener] Thread Interrupt!");
            super.interrupt();
            isInterrupted = true;
            release();
        }

        void release() {
            try {
                if (din != null) {
                    din.close();
                    din = null;
                }
            } catch (Exception e) {
                logE("wq->[RectListener] Error: Release Exception!");
                e.printStackTrace();
            }
        }

        public void run() {
            int dlen = 0, bufIdx = 0;

            while (!isInterrupted) {
                try {
                    log("wq->[RectListener] read msgType...");
                    int msgType = din.readUnsignedByte();
                    switch (msgType) {
                    case BpRect.R_TYPE_PICTURE:
                        long fn = din.readLong();
                        short x = din.readShort();
                        short y = din.readShort();
                        short w = din.readShort();
                        short h = din.readShort();
                        dlen = din.readInt();

                        // Each message gets a new BpRect, so a rectangle already queued is never
                        // overwritten by later reads.
                        mRectData[bufIdx] = new BpRect(msgType, x, y, w, h, fn);

                        // If the payload buffer cannot be allocated, this message is abandoned.
                        if (mRectData[bufIdx].allocBuffer(dlen) == false) {
                            logE("wq->[RectListener] Error: allocBuffer Failed!");
                            break;
                        }
                        data = mRectData[bufIdx].getBuffer();
                        din.readFully(data, 0, dlen);
                        // Large rects may be merged: a rect fully covering a previous one replaces it
                        if (IsSkipFrame && dlen > 592) {
                            boolean isWraped = false;
                            switch (bufIdx) {
                            case 0:
                                // available() == 0 means nothing more is buffered right now.
                                // Holding the rectangle would then delay its display until the
                                // next message arrives.
                                if (din.available() == 0) {
                                    bpData.put(mRectData[0]);
                                    bufIdx = 0;
                                    log("wq->[RectListener] case 0: R1 Pushed. len=" + dlen);
                                    break;
                                }
                                ++bufIdx;
                                break;
                            case 1:
                                int leftBytes = din.available();
                                isWraped = checkRectWraped(mRectData[1], mRectData[0]);
                                if (isWraped) { 
                                    // After two replacements in a row, or when no bytes are
                                    // waiting, the enclosing rectangle is queued and the group is
                                    // reset.
                                    if (mCount == 2 || leftBytes == 0) {
                                        bpData.put(mRectData[1]);
                                        log("wq->[RectListener] case 1: R2 Pushed. count=" + mCount);
                                        bufIdx = mCount = 0;
                                        break;
                                    }
                                    // The enclosing rectangle takes the held slot, and bufIdx
                                    // stays 1, so the next message fills slot 1 again.
                                    mRectData[0] = mRectData[1];
                                    mCount++;
                                    log("wq->[RectListener] case 1: R2>R1.");
                                    break;
                                }
                                if (leftBytes == 0) {
                                    bpData.put(mRectData[0]);
                                    bpData.put(mRectData[1]);
                                    bufIdx = mCount = 0;
                                    log("wq->[RectListener] case 1: R1,R2 Pushed.");
                                    break;
                                }
                                ++bufIdx;
                                break;
                            case 2:
                                // checkRectWraped(a, b) is true when b lies inside a. Here the
                                // third rectangle is tested against the first, and then against
                                // the second.
                                isWraped = checkRectWraped(mRectData[2], mRectData[0]);
                                if (isWraped) { 
                                    bpData.put(mRectData[1]);
                                    bpData.put(mRectData[2]);
                                    bufIdx = mCount = 0;
                                    log("wq->[RectListener] case 2: R2,R3 Pushed.");
                                    break;
                                }
                                isWraped = checkRectWraped(mRectData[2], mRectData[1]);
                                if (isWraped) {
                                    bpData.put(mRectData[0]);
                                    bpData.put(mRectData[2]);
                                    bufIdx = mCount = 0;
                                    log("wq->[RectListener] case 2: R1,R3 Pushed.");
                                    break;
                                }
                                bpData.put(mRectData[0]);
                                bpData.put(mRectData[1]);
                                bpData.put(mRectData[2]);
                                bufIdx = mCount = 0;
                                log("wq->[RectListener] case 2: R1,R2,R3 Pushed.");
                            default:
                                break;
                            }

                            // Leaves the type switch, so the rectangle is not pushed again by the
                            // loop below.
                            break;
                        }
                        // Used when skipping is off or the payload is 592 bytes or less. It queues
                        // any held rectangles and the current one in arrival order; for example,
                        // with one held in slot 0, slots 0 and 1 are pushed.
                        for (int i = 0; i <= bufIdx; i++) {
                            bpData.put(mRectData[i]);
                        }
                        log("wq->[RectListener] " + dlen + " Bytes Pushed.");
                        bufIdx = 0;
                        break;
                    case 2:
                        short w1 = din.readShort();
                        short h1 = din.readShort();

                        // A new width is accepted only if it equals the stored server width or
                        // height, which means a swap of orientation. For example, with a 1920x1080
                        // server, a width of 1080 is accepted.
                        if (w1 == rvc.mServerHeight || w1 == rvc.mServerWidth) {
                            log("wq->[RectListener] New Server Width and Height: " + w1 + ", " + h1);
                            rvc.setCoordinate(w1, h1);
                        } else {
                            logW("wq->[RectListener] Warning: Invalid Rotation! w=" + w1 + ", h=" + h1);
                        }
                        break;
                    default:
                        logE("wq->[RectListener] Error: unsupported msgType=" + msgType);
                        break;
                    }
                } catch (InterruptedException ie) {
                    logE("wq->[RectListener] Thread Interrputed!");
                    break;
                } catch (Throwable e) {
                    logE("wq->[RectListener] Error: Recv image data Exception!");
                    e.printStackTrace();
                    release();
                    // On an unplanned failure the error is shown and dispThread is interrupted, so
                    // it also ends and releases the connection.
                    if (!isInterrupted && maintainConnection) {
                        mConnFailInfo = "Server Connection Closed!";
                        handler.post(showConnFailed);
                        if (pd.isShowing()) {
                            pd.dismiss();
                        }
                        Thread t = dispThread;
                        if (t != null) {
                            t.interrupt();
                        }
                    }
                    break;
                }
            }
            log("wq->[RectListener]**** " + this.currentThread() + " Exit & Clear! ****");
        }
    }

    /**
     * One queued rectangle message: its type, geometry, frame number and its own payload buffer.
     */
    private class BpRect {
        static final int   R_TYPE_PICTURE = 1;
        static final int   R_TYPE_DRAW    = 2;
        int                type;
        int                x, y, w, h, dlen;
        long               fn;
        byte[]             data;

        BpRect(int type, int x, int y, int w, int h, long fn) {
            this.type = type;
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.fn = fn;
            dlen = 0;
            data = null;
        }

        /**
         * Returns false, with dlen left at 0, when the payload array cannot be allocated. It also
         * dismisses the progress dialog in that case.
         */
        boolean allocBuffer(int dlen) {
            boolean isSuccess = false;
            try {
                data = new byte[dlen];
                this.dlen = dlen;
                isSuccess = true;
            } catch (Throwable e) {
                pd.dismiss();
                if (e instanceof OutOfMemoryError) {
                    logE("wq->[allocBuffer] Error: OutOfMemory! Alloc length=" + dlen);
                } else {
                    logE("wq->[allocBuffer] Error: Exception!");
                    e.printStackTrace();
                }
            }
            return isSuccess;
        }

        byte[] getBuffer() {
            return data;
        }

        int getDataLen() {
            return dlen;
        }

        long getFn() {
            return fn;
        }

        int getHeight() {
            return h;
        }

        int getType() {
            return type;
        }

        int getWidth() {
            return w;
        }

        int getX() {
            return x;
        }

        int getY() {
            return y;
        }
    }

    class BitmapImplHint {
        static final long AUTO = 0;
        static final long TILE = 0x2;
        static final long FULL = 0x1;
    }

    /**
     * Its fill style is set in both constructors.
     */
    private Paint                  handleRREPaint     = new Paint();

    /**
     * CTRL_MASK and ALT_MASK are the bits that flip toggles in oldModifiers when the modifier keys
     * are pressed and released.
     */
    final static int CTRL_MASK      = 0x1000;
    final static int SHIFT_MASK     = 0x0001;
    final static int ALT_MASK       = 0x0002;
    final static int META_MASK      = 0 & ~(ALT_MASK | SHIFT_MASK | CTRL_MASK);

    // Modifier/button bitmasks
    final static int MOUSE_BUTTON_LEFT  = 1;
    final static int MOUSE_BUTTON_MIDDLE = 2;
    final static int MOUSE_BUTTON_RIGHT = 4;
    /**
     * The two scroll bits are pressed and released by the volume-key handling and
     * MouseScrollRunnable.
     */
    final static int MOUSE_BUTTON_SCROLL_UP = 8;
    final static int MOUSE_BUTTON_SCROLL_DOWN = 16;
    private final static int MOUSE_BUTTON_NONE  = 0;
}
