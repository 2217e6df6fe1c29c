/*
 * Runs an Android service that can receive files over TCP, send a local file to a peer, or do
 * both. A FileMsgListener thread accepts one connection at a time. It reads a UTF name and a
 * packet count, then streams the body into LePlay on external storage. A per-call sender thread
 * connects with retries and writes the same header and body. Both threads post numbered messages
 * to a main-looper FileMessageHandler, which drives FilesTransActivity progress dialogs and, after
 * each finished transfer, either restarts an idle timer or stops the service. Commands arrive
 * through onStartCommand extras or through in-process broadcasts to FileBCReceiver.
 */
package com.pritelor.source.file;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.pritelor.common.utils.LetvLog;
import com.pritelor.source.rvc.utils.ServiceUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Timer;
import java.util.TimerTask;

public class FilesTransServer extends Service {

	/**
	 * The full class name serves as the log tag and as the name passed to
	 * ServiceUtils.isServiceRunning in stopFileTransService.
	 */
	public static final String TAG = FilesTransServer.class.getName();

	/**
	 * These three actions are the only ones FileBCReceiver reacts to.
	 */
	public static final String START_FILE_SEND = "com.pritelor.source.file.startFileSend";
	public static final String START_FILE_Service = "com.pritelor.file.startFileService";
	public static final String STOP_FILE_Service = "com.pritelor.file.stopFileService";
	public static final String Result_Data = "com.pritelor.sink.file.idata";

	/**
	 * Intent extra keys read by onStartCommand and parseIntent.
	 */
	public static final String Set_Send_Flag = "com.pritelor.sink.file.setSendFlag";
	public static final String Peer_Host = "com.pritelor.sink.file.peerHost";
	public static final String Peer_Port = "com.pritelor.sink.file.peerPort";
	public static final String Listen_Port = "com.pritelor.sink.file.listenPort";
	public static final String File_Path = "com.pritelor.sink.file.filePath";

	public static final boolean IsDebug = true;
	public static final boolean IsNotify = true;

	public static boolean IsToSendFile = false;
	/**
	 * Written from the listener thread and read from the main thread, hence volatile. It becomes
	 * true only after the server socket binds.
	 */
	public static volatile boolean IsRunning = false;
	public static boolean IsShowRecvDlg = true;

	/**
	 * When false, a finished transfer stops the service at once instead of starting the idle
	 * timer, as shown in FileMessageHandler cases 3 and 4.
	 */
	private static boolean enableTimer = true;

	FileBCReceiver mFileBCReceiver = null;
	private Handler mHandler = null;

	private String mPathDir = null;
	private String mFileName = null;
	private FileMsgListener mFileMsgListener = null;

	/**
	 * Chunk size for both reading and writing, and also the unit of the packet count the sender
	 * puts in the header.
	 */
	private int mPayLoad = 1448; // 1448
	/**
	 * Replaced by the Listen_Port extra in onStartCommand before the listener thread binds.
	 */
	private int mLocalPort = 13400;

	private String mSndPath = null;
	private String mPeerHost = null;
	private int mPeerPort = 0;

	volatile private Timer mTimer = null;

	public static void disableTimer() {
		enableTimer = false;
	}

	public static void enableTimer() {
		enableTimer = true;
	}

	/**
	 * Receiving thread. It owns the server socket and the per-connection streams, which release()
	 * closes and nulls.
	 */
	class FileMsgListener extends Thread {
		ServerSocket serverSock = null;
		Socket recvSock = null;
		DataInputStream dis = null;
		FileOutputStream fos = null;
		volatile boolean isInterrupted = false;

		/**
		 * Handles one incoming connection. Protocol: writeUTF name, writeLong packet count, then
		 * raw bytes until the peer closes.
		 */
		public void ReceiveFile() throws Exception {
			try {
				// Blocks until a peer connects, or until interrupt() closes the server socket and
				// makes accept throw.
				recvSock = serverSock.accept();
				mPathDir = Environment.getExternalStorageDirectory().getPath()
						+ "/LePlay";
				// Blocks this thread until FilesTransActivity has an instance.
				if (IsShowRecvDlg)
					startDialogActivity();
			} catch (Exception e) {
				if (this.isInterrupted())
					log("wq->[ReceiveFile] Thread is interrupted!");
				else {
					throw new Exception("accept or storage Error:" + e);
				}
			}

			try {
				dis = new DataInputStream(recvSock.getInputStream());
				File file = new File(mPathDir);
				// mkdir creates only the last directory level.
				if (!file.exists())
					file.mkdir();
				mFileName = dis.readUTF();

				String filePath = mPathDir + "/" + mFileName;
				File target = new File(filePath);
				// Rejects names whose canonical path falls outside the directory, such as "../x".
				// Appending the separator stops a sibling like "LePlay2/x" from passing the prefix
				// test.
				String basePath = file.getCanonicalPath();
				if (!target.getCanonicalPath().startsWith(
						basePath + File.separator))
					throw new IOException("Invalid file name: " + mFileName);
				fos = new FileOutputStream(target);
				byte data[] = new byte[mPayLoad]; // 1448
				long filesize = file.length();
				log("wq->[ReceiveFile] 文件路径：" + filePath);

				long pks = dis.readLong();
				long passedlen = 0;

				log("wq->[ReceiveFile] 文件长度：" + pks + "kB");
				log("wq->[ReceiveFile] 开始接收数据...");
				// Message 0 stops the idle timer and shows the receive dialog.
				mHandler.sendEmptyMessage(0);
				long length = 0;
				// There is no byte count in the header, so the loop ends only when read returns
				// -1, meaning the sender closed the socket.
				while ((length = dis.read(data, 0, data.length)) > 0) {
					passedlen += length;

					fos.write(data, 0, (int) length);
					// Example with a 3000-byte file and pks = 3: after 1448 bytes this gives
					// 100.0*1448/1448/3 = 33, and at the end 69. The sender adds one extra packet,
					// so this value does not reach 100; message 3 sets 100 afterwards.
					int curPgs = (int) (100.0 * passedlen / mPayLoad / pks);

					FilesTransActivity ftASet = FilesTransActivity
							.getInstance();
					if (ftASet != null)
						ftASet.updateProgressBar(curPgs);

					fos.flush();

				}
				// Closes only the connection resources. The server socket stays open for the next
				// accept.
				release(false);
				log("wq->[ReceiveFile] 完成接收：" + filePath);
				mHandler.sendEmptyMessage(3);
			} catch (Exception e) {
				// Every failure is wrapped here so that run() can log it and release the
				// connection.
				throw new Exception("wq->[ReceiveFile] Receive Error:" + e);
			}
		}

		/**
		 * super.interrupt runs first so isInterrupted() is already true when the closed server
		 * socket makes accept fail.
		 */
		@Override
		public void interrupt() {
			log("wq->[FileMsgListener] Thread Interrupt!");
			super.interrupt();
			isInterrupted = true;
			release(true);
		}

		/**
		 * releaseSrvSock is true only from interrupt(). Each field is nulled, so a repeated call
		 * skips what is already closed.
		 */
		void release(boolean releaseSrvSock) {
			try {
				if (releaseSrvSock && serverSock != null) {
					serverSock.close();
					serverSock = null;
				}
				if (fos != null) {
					fos.close();
					fos = null;
				}
				if (dis != null) {
					dis.close();
					dis = null;
				}
				if (recvSock != null) {
					recvSock.close();
					recvSock = null;
				}
			} catch (Exception e) {
				logE("wq->[ReceiveFile] Error: release Exception!");
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			try {
				serverSock = new ServerSocket();
				// Reuse is set before bind so a restarted listener can rebind a port that is still
				// in TIME_WAIT.
				serverSock.setReuseAddress(true);
				serverSock.bind(new InetSocketAddress(ServiceUtils
						.getIpAddress(), mLocalPort));
				if (serverSock == null) {
					logE("wq->[FileMsgListener] Error: create listening socket Failed!!");
					return;
				}
				// If binding throws, run() returns before this line and IsRunning stays false.
				IsRunning = true;
				log("wq->[FileMsgListener] create File Listening socket success.");
			} catch (Exception e) {
				logE("wq->[FileMsgListener] Error: create listening socket Exception!");
				e.printStackTrace();
				return;
			}

			// Serves connections one after another until interrupt() sets the flag.
			while (!isInterrupted) {
				try {
					log("wq->[FileMsgListener] listening...");
					ReceiveFile();
				} catch (Exception e) {
					if (this.isInterrupted()) {
						logI("wq->[FileMsgListener] Thread is interrupted!");
					} else {
						logE("wq->[FileMsgListener] Error: Exception!");

						log("------------------------------------------------------------");
						e.printStackTrace();
						log("------------------------------------------------------------");
					}
					// Clears half-open connection state so the next ReceiveFile starts fresh.
					release(false);
				}
			}
		}
	}

	public class MyBinder extends Binder {
		FilesTransServer getService() {
			return FilesTransServer.this;
		}
	}

	/**
	 * Copies the path, host and port (default 13400) into fields. Returns true only when both
	 * strings are present; any exception gives false.
	 */
	private boolean parseIntent(Intent intent) {
		String strVal = null;
		try {
			strVal = intent.getStringExtra(File_Path);
			mSndPath = strVal;

			strVal = intent.getStringExtra(Peer_Host);
			mPeerHost = strVal;
			mPeerPort = intent.getIntExtra(Peer_Port, 13400);

			log("wq->[parseIntent] path=[" + mSndPath + "], Target:"
					+ mPeerHost + ":" + mPeerPort);

			if (mSndPath != null && mPeerHost != null)
				return true;
			else
				return false;
		} catch (Exception e) {
			logE("wq->[parseIntent] Error: Parse Intent Exception!");
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Starts a listener only when none exists, so repeated calls only log.
	 */
	private void startFileTransService() {
		String msg = "wq->[startFileTransService] service is running.";
		if (mFileMsgListener == null) {
			mFileMsgListener = new FileMsgListener();
			mFileMsgListener.start();
			msg = "wq->[startFileTransService] start success.";
		}
		log(msg);
	}

	/**
	 * Replaces any existing timer with a daemon timer whose first tick is at 1 s and later ticks
	 * come every 5 s. The first tick only records lastTime, and lastTime is never updated after
	 * that. Once at least 10 whole seconds separate a tick from the first one (normally the third
	 * tick, at 11 s), every tick sends STOP_FILE_Service until the timer is cancelled.
	 */
	private void startTimer() {
		try {
			if (!enableTimer) {
				logI("wq->[startTimer] Failed: Timer is not enabled!");
				return;
			}
			if (mTimer != null) {
				stopTimer();
				// Short pause after cancelling the old timer before the new one is created.
				Thread.sleep(100);
			}
			mTimer = new Timer(true);
			if (mTimer != null) {
				mTimer.schedule(new TimerTask() {
					int curTime = 0;
					int lastTime = 0;
					boolean firstRun = true;

					@Override
					public void run() {
						try {
							if (firstRun) {
								firstRun = false;
								lastTime = (int) System.currentTimeMillis()
										/ 1000;
								return;
							}

							curTime = (int) System.currentTimeMillis() / 1000;
							int deltaTime = curTime - lastTime;
							log("wq->[startTimer] cTime = " + curTime
									+ ", delta=" + deltaTime);
							if (deltaTime >= 10) {
								Intent in = new Intent(STOP_FILE_Service);
								sendBroadcast(in);
							}
						} catch (Exception e) {
							logE("wq->[startTimer] Error: Exception!");
							e.printStackTrace();
						}
					}
				}, 1000, 5000);
				log("wq->[startTimer] Timer started.");
			}
		} catch (Exception e) {
			log("wq->[startTimer] Error: Timer Exception!");
			e.printStackTrace();
		}
	}

	/**
	 * Clears IsRunning and interrupts the listener, which closes its sockets. Then cancels the
	 * timer and calls stopSelf only when ServiceUtils reports this service as running.
	 */
	private void stopFileTransService() {
		IsRunning = false;
		if (mFileMsgListener != null) {
			mFileMsgListener.interrupt();
			mFileMsgListener = null;
			log("wq->[stopFileTransService] service stopped.");
		}

		try {
			stopTimer();
			boolean isRunning = ServiceUtils.isServiceRunning(this, TAG);
			if (isRunning) {
				stopSelf();
				log("wq->[stopFileTransService] service stopped.");
			}
		} catch (Exception e) {
			logE("wq->[stopFileTransService] Error: Exception!");
			e.printStackTrace();
		}
	}

	/**
	 * purge drops cancelled tasks. Nulling mTimer lets startTimer and later stops see that no
	 * timer exists.
	 */
	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
			log("wq->[stopTimer] Timer stopped.");
		}
	}

	/**
	 * Sends a broadcast with an extra keyed by the package name and enabled=true. It is called
	 * when listening starts, and ReducePriority sends the same broadcast with false from
	 * onDestroy.
	 */
	public void ImprovePriority(String pkgName) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.BOOST_DOWNLOADING");
		intent.putExtra(pkgName, "com.android.contacts ");
		intent.putExtra("enabled", true);
		sendBroadcast(intent);
	}

	public void ReducePriority(String pkgName) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.BOOST_DOWNLOADING");
		intent.putExtra(pkgName, "com.android.contacts ");
		intent.putExtra("enabled", false);
		sendBroadcast(intent);
	}

	/**
	 * Each call starts its own thread. Concurrent sends share only the mFileName field.
	 */
	public void SendFile(final String filePath, final String peerHost,
			final int peerPort) {
		Thread thread = new Thread(new Runnable() {
			Socket sendSock = null;
			DataOutputStream dos = null;
			FileInputStream fis = null;
			int curPgs = 0;
			int length = 0;
			int fileSize = 0;
			double sumL = 0;
			byte[] sendBytes = null;
			boolean IsFileTransOK = false;
			FilesTransActivity showActivity = null;

			@Override
			public void run() {

				try {
					File file = new File(filePath);
					long l = file.length();
					// Holds the full path, which message 4 logs.
					mFileName = filePath;

					// Blocks until the activity exists. Message 1 then stops the idle timer and
					// shows the send dialog.
					startDialogActivity();

					mHandler.sendEmptyMessage(1);

					// Up to 10 attempts. Each uses a fresh socket with a 5 s connect timeout and a
					// 200 ms pause.
					int nRetry = 10;
					// try to connect to the peer, retrying a limited number of times
					while (true) {
						try {
							sendSock = new Socket();
							sendSock.connect(new InetSocketAddress(peerHost,
									peerPort), 5000);
						} catch (SocketTimeoutException e) {
							logW("wq->[SendFile] Warning: connect time out");
						} catch (Exception e) {
							logE("wq->[SendFile] Error: Exception=>"
									+ e.getMessage());
							if (!sendSock.isClosed()) {
								log("wq->[SendFile] close socket.");
								sendSock.close();
							}
						} finally {
							// The finally block runs after both success and failure, and breaking
							// here on a connected socket is the normal exit.
							if (sendSock.isConnected()) {
								log("wq->[SendFile] socket connected.");
								break;
							}
							// not connected, wait before the next attempt
							log("wq->[SendFile] continue connecting...");
							Thread.sleep(200);
						}
						if (--nRetry <= 0) {
							break;
						}
					}

					// 0 means reads block without a timeout. TcpNoDelay sends each chunk without
					// Nagle delay.
					sendSock.setSoTimeout(0);
					sendSock.setTcpNoDelay(true);
					sendSock.setKeepAlive(true);

					dos = new DataOutputStream(sendSock.getOutputStream());
					fis = new FileInputStream(filePath);
					sendBytes = new byte[mPayLoad]; // 1448

					// Only the base name is sent, not the sender's directory.
					dos.writeUTF(file.getName());
					dos.flush();
					// Packet count is length/1448 + 1. For example, 2896 bytes gives 3, one more
					// than the real chunk count even on exact multiples.
					dos.writeLong((long) (file.length() / mPayLoad + 1));
					while (true) {
						dos.flush();
						if ((length = fis.read(sendBytes, 0, sendBytes.length)) > 0) {
							sumL += length;
						} else {
							fileSize = (int) sumL;
							log("wq->[SendFile] Finished. fileSize=" + fileSize);
							// l was read before sending. Message 4 is posted only when the bytes
							// read match it, so a file whose size changed during the send ends
							// without message 4.
							if (sumL == l) {
								IsFileTransOK = true;
								mHandler.sendEmptyMessage(4);
							}
							break;
						}

						// sumL is a double, so the division is floating point. With a 3000-byte
						// file the first chunk gives 48.
						curPgs = (int) (sumL / l * 100);
						showActivity = FilesTransActivity.getInstance();
						if (showActivity != null)
							showActivity.setProgressBar(curPgs);

						dos.write(sendBytes, 0, length);

					}
				} catch (Exception e) {
					logE("wq->[SendFile] Error: 客户端文件传输异常");
					IsFileTransOK = false;
					log("---------------------------------------------------------");
					e.printStackTrace();
					log("---------------------------------------------------------");
				} finally {
					// Logs the name after the last "/" and then closes the streams and socket
					// whether or not the transfer succeeded.
					String msg = "wq->[SendFile] "
							+ filePath.substring(filePath.lastIndexOf("/") + 1);
					log(msg
							+ (IsFileTransOK ? " 传输成功." : " 传输失败."));

					try {
						if (dos != null) {
							dos.close();
							dos = null;
						}
						if (fis != null) {
							fis.close();
							fis = null;
						}
						if (sendSock != null) {
							sendSock.close();
							sendSock = null;
						}
					} catch (IOException e) {
						logE("wq->[SendFile] Error: release Exception!");
						e.printStackTrace();
					}
				}
			}

		});
		thread.start();
	}

	/**
	 * Runs on the main looper, so worker threads touch the activity and toasts only through these
	 * message codes.
	 */
	class FileMessageHandler extends Handler {
		FileMessageHandler(Looper loop) {
			super(loop);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// showRecvProgressDialog
				log("wq->[ReceiveFile] Receive Begin...");
				stopTimer();
				if (FilesTransActivity.getInstance() != null)
					FilesTransActivity.getInstance().showRecvProgressDialog(
							mFileName);
				return;

			case 1:// showProgressDialog
				log("wq->[SendFile] Send Begin...");
				stopTimer();
				if (FilesTransActivity.getInstance() != null)
					FilesTransActivity.getInstance().showProgressDialog();
				return;

			// Expects a non-null msg.obj holding the toast text.
			case 2:// show toast
				Toast.makeText(getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				return;

			case 3: // Finished
				if (FilesTransActivity.getInstance() != null)
					FilesTransActivity.getInstance().updateProgressBar(100);
				startTimer();
				log("wq->[ReceiveFile] Finished. Path: LePlay/" + mFileName);
				// With timers disabled, break falls through to stopFileTransService below.
				// Otherwise return keeps the service alive until the timer fires.
				if (!enableTimer)
					break;
				else
					return;

			case 4: // Finished
				if (FilesTransActivity.getInstance() != null)
					FilesTransActivity.getInstance().setProgressBar(100);
				startTimer();
				log("wq->[SendFile] Finished. Path: " + mFileName);
				showTextOnScreen("发送文件完成，存放在: /sdcard/LePlay");
				if (!enableTimer)
					break;
				else
					return;

			default:
				return;
			}
			// Reached only through the break in cases 3 and 4.
			stopFileTransService();
		}
	}

	public class FileBCReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intn) {
			// startFileTransService runs before the IsRunning check. In the else branch the second
			// call only logs, because mFileMsgListener is already set by then.
			if (START_FILE_Service.equals(intn.getAction())) {
				startFileTransService();
				if (IsRunning) {
					logW("wq->[FileBCReceiver] Warning: FilesTransServer is running!");
				} else {
					log("wq->[FileBCReceiver] start File Service...");
					startFileTransService();
				}
			} else if (STOP_FILE_Service.equals(intn.getAction())) {
				log("wq->[FileBCReceiver] Stop File Service...");
				stopFileTransService();
			} else if (START_FILE_SEND.equals(intn.getAction())) {
				log("wq->[FileBCReceiver] Send File ...");
				// The send parameters go through the shared fields set by parseIntent.
				if (parseIntent(intn))
					SendFile(mSndPath, mPeerHost, mPeerPort);
				else
					logE("wq->[FileBCReceiver] Error: parseIntent Failed!");
			}
		}

	}

	public void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction(FilesTransServer.START_FILE_Service);
		filter.addAction(FilesTransServer.STOP_FILE_Service);
		filter.addAction(FilesTransServer.START_FILE_SEND);

		// create BroadcastReceiver
		mFileBCReceiver = new FileBCReceiver();

		// register receiver (in-process only, so no other app can start a send)
		LocalBroadcastManager.getInstance(this).registerReceiver(mFileBCReceiver, filter);
	}

	public void setRecvDialogShow(boolean on) {
		IsShowRecvDlg = on;
	}

	/**
	 * Posts the toast to the main looper. It does nothing once onDestroy has cleared mHandler.
	 */
	public void showTextOnScreen(final String str) {
		if (mHandler != null) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), str,
							Toast.LENGTH_LONG).show();
				}

			});
		}
	}

	/**
	 * All four log helpers write only while IsDebug is true.
	 */
	public void log(String str) {
		if (IsDebug)
			LetvLog.v(TAG, str);
	}

	public void logE(String str) {
		if (IsDebug)
			LetvLog.e(TAG, str);
	}

	public void logW(String str) {
		if (IsDebug)
			LetvLog.w(TAG, str);
	}

	public void logI(String str) {
		if (IsDebug)
			LetvLog.i(TAG, str);
	}

	@Override
	public void onCreate() {
		log("wq->[onCreate] FilesTransServer::onCreate !");
		super.onCreate();
		// The receiver is registered before mHandler exists, so a broadcast handled in that gap
		// would start threads that see a null handler.
		registerReceiver();
		mHandler = new FileMessageHandler(Looper.getMainLooper());
	}

	@Override
	public IBinder onBind(Intent intent) {
		log("FilesTransServer::onBind !");
		// Binding is not supported.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		log("FilesTransServer::onStartCommand");
		// The send flag selects between sending one file and listening.
		IsToSendFile = intent.getBooleanExtra(Set_Send_Flag, false);
		if (IsToSendFile) {
			log("wq->[onStartCommand] send file ...");
			if (parseIntent(intent))
				SendFile(mSndPath, mPeerHost, mPeerPort);
			else
				logE("wq->[FileBCReceiver] Error: parseIntent Failed!");
		} else {
			// The port is ignored when a listener is already running.
			mLocalPort = intent.getIntExtra(Listen_Port, 13400);
			if (IsRunning) {
				log("wq->[onStartCommand] FilesTransServer is running!");
			} else {
				log("wq->[onStartCommand] start FilesTransServer Service...");
				ImprovePriority(getPackageName());
				startFileTransService();
			}
		}
		// The service is not recreated after the system kills it.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Legacy callback that only logs. All work happens in onStartCommand.
		log("FilesTransServer::onStart!");
	}

	@Override
	public void onDestroy() {
		log("wq->[FilesTransServer] onDestroy!");
		super.onDestroy();

		ReducePriority(getPackageName());

		// -- Timer
		stopTimer();
		// --File BC Receiver
		if (mFileBCReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mFileBCReceiver);
			mFileBCReceiver = null;
		}
		// --Handler
		if (mHandler != null) {
			mHandler.removeCallbacks(null);
			// A null token removes every pending message and posted Runnable.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		// --Reset Running
		IsRunning = false;
		mFileMsgListener = null;

		mFileBCReceiver = null;
	}

	/**
	 * Closes any current FilesTransActivity, launches a new one, then polls every 10 ms with no
	 * time limit until the instance exists. It must therefore run on a worker thread, never on the
	 * main looper.
	 */
	void startDialogActivity() throws Exception {
		log("wq->[startDialogActivity] Begin...");
		try {
			if (FilesTransActivity.getInstance() != null) {
				log("wq->[startDialogActivity] Release Previous Acitiviy.");
				FilesTransActivity.getInstance().exit();
			}

			Intent intent = new Intent();
			intent.setClass(this, FilesTransActivity.class);

			/**
			 * FLAG_ACTIVITY_NEW_TASK: 在新的Task栈中启动该Activity。 <br>
			 * FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS:
			 * 新的Activity不会被记录在最近使用的Activity列表中(最近按键) <br>
			 */
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			startActivity(intent);

			// wait for Instanitiation
			while (true) {
				if (FilesTransActivity.getInstance() == null) {
					Thread.sleep(10);
				} else {
					break;
				}
			}
		} catch (Exception e) {
			// Errors are rethrown unless the current thread's interrupt flag is set.
			if (!Thread.currentThread().isInterrupted()) {
				logE("wq->[startDialogActivity] Error: start Exception!");
				throw new Exception("startDialogActivity Failed:" + e);
			} else {
				log("wq->[startDialogActivity] Thread is interrputed.");
			}
		}
		log("wq->[startDialogActivity] End.");
	}

}
