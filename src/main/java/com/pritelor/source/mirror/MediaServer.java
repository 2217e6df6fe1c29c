/*
 * Runs a screen-mirroring sender as an Android service. A start intent or a START_MIRROR broadcast
 * carries a "host:port" address and the screen-capture consent result, and the consent result
 * becomes a MediaProjection. A cast thread then starts MirrorListener, which accepts peer
 * connections on mLocalPort and hands each one to a ScreenRecorder. The same thread opens a
 * control TCP connection to the target, runs a fixed handshake and starts TcpMsgListener to wait
 * for stop commands. The static IsRunning flag gates starting and stopping across onStartCommand,
 * the receiver and stopMediaServer.
 */
package com.pritelor.source.mirror;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.pritelor.common.utils.LetvLog;
import com.pritelor.source.common.LMessageHandler;
import com.pritelor.source.rvc.protocol.CastMode;
import com.pritelor.source.rvc.protocol.ServiceCtrl;
import com.pritelor.source.rvc.utils.ServiceUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class MediaServer extends Service {

	public static final String TAG = MediaServer.class.getName();
	public static final boolean  IsDebug = true;
	public static final boolean IsForeGround = false;
	public static final boolean IsNotify = false;
	public static final String Server_Addr = "com.pritelor.source.mirror.serverAddr";
	public static final String Result_Data = "com.pritelor.source.mirror.idata";

	public static final String START_MIRROR = "com.pritelor.source.mirror.START_MIRROR";
	public static final String STOP_MIRROR = "com.pritelor.source.mirror.STOP_MIRROR";
	
	/**
	 * Callers set this before startMediaServer runs, so a second start request sees the server as
	 * busy. startMediaServer clears it if setup fails, and stopMediaServer clears it on stop.
	 */
	public static volatile boolean IsRunning = false;
	
	/** Audio control Module */
	public	volatile AudioManager mAm = null;
	/** Screen Cast Module */
	public volatile MediaProjection mMediaProjection = null;
	private volatile Intent mResultData = null;
	private volatile String mServerAddr = null;
	private volatile String mServerIp = null;
	/**
	 * This is static and is replaced on each start, so it always refers to the most recently
	 * launched cast thread.
	 */
	private static Thread mCastThread = null; 
	
	private Handler handler = null;
	private Notification notification = null;

	
	MirrorListener mCastListener = null;
	MirrorReceiver mMirrorRec = null;
	/** Connection module */
	volatile Socket mSock = null;
	DatagramSocket mUdpSock = null;
	LMessageHandler mUdpHandler = null;
	HandlerThread mThread = null;
	DataInputStream in = null;
	DataOutputStream os = null;
	
	/** screen settings */
	int mServerWidth = 0;
	int mServerHeight = 0;
	int mImageWidth = 0;
	int mImageHeight = 0;
	
	/**
	 * All three ports are filled in by the handshake in initConnection. The TCP and UDP ports are
	 * handed to every ScreenRecorder as audio ports, and the UDP port also addresses
	 * LMessageHandler.
	 */
	int mPeerCmdPort = 0;
	int mPeerTcpPort = 0;
	int mPeerUdpPort = 0;

	/**
	 * ParseIntentData overwrites this with the port parsed from the address extra before any
	 * connection is made.
	 */
	volatile int mServerPort = 7777;
	/**
	 * MirrorListener binds this port, and the handshake sends it first so the peer learns where to
	 * connect back.
	 */
	int mLocalPort = 7900;
	/**
	 * The handshake sends this flag. While it is false, MirrorListener also writes the
	 * music-active state to each new client.
	 */
	boolean IsVideoServer = false;
	
	TcpMsgListener mTcpMsgListener = null;
	
	public class MyBinder extends Binder {
		MediaServer getService() {
			return MediaServer.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		log("FilesTransServer::onBind !");
		return null;
	}

	@Override
	public void onCreate() {
		log("wq->[onCreate] FilesTransServer::onCreate !");
		super.onCreate();
		
		registerReceiver();

		handler = new Handler(Looper.getMainLooper());
		try {
			// LMessageHandler later runs on this thread's looper. stopMediaServer quits and nulls
			// it, and startMediaServer recreates it when it is null.
			mThread = new HandlerThread("FilesTransServer");
			mThread.start();
			
		} catch (Exception e) {
			logE("wq->[onCreate] Error: create handler thread Failed!");
			e.printStackTrace();
		}
		
		mAm = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		if (mAm == null) {
			logE("wq->[onCreate] Error: Couldn't get AudioManager reference!");
		}
		log("wq->[onCreate] Media Server Service Started...");
	}

	@Override
	public void onDestroy() {
		log("wq->[onDestroy] FilesTransServer onDestroy!");
		// The receiver is unregistered first, so no START or STOP broadcast can reach it during
		// teardown. stopMediaServer returns at once if IsRunning is already false.
		super.onDestroy();
		if (mMirrorRec != null) {
			unregisterReceiver(mMirrorRec);
			mMirrorRec = null;
		}
		showTextOnScreen("Screen Cast Server service was killed.");
		stopMediaServer(true);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		log("FilesTransServer::onStart!");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		log("FilesTransServer::onStartCommand !");
		if (!IsRunning) {
			log("wq->[onStartCommand] Ready to start FilesTransServer Service...");
			mResultData = (Intent)intent.getParcelableExtra(Result_Data);
			mServerAddr = intent.getStringExtra(Server_Addr);
			if (IsDebug) log("wq->[onStartCommand] mResultData = " + mResultData);
			// ParseIntentData reads both extras again and splits the address. On failure IsRunning
			// stays false, so a later request can still start the server.
			if (ParseIntentData(intent) < 0) {
				logE("wq->[MirrorReceiver] Media Server Start Failed!");
				showTextOnScreen("Error: Media Server Start Failed!");
				return START_NOT_STICKY;
			}
			log("wq->[onStartCommand] starting...");
			// IsRunning is set before the start so that concurrent requests are refused.
			// startMediaServer resets it if projection or audio setup fails.
			IsRunning = true;

			ImprovePriority(getPackageName());

			startMediaServer(mServerIp, mServerPort);
			log("wq->[onStartCommand] package name=" + getPackageName());

		} else {
			log("wq->[onStartCommand] FilesTransServer is running! return!");
		}

		return START_NOT_STICKY;
	}

	private int ParseIntentData(Intent intent) {
		mResultData = (Intent)intent.getParcelableExtra(Result_Data);
		mServerAddr = intent.getStringExtra(Server_Addr);
		
		String[] addr = mServerAddr.split(":");
		if (addr.length < 2) {
			logE("wq->[MirrorReceiver] Error: Bad format Server Address! Return!");
			showTextOnScreen("Error: Bad format Server Address! :)");
			return -1;
		}
		try {
			mServerIp = addr[0];
			mServerPort = Integer.parseInt(addr[1]);
			log("wq->[ParseIntentData] OK.");
		} catch (Exception e) {
			logE("wq->[ParseIntentData] Error: Parse Failed! " + e.getMessage());
			return -1;
		}
		return 0;
	}

	/**
	 * init the connection
	 * @param strHost: target address
	 * @param port: target port
	 * @return 0 if success, other eles failed
	*/
	private int initConnection(String strHost, int port) throws IOException {
		// The handshake order must match the peer exactly. It writes a short (mLocalPort), a byte
		// (the cast mode ordinal) and a boolean. It then reads seven big-endian shorts and one
		// unsigned byte. Because readShort is signed, a port above 32767 arrives as a negative
		// int.
		log("wq->[initConnection] Connecting to " + strHost + ", port " + port + "...");
		try {
			mUdpSock = new DatagramSocket();
			mSock = new Socket();
			// The connect call waits at most 5000 ms. A timeout or refusal throws, and the catch
			// turns that into -1.
			mSock.connect(new InetSocketAddress(strHost, port), 5000);
			if (!mSock.isConnected()) {
				logE("wq->[initConnection] Error: Connect Failed! Return!");
				return -1;
			}
			mSock.setTcpNoDelay(true);
			// A timeout of 0 makes reads block without limit, which lets TcpMsgListener wait
			// indefinitely for the next command byte.
			mSock.setSoTimeout(0);
			logI("wq->[initConnection] Connected to server=> [" + strHost + ":" + port + "]");
		} catch (Exception e) {
			logE("wq->[initConnection] Error: connect Exception!");
			e.printStackTrace();
			return -1;
		}
		in = new DataInputStream(new BufferedInputStream(mSock.getInputStream(), 16*1024));
		os = new DataOutputStream(mSock.getOutputStream());
		
		os.writeShort(mLocalPort);
		os.writeByte(CastMode.Video.ordinal());
		os.writeBoolean(IsVideoServer); 		// Receiver is video service or music service
		//read data
		mServerWidth = (int)in.readShort();
		mServerHeight = (int)in.readShort();
		mImageWidth = (int)in.readShort();
		mImageHeight = (int)in.readShort();
		mPeerCmdPort = (int)in.readShort();
		mPeerTcpPort = (int)in.readShort();
		mPeerUdpPort = (int)in.readShort();
		
		// This needs mThread to be started; startMediaServer guarantees that before the cast
		// thread runs.
		mUdpHandler = new LMessageHandler(mThread.getLooper());
		mUdpHandler.initUdpSock(strHost, mPeerUdpPort);

		log("wq->[initConnection] host=["  + strHost + "], PeerTcpPort=" + port + ", PeerUdpPort=" + mPeerUdpPort + ", PeerCmdPort=" + mPeerTcpPort);
		log("------------------------------------------------------------------------------------------------");
		log("wq->[initConnection] Recv Server Settings: " + " serverWidth=" + mServerWidth +  ", serverHeight=" + mServerHeight + ", imageWidth=" + mImageWidth + ", imageHeight=" + mImageHeight + ", peerTcpPort=" + mPeerTcpPort + ", peerUdpPort=" + mPeerUdpPort);
		log("------------------------------------------------------------------------------------------------");
		// The cap mode is read only to keep the stream aligned and is logged; nothing else uses
		// it.
		int capMode = in.readUnsignedByte(); //read cap mode
		log("wq->[initConnection] capMode=" + capMode + ", +++++");
		// The listener starts only after the handshake has been fully read, so it reads just the
		// command bytes that follow it.
		mTcpMsgListener = new TcpMsgListener(mSock);
		mTcpMsgListener.start();
		return 0;
	}

	/** 
	* 构造MediaProjection
	* @param: mResultIntent IntentData got from MediaProjectionManager
	* @return: 0 for success, -1 for error!
	* */
	private int setUpMediaProjection(Intent mResultIntent) {
		// MediaProjection requires API level 21. mResultIntent must be the data returned with the
		// user's screen-capture consent.
		if (Build.VERSION.SDK_INT < 21) {
			logE("[setUpMediaProjection] " + "Error: Current API Level is to Low( < 21) ! Return!");
			showTextOnScreen("Error: Current API Level is to Low( < 21) ! Return!");
			return -1;
			
		} else if (mResultIntent == null) {
			logI("[setUpMediaProjection] Error: mResultIntent == null ! Return!");
			showTextOnScreen("Error: setUpMediaProjection Failed! ResultIntent is null!");
			return -1;
		}
		// RESULT_OK is passed as the result code because only the consent data is stored, not the
		// original code.
		mMediaProjection = getMediaProjectionManager().getMediaProjection(Activity.RESULT_OK, mResultIntent);
		if (mMediaProjection != null) {
			logI("[setUpMediaProjection] Setup Success. ");
		} else {
			logE("[setUpMediaProjection] Error: getMediaProjection Failed!");
			showTextOnScreen("Error: setUpMediaProjection Failed! Return!");
			return -1;
		}
		return 0;
	}

	private MediaProjectionManager getMediaProjectionManager() {
		return (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
	}
	
	/**
	 * Sends the BOOST_DOWNLOADING broadcast with enabled set to true. ReducePriority sends the
	 * same broadcast with enabled set to false.
	 */
	public void ImprovePriority(String pkg) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.BOOST_DOWNLOADING");
		intent.putExtra(pkg," com.android.contacts ");
		intent.putExtra("enabled",true);
		sendBroadcast(intent);
	}

	public void ReducePriority(String pkg) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.BOOST_DOWNLOADING");
		intent.putExtra(pkg," com.android.contacts ");
		intent.putExtra("enabled",false);
		sendBroadcast(intent);
	}
	
	/**
	 * Synchronized so overlapping stop paths do not close the same objects twice. Closing mSock
	 * first makes TcpMsgListener's blocked readByte throw, which ends that loop. Everything runs
	 * in one try, so an exception in one close skips the closes that follow it.
	 */
	synchronized void closeConnection()
	{
		try {
			if (mSock != null) {
				mSock.close();
				mSock = null;
			}
			if (mUdpSock != null) {
				mUdpSock.close();
				mUdpSock = null;
			}
			if (in != null) {
				in.close();
				in = null;
			}
			if (os != null) {
				os.close();
				os = null;
			}
			// The listener is interrupted only if it has not already flagged itself as stopped.
			if (mTcpMsgListener != null && !mTcpMsgListener.isInterrupted) {
				mTcpMsgListener.interrupt();
				mTcpMsgListener = null;
			}
			logI("wq->[closeConnection] Close Success.");
			
		} catch (Exception e) {
			logE("wq->[closeConnection] Error: close Exception!");
			e.printStackTrace();
		}
	}

	public void showTextOnScreen(String msg) {
	}

	public  void logI(String msg) {
			LetvLog.i(TAG, msg);
	}

	public  void logE(String msg) {
		LetvLog.e(TAG, msg);
	}

	public  void logW(String msg) {
			LetvLog.w(TAG, msg);
	}

	public void log(String msg) {
			LetvLog.v(TAG, msg);
	}

	/** Start the media Server */
	void startMediaServer(final String strHost, final int port) {
		// Returns as soon as the cast thread starts, so the log entry saying "Success" does not
		// mean the connection is up. Failures on the cast thread call stopMediaServer(true).
		log("wq->[startMediaServer] =>Target:[" + strHost + ":" + port + "]");
		
		Intent intent = new Intent();
		intent.setAction("com.pritelor.source.rvc.ui.STOP_CTRL");
		// The ordered STOP_CTRL broadcast is sent before capture setup begins.
		sendOrderedBroadcast(intent, null);
		
		// Callers set IsRunning before calling this method, so each early return here resets it.
		if (setUpMediaProjection(mResultData) < 0) {
			logE("[startMediaServer] Error: Set Up MediaProjection Failed!!");
			showTextOnScreen("Fatal Error: Set Up MediaProjection Failed! Exit! :(");
			IsRunning = false;
			return;
		}
		if (mAm == null) {
			logE("wq->[startMediaServer] Error: mAm is null! start Failed!");
			showTextOnScreen("Error: Init Audio Failed! Start Failed! Exit! :(");
			IsRunning = false;
			return;
		}
		// This is needed after a receiver-driven restart, because stopMediaServer(false) quits and
		// nulls mThread.
		if (mThread == null) {
			mThread = new HandlerThread("FilesTransServer");
			mThread.start();
		}
		mCastThread = new Thread() {
			public void run() {
				try {
				mCastListener = new MirrorListener(mMediaProjection, mAm);
				mCastListener.start();
				// After starting the listener, the thread pauses 50 ms before the handshake that
				// announces mLocalPort to the peer.
				Thread.sleep(50);
				if (initConnection(strHost, port) < 0) {
					logE("wq->[startMediaServer] Error: startMediaServer Failed! Exit!");
					// A failed connection tears everything down, including the service.
					stopMediaServer(true);
				} else {
					logI("wq->[startMediaServer] InitConnection success.");
				} 
				
				} catch (Throwable t) {
					stopMediaServer(true);
					logE("wq->[startMediaServer] Error: InitConnection Failed.");
					t.printStackTrace();
				}
			}
		};
		mCastThread.start();
		showTextOnScreen("Media Server Started!");
		logI("wq->[startMediaServer] Success.");
	}

	/** Stop the media Server */
	void stopMediaServer(boolean isStopService) {
		if (!IsRunning) {
			logW("wq->[stopMediaServer] Warning: FilesTransServer already stopped!");
			return;
		}
		try {
			// These two bytes are posted as message 0x1002 through mUdpHandler. That only happens
			// when a handshake has created the handler.
			byte cmdBuf[] = {0x12, 0x72};
			Message msg = new Message();
			msg.obj = (Object)cmdBuf;
			msg.what = 0x1002;
			if (mUdpHandler != null) {
				mUdpHandler.sendMessage(msg);
				logI("wq->[stopMediaServer] post CMD =>[" + cmdBuf.toString() + "]");
			}
		} catch (Exception e) {
			logE("wq->[stopMediaServer] Error: Post Message Exception!");
			e.printStackTrace();
		}
		try {
			if (mCastListener != null && !mCastListener.isInterrupted) {
				mCastListener.interrupt();
				mCastListener = null;
				logI("wq->[stopMediaServer] FilesTransServer Stop Success.");
			} else {
				logI("wq->[stopMediaServer] Media Server has already Stopped.");
			}
			if (mThread != null) {
				// mUdpHandler runs on this looper, so quitting it stops that handler's message
				// processing.
				mThread.getLooper().quit();
				mThread = null;
			}
			closeConnection();
			if (mCastThread != null) {
				mCastThread.interrupt();
				mCastThread = null;
			}
			IsRunning = false;

			// Only a full stop clears MirrorActivity.mMediaIntent and releases the handlers and
			// audio manager.
			if (isStopService) {
				MirrorActivity.mMediaIntent = null;
				if (mUdpHandler != null) {
					mUdpHandler.removeCallbacksAndMessages(null);
					mUdpHandler.getLooper().quit();
					mUdpHandler = null;
				}
				if (handler != null) {
					handler.removeCallbacksAndMessages(null);
					handler = null;
				}
				if (mAm != null) {
					if (Build.VERSION.SDK_INT >= 23) {
						mAm.unregisterAudioDeviceCallback(null);
					}
					mAm = null;
				}
				stopSelf();
				logI("wq->[stopMediaServer] Stop Service.");
			}
			logI("wq->[stopMediaServer] Success.");
			showTextOnScreen("Media Server Stopped!");
		} catch (Exception e) {
			logE("wq->[stopMediaServer] Error: Stop Media Exception!");
			e.printStackTrace();
			IsRunning = false;
			// Any exception while stopping ends the whole process.
			System.exit(0);
		}
	}

	/**
	 * Owns the local server socket. Each accepted peer replaces the previous one: the old client
	 * and its streams are closed, and a new ScreenRecorder is started on the new client's output
	 * stream. Capture is fixed at 1280x720, 160 dpi and 4194304 bps (4 × 1024 × 1024).
	 */
	public class MirrorListener extends Thread {
		byte[] buffer = new byte[1024];
		ServerSocket sock = null;
		Socket mClient = null;
		Socket mPreClient = null;
		DataInputStream din =  null;
		DataOutputStream dos =  null;
		BufferedOutputStream out =  null;
		String mClientIp = null;
		String mLocalIp = null;
		volatile boolean isInterrupted = false;
		volatile MediaProjection mp = null;
		volatile AudioManager mAm = null;
		ScreenRecorder mRecorder = null;
		ScreenRecorder mPreRecorder = null;
		final int mWidth = 1280;
		final int mHeight = 720;
		final int mBitRate = 4194304;
		final int mDpi = 160;
		
		MirrorListener(MediaProjection mp, AudioManager mAm) {
			this.mp = mp;
			this.mAm = mAm;
		}

		/**
		 * Passing true stops the recorder and closes the server socket and the current client.
		 * Passing false closes only mPreClient, the client that was just replaced. Both cases
		 * close din, out and dos.
		 */
		private void release(boolean isAllRelease) {
			try {
				if (isAllRelease) {
					stopServer();
					if (sock != null) {
						sock.close();
						sock = null;
					}
					if (mClient != null) {
						mClient.close();
						mClient = null;
					}
					log("wq->[MirrorListener] Release mClient.");
				} else {
					if (mPreClient != null) {
						mPreClient.close();
						mPreClient = null;
						log("wq->[MirrorListener] Release mPreClient.");
					}
				}
				if (din != null) {
					din.close();
					din = null;
				}
				if (out != null) {
					out.close();
					out = null;
				}
				if (dos != null) {
					dos.close();
					dos = null;
				}
				log("wq->[MirrorListener] Release Success.");
			} catch (Exception e) {
				logE("wq->[MirrorListener] Error: Release Exception!");
				e.printStackTrace();
			}
		}
		/** start the media recorder*/
		private void startServer() {
			if (mRecorder != null) {
				log("wq->[MirrorListener] Stop Media Recorder first.");
				stopServer();
			}
			mRecorder = new ScreenRecorder(mWidth, mHeight, mBitRate, mDpi, mp, dos, mClientIp, mAm);
			mRecorder.setAudioPort(mPeerTcpPort);
			mRecorder.setAudioUdpPort(mPeerUdpPort);
			mRecorder.setPriority(Thread.MAX_PRIORITY);
			mRecorder.start();
			logI("wq->[MirrorListener] Start Server Success.");
		}
		
		private void stopServer() {
			try {
				if (mRecorder != null) {
					logI("wq->[MirrorListener] Stop Recorder Task[" + mRecorder.getId() + "].");
					mRecorder.release();
					if (mRecorder.isInterrupted()) {
						log("wq->[MirrorListener] interrupt media server!");
						mRecorder.interrupt();
					}
					mRecorder = null;
					logI("wq->[MirrorListener] Screen Recorder Task Stopped.");
				}
			} catch (Exception e) {
				logE("wq->[MirrorListener] Error: Stop Server Exception!");
				e.printStackTrace( );
			}
		}
		
		@Override
		public void interrupt() {
			log("wq->[MirrorListener] Thread Interrupt!");
			super.interrupt();
			isInterrupted = true;
			release(true);
		}

		@Override
		public void run() {
			try {
				sock = new ServerSocket();
				if (sock == null || sock.isClosed()) {
					logE("wq->[MirrorListener] Error: sock has been closed ! Return!");
					return;
				}
				mLocalIp = ServiceUtils.getIpAddress();
				if (mLocalIp == null) {
					logE("wq->[MirrorListener] Error: getIpAddress Failed! Return!");
					release(true);
					return;
				} else {
					logI("wq->[MirrorListener] get Local Address=" + mLocalIp);
				}
				if (sock != null) {
					sock.setReuseAddress(true);
					// The socket binds mLocalPort on the address from ServiceUtils.getIpAddress,
					// with a backlog of 2.
					sock.bind(new InetSocketAddress(mLocalIp, mLocalPort), 2);
				}
				logI("wq->[MirrorListener] Bind to Address["+ mLocalIp + "] Success.");
			} catch (IOException e) {
				logE("wq->[MirrorListener] Error: Create Socket Exception!");
				e.printStackTrace();
				return;
			}
			while (true) {
				try {
					log("wq->[MirrorListener] Server is listening...");
					// The current client is remembered before accept so that release(false) can
					// close it once a newer peer connects.
					mPreClient = mClient;
					mClient = sock.accept();
					release(false);
					mClient.setTcpNoDelay(true);
					mClient.setKeepAlive(true);
					// Reads from the client time out after 5000 ms.
					mClient.setSoTimeout(5000);
					din = new DataInputStream(new BufferedInputStream(mClient.getInputStream(), 16*1024));
					dos = new DataOutputStream(mClient.getOutputStream());
					mClientIp = mClient.getInetAddress().toString();
					mClientIp = mClientIp.replace("/", "");
					logI("wq->[MirrorListener] => Got new connect from " + mClientIp + "!");	
				} catch (Exception e) {
					logE("wq->[MirrorListener] Error: socket accept Exception!");
					e.printStackTrace();
					break;
				}
				try {
					if (!IsVideoServer) {
						// When IsVideoServer is false, this boolean is the first byte each client
						// receives, written before the recorder starts.
						dos.writeBoolean(mAm.isMusicActive());
						log("wq->[MirrorListener] Write Music Active State.");
					} 
					log("wq->[MirrorListener] start Server...");
					startServer();
					log("wq->[MirrorListener] start Server end");
					// The activity is finished once a client is connected and the recorder has
					// been started.
					if (MirrorActivity.instance != null) {
						log("wq->[MirrorListener] Finish MirrorActivity.");
						MirrorActivity.instance.finish();
					}
					
				} catch (Exception e) {
					logE("wq->[MirrorListener] Error: Start Server Exception!");
					e.printStackTrace();
					break;
				}
				// The flag is checked only after a client has been handled. A stop during accept
				// instead leaves the loop through the exception path.
				if (isInterrupted) {
					break;
				}
			}
			release(true);
			logI("wq->[MirrorListener]**** MirrorListener Thread Exit & Clear! ****");
		}
		/**
		 * Writes to whichever client is current. Errors are only logged, and nothing is sent when
		 * no client is connected.
		 */
		public void sendByteData(byte[] buf, int len) {
			if (dos != null) {
				try {
					dos.write(buf, 0, len);
				} catch (Exception e) {
					logE("wq->[MirrorListener] sendByteData Failed! Error Reason--->:");
					e.printStackTrace();
				}
			} else {
				logE("wq->[MirrorListener] sendByteData Failed! os is null !"); 	
			}
		}
	}

	/**
	 * Reads single command bytes from the control socket, which blocks because the socket timeout
	 * is 0. Byte 0x55 calls ServiceCtrl.stopScreenMirror, and any other value is logged. A read
	 * error, including the socket being closed by closeConnection, ends the loop.
	 */
	public class TcpMsgListener extends Thread {
		int msgType = 0;
		
		Socket mSock = null;
		DataInputStream din =  null;
		DataOutputStream dos =  null;
		volatile boolean isInterrupted = false;
		
		/**
		 * If wrapping the streams fails, din stays null, and the first readByte in run throws and
		 * ends the thread.
		 */
		TcpMsgListener(Socket sock){
			this.mSock = sock;
			try {
			din = new DataInputStream(new BufferedInputStream(mSock.getInputStream(), 16*1024));
			dos = new DataOutputStream(mSock.getOutputStream());
			} catch (Exception e) {
				logE("wq->[TcpMsgListener] Init Exception!");
				e.printStackTrace();
			}
		}
		private void release( ) {
			try {
				if (din != null) {
					din.close();
					din = null;
				}
				if (dos != null) {
					dos.close();
					dos = null;
				}
				log("wq->[TcpMsgListener] Release Success.");
			} catch (Exception e) {
				logE("wq->[TcpMsgListener] Error: Release Exception!");
				e.printStackTrace();
			}
		}
		@Override
		public void interrupt() {
			log("wq->[TcpMsgListener] Thread Interrupt!");
			// The flag is set before the streams close, so the loop does not retry after the read
			// fails.
			isInterrupted = true;
			release();
			super.interrupt();		
		}
		
		public void run() {
			while (!isInterrupted){
				try {
					msgType = din.readByte();//read cmd from client
					log("wq->[TcpMsgListener] Received msgType=" + msgType);
					if (msgType == 0x55) {
						ServiceCtrl.stopScreenMirror(MediaServer.this.getApplicationContext());
					} else {
						logW("wq->[TcpMsgListener] Warning: Unsupported msgType[" + msgType + "]!");
					}
				} catch (Exception e) {
						logE("wq->[TcpMsgListener] Error: read message exception!");
						e.printStackTrace();
						break;
				}
			}
			release();
			logI("wq->[TcpMsgListener] **** Exit & Clear! ****");
		}
	}

	/**
	 * Priority 1000 places this receiver early in ordered START and STOP broadcasts. On API 33 and
	 * above it is registered as not exported.
	 */
	public void registerReceiver( ) {
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction(START_MIRROR);
		filter.addAction(STOP_MIRROR);
		 
		mMirrorRec = new MirrorReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mMirrorRec, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mMirrorRec, filter);
		}
	}
	
	/**
	 * A START broadcast while running first calls stopMediaServer(false), then parses the new
	 * intent and starts again. abortBroadcast keeps lower-priority receivers of an ordered
	 * broadcast from seeing START or STOP.
	 */
	public class MirrorReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			log("wq->[MirrorReceiver] =>Got intent:" + intent);
			if (START_MIRROR.equals(intent.getAction())) {
				if (IsRunning) {
					logW("wq->[MirrorReceiver] Warning: Media Server is running!");
					stopMediaServer(false);
				}
				log("wq->[MirrorReceiver] Start Media Server...");
				
				// On failure IsRunning stays false, so after a receiver-driven stop the old
				// session remains stopped.
				if (ParseIntentData(intent) < 0) {
					logE("wq->[MirrorReceiver] Media Server Start Failed!");
					showTextOnScreen("Error: Media Server Start Failed!");
					return;
				}
				IsRunning = true;
				startMediaServer(mServerIp, mServerPort);
				abortBroadcast();
				log("wq->[MirrorReceiver] Media Server Starting...");	
			} else if (STOP_MIRROR.equals(intent.getAction())) {
				log("wq->[MirrorReceiver] Stop Media Server...");	
				stopMediaServer(true);
				abortBroadcast();
			} 
		}
	}
}
