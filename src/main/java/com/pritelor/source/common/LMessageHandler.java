/*
 * Runs outgoing UDP traffic on one background looper thread. InitInstance starts the thread and
 * one shared handler, and callers then post messages whose codes pick what to send. initUdpSock
 * has to run first for the unicast codes, because they send through its socket to the host and
 * port it stores. The group code instead sends a "find@" probe to the group address and port that
 * MultiCastListener listens on, and creates its own socket on first use. release closes that group
 * socket, quits the looper and clears the static thread and instance, so a later InitInstance
 * builds fresh ones.
 */
package com.pritelor.source.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.pritelor.common.utils.LetvLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class LMessageHandler extends Handler {
	public static final String TAG = "LMessageHandler";
	
	public static final boolean IsDebug = true;
	/**
	 * Message codes read by handleMessage; each is 1<<12 (4096) plus an offset, so MSG_SEND_UDP is
	 * 4097 and MSG_GRP_BROADCAST is 4102.
	 */
	public static final int MSG_SEND_UDP	= (1<<12) +1;
	public static final int MSG_SEND_TCP	= (1<<12) +3;
	public static final int MSG_SEND_BUF	= (1<<12) +2;
	public static final int MSG_CAP_MODE	= (1<<12) +4;
	public static final int MSG_FLING_EVENT	= (1<<12) +5;
	public static final int MSG_GRP_BROADCAST= (1<<12) +6;
	
	/**
	 * Stays null until InitInstance succeeds, and release sets it back to null, so callers of
	 * getInstance must handle null.
	 */
	private static LMessageHandler instance = null;
	
	public static LMessageHandler getInstance(){
		return instance;
	}
    
    private String hostIp = null;
    private int hostPort=0;
    
    private DatagramSocket udpSock = null;
	private static HandlerThread mThread = null;
	
	
	/**
	 * Repeated calls reuse the thread and instance, because each is created only when missing. The
	 * thread is started before the handler is built because getLooper waits until the started
	 * thread has prepared its looper. An exception is logged and leaves instance as it was.
	 */
	public static void InitInstance(){
		try{        	
			LetvLog.i(TAG, "wq->[InitInstance] IN.");
			if (mThread == null){
				mThread = new HandlerThread(TAG);
				mThread.start();
				LetvLog.i(TAG, "wq->[InitInstance] handler thread started.");
			}
			if (instance == null){
				instance = new LMessageHandler(mThread.getLooper());
				LetvLog.i(TAG, "wq->[InitInstance] create instance success.");
			}
		}catch(Exception e){
			LetvLog.e(TAG, "wq->[InitInstance] Error: create instance Exception!");	
			e.printStackTrace();
		}			
	}
	
    public LMessageHandler(Looper myLooper) {
		super(myLooper);
	}

	/**
	 * Runs on the handler thread, so the socket sends below do not block the thread that posted
	 * the message. MSG_SEND_UDP and MSG_FLING_EVENT expect a String in obj, MSG_SEND_BUF a byte[],
	 * and MSG_CAP_MODE an int in arg1; an obj of another type throws ClassCastException here.
	 * Codes not listed are ignored.
	 */
	@Override
	public void handleMessage(Message msg) {   
 		String myStr = null;
		switch(msg.what){
			case MSG_SEND_UDP:
				myStr = (String)msg.obj;
				sendUdpMessage(myStr, hostIp, hostPort);
				break;				
			case MSG_SEND_TCP:
				sendTcpMessage();
				break;
			case MSG_SEND_BUF:				
				sendUdpMessage((byte[])msg.obj,hostIp, hostPort);
				break;
			case MSG_CAP_MODE:
				// For example arg1 = 2 gives "7;2", logged with len=3.
				myStr = "7;" + String.valueOf(msg.arg1);
				LetvLog.i(TAG, "wq->[handleMessage] MSG_CAP_MODE: send string ["
						+ myStr + "], len=" + myStr.length());
				sendUdpMessage(myStr, hostIp, hostPort);
				break;
			case MSG_FLING_EVENT:	
				myStr = (String)msg.obj;
				sendUdpMessage(myStr, hostIp, hostPort);
			    break;
			case MSG_GRP_BROADCAST:
				log("wq->[handleMessage] muticast message.");
				sendGrpMessage();
				break;
			default:
				break;					
		}	
	}
	
	public int initDataStream(DataInputStream sis,DataOutputStream sos){
		return 0;
	}
	
	/**
	 * Opens a socket on a port chosen by the system and records the destination used by every
	 * unicast send. Returns 0 on success and -1 if the socket cannot be created, in which case
	 * hostIp and hostPort keep their earlier values.
	 */
	public int initUdpSock(String ip, int port){
		try{
			udpSock = new DatagramSocket();
			hostIp = ip;
			hostPort = port;		
		}catch(Exception e) {	
			logE("wq->[initUdpSock] Error: Exception Occurs =>");
			e.printStackTrace();
			return -1;
		}		
		
		return 0;
	}
	
	public void log(String msg){
		LetvLog.v(TAG, msg);
	}

	public void logE(String msg){
		LetvLog.e(TAG, msg);
	}
	public void logI(String msg){
		LetvLog.i(TAG, msg);
	}
	public void logW(String msg){
		LetvLog.w(TAG, msg);
	}
	
	private void sendTcpMessage(){
		
	}
	
	/**
	 * Encodes the string with the platform default charset and sends it to ip:port through
	 * udpSock; failures to build the packet or to send are logged and not passed back to the
	 * caller.
	 */
	private void sendUdpMessage(String msg, String ip, int port){
		DatagramPacket packet;
		try{
			packet = new DatagramPacket(
				msg.getBytes(),  msg.getBytes().length, 
				InetAddress.getByName(ip),  port);
		}catch(Exception e){	
			logE("wq->[sendUdpMessage] Error: create DatagramPacket Failed!");
			e.printStackTrace();
			packet = null;
		}
		logI("wq->[sendUdpMessage] Send Message=>[" + msg + "]");
		try{
			udpSock.send(packet);
		}catch(Exception e){	
			logE("wq->[sendUdpMessage] Error: send Failed! ErrCode:");
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the raw bytes to ip:port. If the packet cannot be built, for example because the
	 * address cannot be resolved, it returns before sending; send errors are only logged.
	 */
	private void sendUdpMessage(byte[] msg, String ip, int port){
		log("wq->[sendUdpMessage] IN.");
		
		DatagramPacket packet;
		try{
			packet = new DatagramPacket(msg, msg.length, 
					InetAddress.getByName(ip), port);
			log("wq->[sendUdpMessage] Target: "+ packet.getAddress().toString()+":"+packet.getPort());
		}catch(Exception e){	
			logE("wq->[sendUdpMessage] Error: create DatagramPacket Failed!");
			e.printStackTrace();			
			return ;
		}
		
		try{
			udpSock.send(packet);
		}catch(Exception e){	
			logE("wq->[sendUdpMessage] Error: send Failed! ErrCode:");
			e.printStackTrace();
		}
	}

	/**
	 * Sends the literal "find@" to the MultiCastListener group address and port, so a device
	 * running that listener there can reply. GrpSender is created on the first call and reused
	 * until release closes it.
	 */
	void sendGrpMessage(){
		try{
			InetAddress broadAddr = InetAddress.getByName(MultiCastListener.MULTI_CAST_IP);
			log("wq->[sendGrpMessage] broadAddr=" + broadAddr);
			if (GrpSender == null){
				GrpSender = new DatagramSocket();
			}
			
			final String msg = "find@";	
		    DatagramPacket packet = new DatagramPacket(
			  msg.getBytes(), msg.length(),  
			  broadAddr,  MultiCastListener.MULTI_CAST_PORT);
		
			GrpSender.send(packet);
			log("wq->[sendGrpMessage] send success.");
		}catch(Exception e){
			logE("wq->[sendGrpMessage] Error: send Exception!");
			e.printStackTrace();
		}
	}

	public DatagramSocket GrpSender = null;	

	
	/**
	 * quitSafely lets messages that are already due finish but drops those scheduled for later.
	 * The static thread and instance are then cleared so InitInstance can start over; instance is
	 * cleared only when the thread was still set.
	 */
	void release(){
		udpSock = null;
		try{
			if (GrpSender != null){
				GrpSender.close();
				GrpSender = null;
			}
			if (mThread!=null){
				log("wq->[sendGrpMessage] quit handler thread.");
				mThread.getLooper().quitSafely();
				mThread = null;
				instance = null;
			}
		}catch(Exception e){
			logE("wq->[sendGrpMessage] Error: send Exception!");
			e.printStackTrace();
		}
	 }
}
