/*
 * Client side of a remote view and control session. The constructor opens a TCP connection to the
 * peer and starts a handler thread, and initMessageHandler must then be called before any input
 * events can leave. Key, pointer, fling, file and quit events become semicolon-separated text
 * messages posted to that handler. A separate listener thread gathers UDP payloads from the same
 * peer into a shared byte stream and wakes any thread waiting on it. Scaling state maps local
 * touch coordinates into the server's coordinate space, and timing fields track throughput from
 * TCP reads.
 */
package com.pritelor.source.rvc.protocol;

import android.os.HandlerThread;
import android.os.Message;

import com.pritelor.common.utils.LetvLog;
import com.pritelor.source.common.LMessageHandler;
import com.pritelor.source.rvc.control.MotionEventObj;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Locale;
import java.util.Queue;

public class RvcProto {
    static final String TAG = "RvcProto";

    //=======================================================================
    //---- RVC properties ----
    //=======================================================================
    Socket sock=null;
    DataInputStream is=null;
    DataOutputStream os=null;
    DatagramSocket udp_sock;
    DatagramPacket  packet;
    DataInputStream in;
    DataInputStream is_udp;
    String desktopName;
    boolean inNormalProtocol = false;

    /**
     * Target coordinate space for ScaleX and ScaleY; setCoordinate replaces it when the server
     * reports a new width.
     */
    public int mServerWidth = 1280;
    public int mServerHeight = 720;
    public int mImageWidth = 0;
    public int mImageHeight = 0;
    public int mRotation = 0; //0: unchanged. 1: 90 degree rotation.
    /**
     * Divisor for scaling: while it is 0, double division gives NaN for a 0 coordinate and
     * Infinity otherwise, so the scaled int becomes 0 or Integer.MAX_VALUE.
     */
    public volatile int mCurWidth = 0;
    public volatile int mCurHeight = 0;
    public int mPeerCmdPort = 0;
    public int mPeerTcpPort = 0;
    public int mPeerUdpPort = 0;
    public int mLocalPort = 7900;
    public boolean IsVideoServer = false;

    DatagramSocket udpSock=null;

    private LMessageHandler mHandler=null;
    private HandlerThread mThread=null;

    UdpSockListener UdpThread = null;
    /**
     * Receives every accepted UDP payload through osp; the listener rebuilds its readable snapshot
     * from the whole content after each packet.
     */
    ByteArrayOutputStream arrOs = new ByteArrayOutputStream();
    DataOutputStream osp = new DataOutputStream(arrOs);
    //=======================================================================

    //=======================================================================
    //---- Define message contents for events transfer ----
    //=======================================================================
    static final int QuitMessage        = 1;
    static final int KeyboardEvent      = 4;
    static final int PointerEvent       = 5;
    static final int FlingEvent         = 8;
    static final int FileRecvStart      = 10;
    static final int FileRecvStop       = 11;
    static final int FileDownReq        = 12;

    private static final int DataBUF = 8192*1024;
    /**
     * Static, so the 8 MB buffer and the byte counter are shared by every instance in the process.
     */
    public static byte[] DataArray = new byte[DataBUF]; 
    public static int dataLen = 0;
    public static long count = 0;

    int bitsPerPixel;
    int depth;
    boolean bigEndian;
    boolean trueColour;
    int redShift;
    int greenShift;
    int blueShift;
    int redMax;
    int greenMax;
    int blueMax;

    public int framebufferWidth, framebufferHeight;

    boolean closed;

    //=======================================================================
    public float scaling = 1.0f;
    
    /**
     * Connects at once, so a refused or unreachable host throws IOException from here. Commands go
     * to port + 1 over whatever initUdpSock sets up.
     */
    RvcProto(String host, int port) throws IOException {
        this.host = host;
        this.port = port;
        
        mPeerCmdPort = this.port + 1;
        sock=new Socket(host, port);
        sock.setTcpNoDelay(true);
        // A timeout of 0 makes reads block until data arrives or the socket closes.
        sock.setSoTimeout(0);

        udpSock = new DatagramSocket();
                
        mThread = new HandlerThread("LMessageHandler");
        mThread.start();

        is = new DataInputStream(new BufferedInputStream(sock.getInputStream(), 16384));
        os = new DataOutputStream(sock.getOutputStream());
        
        // timeWaitedIn100us starts at 5, and every later update only raises it or sets it to
        // 10000, so kbitsPerSecond never divides by zero.
        timing = false;
        timeWaitedIn100us = 5;
        timedKbits = 0;
    }

    /**
     * With no rotation, x = 100, mCurWidth = 640 and mServerWidth = 1280 give (100 / 640) * 1280 =
     * 200. When rotated, the local y takes the role of the server x.
     */
    private int ScaleX(int x, int y) {        
        if (mRotation == 1) {
            x = y;
        }
        
        return (int)((double)x/(double)mCurWidth  * (double)mServerWidth);
    }
    
    /**
     * When rotated, the y is mirrored from x: framebufferWidth = 720 and x = 100 give y = 620,
     * which is then scaled by mServerHeight / mCurHeight.
     */
    private int ScaleY(int x, int y) {        
        if (mRotation == 1) {
            y =  framebufferWidth - x;
        }

        return (int)((double)y/(double)mCurHeight * (double)mServerHeight);
    }
    
    //
    // Write a key event
    //
    private void writeKeyEvent(int keySym, boolean down) {
        LetvLog.i(TAG,"wq->[writeKeyEvent]  IN !");

        // Appends one 8-byte event: type 4, the down flag, two zero bytes and keySym in big-endian
        // order. The 72-byte buffer holds 9 events, so callers reset eventBufLen before each
        // batch.
        eventBuf[eventBufLen++] = 4;
        eventBuf[eventBufLen++] = (byte) (down ? 1 : 0);
        eventBuf[eventBufLen++] = 0;
        eventBuf[eventBufLen++] = 0;
        eventBuf[eventBufLen++] = (byte) ((keySym >> 24) & 0xff);
        eventBuf[eventBufLen++] = (byte) ((keySym >> 16) & 0xff);
        eventBuf[eventBufLen++] = (byte) ((keySym >> 8) & 0xff);
        eventBuf[eventBufLen++] = (byte) (keySym & 0xff);

        // Code 4097 carries the text commands; if initMessageHandler has not run, the message is
        // dropped.
        Message msg = new Message();
        String praseStr = "4;" + (down ? 1 : 0) + ";" + keySym;
        msg.what = 4097;
        msg.obj  = praseStr;
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
        LetvLog.i(TAG,"wq->[writeKeyEvent] Send Key String:"+praseStr);
    }

    //
    // Close connection with the viewer
    //
    synchronized void close() {
        // An exception at any step skips the steps after it, including setting closed.
        try {
            if (sock != null) {
                sock.close();
                sock = null;
            }
            if (udpSock != null) {
                udpSock.close();
                udpSock=null;
            }
            if (udp_sock != null) {
                // Closing this socket makes a blocked receive in UdpSockListener throw, so its
                // loop can reach the closed check.
                udp_sock.close();
            }
            
            if (mThread != null) {            
                mThread.getLooper().quit();
                mThread.interrupt();
                mThread=null;
            }
            
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.getLooper().quit();
                mHandler = null;
            }
            
            if (is != null) {
                is.close();
                is = null;
            }
            if (os != null) {
                os.close();
                os = null;
            }

            // Set last; UdpSockListener polls it through closed() to end its loop.
            closed = true;
            LetvLog.v(TAG, "wq->[close] RVC socket close success.");
        } catch (Exception e) {
            // ignore.
            LetvLog.v(TAG, "wq->[close] Error: RVC socket close Exception!");
            e.printStackTrace();
        }
    }

    synchronized boolean closed() {
        return closed;
    }
    
    String host;
    int port;
    
    /**
     * The handler uses the looper of the thread started in the constructor; after close that
     * thread is null, and the resulting exception is caught and logged here.
     */
    protected void initMessageHandler() {  
        if(mHandler != null) {
            return;
        }      
        try {
            mHandler = new LMessageHandler(mThread.getLooper());
            mHandler.initUdpSock(host, mPeerCmdPort);
        } catch(Exception e) {
            LetvLog.e(TAG,"wq->[initMessageHandler] Error: RVC initUdpSock Exception!");
            e.printStackTrace();
        }
    }
    
    boolean timing;
    long timeWaitedIn100us;
    long timedKbits;
    
    //
    // Return the number of kilobits/second during the last timing run
    //
    public long kbitsPerSecond() {
        // Rate over the timed window: 1000 kbits in 500 units of 100 µs gives 1000 * 10000 / 500 =
        // 20000 kbit/s.
        return timedKbits * 10000 / timeWaitedIn100us;
    }

    /**
     * Prints each byte as two uppercase hex digits plus a space; a byte of 10 prints "0A ".
     */
    public void printHexString(String info, byte[] b) { 
        System.out.print(info);
        for (int i = 0; i < b.length; i++) { 
          String hex = Integer.toHexString(b[i] & 0xFF);
          if (hex.length() == 1) { 
            hex = '0' + hex;
          } 
          System.out.print(hex.toUpperCase(Locale.getDefault()) + " ");
        } 
        System.out.println("");
      } 

    int readCompressLen() throws IOException {
        // Reads a 4-byte big-endian int from the TCP stream and blocks until all four bytes
        // arrive.
        int compressLen = is.readInt();            
        LetvLog.i(TAG, "wq->[readCompressLen] received compressLen ="+compressLen);
        return compressLen;
    }

    //
    // Read "length" bytes into "buf[]" starting from "offset".  (CN)
    // 
    public void readFully(byte[] buf) throws IOException {
        readFully(buf, 0, buf.length);
    }
    
    /**
     * Blocks until exactly length bytes are read; if the stream ends first, DataInputStream throws
     * EOFException.
     */
    public void readFully(byte[] buf, int offset, int length) throws IOException {        
        long before = 0;
        if (timing)
            before = System.currentTimeMillis();

        try {
            is.readFully(buf, offset, length);
        } catch(SocketTimeoutException e) {
            LetvLog.e(TAG,"wq->[readFully] TCP socket Read Timeout !");
            throw e;
        }
        LetvLog.i(TAG, "wq->[readFully] off=" +offset+ ", len="+length+",timing="+timing+",available: " + is.available());

        // Example: 125000 bytes in 50 ms give kbits = 1000 and timeWaited = 500 units of 100 µs,
        // which lies inside the clamps [250, 1000000] and is added unchanged.
        if (timing) {
            long after = System.currentTimeMillis();
            // Milliseconds times 10 gives units of 100 µs, the unit that kbitsPerSecond divides
            // by.
            long timeWaited = 10 * (after - before);
            int kbits = length * 8 / 1000;

            // limit collection of statistics for now to the nominal range of 1ms to 1s per update
            // XXX proper continuous min-max tracking would be nicer
            if (timeWaited > 1000 * kbits)
                timeWaited = 1000 * kbits;
            // The floor of kbits / 4 bounds the rate one read can add, and it also absorbs a clock
            // that steps backwards.
            if (timeWaited < kbits / 4)
                timeWaited = kbits / 4;

            timeWaitedIn100us += timeWaited;
            timedKbits += kbits;
        }
    }
    
    byte eventBuf[] = new byte[72];    //16+64
    int eventBufLen = 0;

    //
    // Read the server message type (CN)
    //
    int readServerMessageType() {  
        try {
            int ret=is.readUnsignedByte();
            return ret;
        } catch (SocketTimeoutException e) {
            LetvLog.e(TAG,"wq->[readServerMessageType2]  TCP socket Read Timeout !");
            throw RvcProto.<RuntimeException>sneakyThrow(e);
        } catch (IOException e) {
            throw RvcProto.<RuntimeException>sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast to T is not checked, so a checked exception is thrown as it
        // is. The RuntimeException return type lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }

    //
    // Mark the connection as being in the normal protocol phase
    //
    void readServerInit() {
        inNormalProtocol = true;
    }

    /**
     * A new width stores the new server size and swaps the local width and height: with a server
     * of 1280x720 and a local size of 1280x720, a call with (720, 1280) makes both 720x1280.
     */
    void setCoordinate(int x, int y) {
        if (x != mServerWidth) {
            mServerWidth = x;
            mServerHeight = y;
            
            // swap
            x = mCurWidth;   mCurWidth  = mCurHeight;    mCurHeight = x;
        }
        
        // The mapping counts as rotated whenever the local width no longer equals the framebuffer
        // width.
        mRotation = (mCurWidth == framebufferWidth) ? 0 : 1;
        LetvLog.v(TAG, "wq->[setCoordinate] w = "+mCurWidth+", h="+mCurHeight+", coordinate rotation="+mRotation);
    }

    void setFramebufferSize(int width, int height) {
        framebufferWidth = width;
        framebufferHeight = height;
    }
    
    /**
     * Example: 30000 kbits over 20000 units becomes 15000 kbits over 10000 units, which keeps the
     * rate and halves the weight of old samples.
     */
    public void startTiming() {
        timing = true;

        // Carry over up to 1s worth of previous rate for lowpass filtering.
        if (timeWaitedIn100us > 10000) {
            timedKbits = timedKbits * 10000 / timeWaitedIn100us;
            timeWaitedIn100us = 10000;
        }
    }

    /**
     * Receives UDP datagrams on a fixed port and appends those from the TCP peer's address to
     * arrOs. After each one it rebuilds the shared stream in from the full buffer and calls notify
     * on this listener's monitor.
     */
    public class UdpSockListener extends Thread {

        byte[] buf = null;
        byte[] outArr = null;
        DatagramPacket packet;
        int recvLen = 0;

        @Override
        public void run() {
            try {
                // Datagrams longer than this are truncated by DatagramPacket to the first 1560
                // bytes.
                final int MAXLEN = 1560;
                // With no TCP socket, peerAddr is null and every datagram received is ignored.
                final InetAddress peerAddr = (sock != null) ? sock.getInetAddress() : null;
                
                // Gives readers an initial snapshot before the first packet arrives.
                outArr = arrOs.toByteArray();
                in = new DataInputStream(new ByteArrayInputStream(outArr));
                
                buf = new byte[MAXLEN];
                packet = new DatagramPacket(buf, 0, buf.length);
                String info = "wq->[UdpSockListener] client recv thread is running...";
                try 
                {
                    // If port 5902 cannot be bound, the thread ends here and no UDP data is
                    // collected.
                    udp_sock = new DatagramSocket(5902);
                } catch (Exception e) {
                    LetvLog.e(TAG, "udp_sock create ERROR!!!"+" udp_sock="+udp_sock);
                    return;
                }

                while (!closed()) {
                    LetvLog.i(TAG, info);
                    // Reset on each pass, so a failed receive or a datagram from another host adds
                    // nothing.
                    recvLen = 0;
                    try {
                        udp_sock.receive(packet);     
                        if (peerAddr != null && peerAddr.equals(packet.getAddress())) {
                            recvLen = packet.getLength();
                        }
                    } catch (Exception e) {

                        LetvLog.e(TAG, "udp_sock recv ERROR!!!"+" udp_sock="+udp_sock);                    
                    }
                    // Running total of accepted UDP bytes across all instances.
                    RvcProto.count += recvLen;
                    
                    if (recvLen > 0) 
                    {
                        try {
                            osp.write(packet.getData(), 0, recvLen);
                            osp.flush();
                        } catch (Exception e) {
                            LetvLog.e(TAG, "os write ERROR!!!"+" udp_sock="+udp_sock);
                        }
                        
                        // A thread waiting on this listener object must hold the same monitor;
                        // notify wakes one such waiter after the new snapshot is in place.
                        synchronized(this) {
                            outArr = arrOs.toByteArray();
                            in = new DataInputStream(new ByteArrayInputStream(outArr));
                            try {
                                LetvLog.i(TAG, "[UdpSockListener] client ===>  in.available=" + in.available());
                            } catch (Exception e) {
                                LetvLog.i(TAG, "[UdpSockListener]  in.available()  Exception !!");
                            }
                            
                            LetvLog.i(TAG, ""+Thread.currentThread().getName() + " call notify()  ......");
                            notify();
                        }
                    }
                    info = "[UdpSockListener] client=> recvLen="+recvLen+", count ="+count;
                }
                udp_sock.close();

            } catch (Exception e) {
                LetvLog.e(TAG, "ERROR  UdpSockListening " + e.getMessage());
                return;
            }
        }
    }

    public long timeWaited() {
        return timeWaitedIn100us;
    }
    
    /**
     * Posts "10;" for start and "11;" for stop as a text command.
     */
    public void writeFileTransMessage(boolean isStart) {
        Message msg = new Message();
        String praseStr = null;      
        
        if (isStart) {
            praseStr = FileRecvStart + ";";
        } else {
            praseStr = FileRecvStop + ";";
        }
        
        if(mHandler != null) {
             msg.what = 4097;
             msg.obj  = praseStr;
             mHandler.sendMessage(msg);
        }
    }
    
    /**
     * Posts "12;<local address>;" so the peer knows where to send the file; with no socket it logs
     * and sends nothing.
     */
    public void writeFileDownloadReq() {
        Message msg = new Message();       
        String praseStr = null; 
        
        if (null != sock) 
        {
            String addr = sock.getLocalAddress().toString();
            // InetAddress.toString starts with "/" when there is no host name, so the first
            // character is dropped.
            addr = addr.substring(1);
            LetvLog.i(TAG, "wq->[writeFileDownloadReq] localAddr="+addr);
            praseStr = FileDownReq +";" +addr +";";
        } else {
            LetvLog.e(TAG, "wq->[writeFileDownloadReq] Error: local Address is null!");
            return;
        }
        
        if(mHandler != null) {
             msg.what = 4097;
             msg.obj  = praseStr;
             mHandler.sendMessage(msg);
         }
    }
    
    public void startUdpRecvProc() {
        // A second call only logs, so each instance runs at most one listener.
        if(UdpThread != null) {
            LetvLog.i(TAG, "UdpThread was already active!");
        } else {
            LetvLog.i(TAG,"startUdpRecvProc started !!");
            UdpThread = new UdpSockListener();
            UdpThread.start();
        }
    }
    
    public void stopTiming() {
        timing = false;
        
        if(timeWaitedIn100us < timedKbits/2) {
            timeWaitedIn100us = timedKbits/2;  // caps the measured rate at 20 Mbps
        }
    }

    //for send key event msg
    int oldModifiers = 0;
    
    /**
     * Write capture mode id to Server. 
     * @param capMode
     */
    public void writeCapMode(int capMode) {
        // Code 4100 carries the mode in arg1 instead of as a text payload.
        Message msg = new Message();
        msg.what = 4100;
        msg.arg1 = capMode;
        if(mHandler != null) {
            mHandler.sendMessage(msg);
        }
        LetvLog.i(TAG, "wq->[writeCapMode]  send MSG_CAP_MODE message.");
    }
    
    /**
     * Write just pressing and releasing virtual keys.
     */    
    void writeCtrlAltDel() {
        // Writes raw 8-byte events straight to the TCP stream, in two batches: modifiers 0x1002
        // (ctrl and alt bits) and key 0xffff pressed, then the key released and the modifiers
        // cleared. In the second batch the repeated modifier call emits nothing because
        // oldModifiers already matches.
        LetvLog.i(TAG,"wq->[writeCtrlAltDel]  IN !");

        try {
            eventBufLen = 0;
            writeModifierKeyEvents(0x1002, true);
            writeKeyEvent(0xffff, true);
            os.write(eventBuf, 0, eventBufLen);
            eventBufLen = 0;
            writeModifierKeyEvents(0x1002, true);
            writeKeyEvent(0xffff, false);
            writeModifierKeyEvents(0x1002, false);
            os.write(eventBuf, 0, eventBufLen);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }       
    }

    /**
     * Write key event 
     * @param keySym
     * @param metaState modifier state of the key event
     * @param down
     */	
    synchronized void writeKeyEvent(int keySym, int metaState, boolean down)
    {
        // On a press, modifiers go down before the key; on a release, the key goes up before the
        // modifiers clear. A keySym of 0 sends only the modifier changes.
        eventBufLen = 0;
        if (down) {
            writeModifierKeyEvents(metaState, down);
        }
        if (keySym != 0) {
            writeKeyEvent(keySym, down);
        }
        if (!down) {
            writeModifierKeyEvents(metaState, down);
        }
        
        LetvLog.i(TAG, "wq->[writeKeyEvent] send Key Event: keySym=" + keySym +  ", down=" + down +", State=" + metaState);
    }
    
    /**
     * Write modifier Key events(CN)
     * @param modifiers
     * @param down
     */
    void writeModifierKeyEvents(int modifiers, boolean down) {
        // a release clears all modifiers
        if (!down) {
            modifiers = 0;
            down = true;
        }

        // ctrl
        if ((modifiers & 0x1000) != (oldModifiers & 0x1000)) {
            writeKeyEvent(0xffe3, down
            	&& (modifiers & 0x1000) != 0);
        }
        // shift
        if ((modifiers & 0x1) != (oldModifiers & 0x1)) {
            writeKeyEvent(0xffe1, down
            	&& (modifiers & 0x1) != 0);
        }
        // meta (mask is 0, so never sent)
        if ((modifiers & 0) != (oldModifiers & 0)) {
            writeKeyEvent(0xffe7, down
            	&& (modifiers & 0) != 0);
        }
        // alt
        if ((modifiers & 0x2) != (oldModifiers & 0x2)) {
            // Since down is always true here, this reduces to "alt bit set", the same rule as the
            // other modifiers.
            writeKeyEvent(0xffe9, !(down
            	&& (modifiers & 0x2) == 0));
        }

        // Remembered so that the next call emits only the changes.
        oldModifiers = modifiers;
    }
    
    /**
     * Write pointer fling events(CN)
     * Message format: 8;count;x;y;timeSinceFirstEvent;...
     * @param queue
     */
    public void writeOnFlingPointer(Queue<MotionEventObj> queue) {
        int qlen = queue.size();
        int i=0;
        
        // Needs a non-empty queue: peek returns null on an empty one and getEventTime then throws.
        // All qlen events are drained.
        long startTime = queue.peek().getEventTime();
        
        String praseStr = FlingEvent + ";" + qlen + ";";    //numsMotionEvents
        MotionEventObj meObj;
        for (i=0; i<qlen; i++) {
            meObj = queue.poll();
                        
            // Times are offsets from the first event: events at 1000 and 1016 ms give 0 and 16.
            praseStr += ScaleX(meObj.getX(), meObj.getY()) + ";" + ScaleY(meObj.getX(), meObj.getY())
                        + ";" + (int)(meObj.getEventTime()-startTime) + ";";
        }
       LetvLog.i(TAG, "wq->[writeOnFlingPointer] postMessage=>[" + praseStr+"]");

        Message msg = new Message();
        // Code 4101 marks fling messages, apart from the 4097 text commands.
        msg.what = 4101;
        msg.obj = praseStr;
        
        if (mHandler != null) 
            mHandler.sendMessage(msg);

    }
    
    /**
     * Write pointer event 
     * Message format: 5;pointerMask;scaledX;scaledY
     * @param x
     * @param y
     * @param modifiers
     * @param pointerMask
     */
    synchronized void writePointerEvent(int x, int y, int modifiers, int pointerMask) throws IOException {
        // Scaled with the same mapping as flings, so both reach the server in its coordinate
        // space.
        int scaleX = ScaleX(x,y);    int scaleY = ScaleY(x,y);
        LetvLog.i(TAG,"wq->[writePointerEvent] send Mouse Event: Pointer: ("+x+","+y+"), ==> Pointer:("+scaleX+", "+scaleY+")" +
                ", pointerMask="+pointerMask+", modifiers="+modifiers);

        eventBufLen = 0;
        writeModifierKeyEvents(modifiers, true);
        // releasing the pointer releases all modifier keys
        if (pointerMask == 0) {
            // A release clears every modifier, so the 0x1003 mask passed here has no effect on the
            // result.
            writeModifierKeyEvents(0x1003, false);
        }

        String praseStr = PointerEvent + ";" + pointerMask + ";" + scaleX + ";" + scaleY;

        Message msg = new Message();
        msg.what = 4097;
        msg.obj = praseStr;
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }
    
    /**
     * Write quit message
     */
    public void writeQuitMessage() {
        // Posts "1;"; like every message it is dropped if the handler was never set up or close
        // has run.
        Message msg = new Message();
        msg.what = 4097;
        msg.obj = QuitMessage + ";";
        if(mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

}
