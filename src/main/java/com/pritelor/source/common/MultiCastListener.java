/*
 * Answers discovery probes on a UDP multicast group. run opens a multicast socket on the given
 * port, joins the group and loops reading datagrams. A "find@" from another host gets a
 * "resp@<model>@<own IP>" reply, sent to that host's IP on this listener's port. Packets from this
 * device's own IP are skipped, and other payloads are only logged. interrupt sets the stop flag
 * and closes the socket, which makes a blocked receive throw and so ends run through its catch.
 */
package com.pritelor.source.common;

import android.os.Build;

import com.pritelor.common.utils.LetvLog;
import com.pritelor.source.rvc.utils.ServiceUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class MultiCastListener extends Thread{	
	private static final String TAG = "MultiCastListener";
	public static final int MULTI_CAST_PORT = 40005;
	public static final String MULTI_CAST_IP = "239.0.0.1";
	
	private int mCastPort=MULTI_CAST_PORT;
	
	InetAddress broadAddr ;
	MulticastSocket broadSock;
	
	/**
	 * Port both to bind and to reply on; MULTI_CAST_PORT is the port LMessageHandler sends its
	 * probes to.
	 */
	MultiCastListener(int sPort){
		this.mCastPort = sPort;
	}
	
	volatile boolean isInterrupted=false;
	@Override
	public void interrupt() {
		LetvLog.v(TAG, "wq->[MultiCastListener] interrupt!");
		isInterrupted = true;
		release();
		super.interrupt();
	}
	
	void release(){
		try{
			if (broadSock != null){
				broadSock.close();
				broadSock = null;
			}	
		}catch(Exception e){
			LetvLog.e(TAG, "wq->[release] Error: release Exception!");	
			e.printStackTrace();
		}
	}
	
	@Override
	public void run(){
		try{
			broadSock = new MulticastSocket(mCastPort);
		}catch(Exception e){
			LetvLog.e(TAG, "wq->[MultiCastListener] Error: create MulticastSocket Exception!");	
			e.printStackTrace();
			return ;
		}
		
		try{
			broadAddr = InetAddress.getByName(MULTI_CAST_IP);
			broadSock.joinGroup(broadAddr);
				
			String msg;
			// One 1024-byte buffer is reused for every datagram, and a longer datagram is cut to
			// the buffer size.
			DatagramPacket packet = new DatagramPacket(new byte[1024],1024);
			msg = "wq->[MultiCastListener] listening...";
			int packetLen=0;
			LetvLog.v(TAG, msg);
			while (!isInterrupted) {
				broadSock.receive(packet);
				String srcIp = packet.getAddress().toString().substring(1);
				int port = packet.getPort();
				packetLen = packet.getLength();
				
				LetvLog.v(TAG, "wq->[MultiCastListener] received packet from ["
					+srcIp+":"+port+"], len="+packetLen);
				// Skip packets sent by this device itself
				if (srcIp.equals(ServiceUtils.getIpAddress())){
					msg = "wq->[MultiCastListener] ignore itself message.";
					LetvLog.v(TAG, msg);
					continue;
				}
				
				msg = new String(packet.getData(),0,packetLen);
				LetvLog.v(TAG, "wq->[MultiCastListener] message=\"" + msg+"\"");
				if ( msg.equals("find@")){
					sendRespMessage(srcIp,mCastPort);
				}else {
					LetvLog.w(TAG, "wq->[MultiCastListener] Warning: "+
							"unknown message="+msg);
				}
			}
			
		}catch(Exception e){
			LetvLog.e(TAG, "wq->[MultiCastListener] Error: Exception!");	
			LetvLog.v(TAG,"--------------------------------------------------");
			e.printStackTrace();
			LetvLog.v(TAG,"--------------------------------------------------");			
		}
	}
	
	/**
	 * Uses a new socket for each reply and closes it in finally, even when the address lookup or
	 * the send fails.
	 */
	void sendRespMessage(String destIp, int port){
		LetvLog.v(TAG,"wq->[sendRespMessage] IN.");
		DatagramSocket remoteSock = null;
		try{
			remoteSock = new DatagramSocket();
			String msg = "resp@" + Build.MODEL + "@" + ServiceUtils.getIpAddress();
		    DatagramPacket packet = new DatagramPacket(
					msg.getBytes(),	msg.length(),	
					InetAddress.getByName(destIp), port);
			remoteSock.send(packet);
			LetvLog.v(TAG,"wq->[sendRespMessage] send success. resp=["+msg
					+"], Target:["+destIp+":"+port+"]");
		}catch(Exception e){			
			LetvLog.e(TAG, "wq->[sendRespMessage] Error: send Exception!");
			e.printStackTrace();
		}finally{
			if (remoteSock != null){
				remoteSock.close();
			}
		}
		
	}
}
