package com.letv.tracker.msg.sender;

import com.letv.tracker.error.TrackerException;
import com.letv.tracker.error.TrackerServerException;
import com.letv.tracker2.agnes.Agnes;
import com.letv.tracker2.enums.Area;
import com.letv.tracker2.enums.CrOpr;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Base for all senders: one new socket per send, one framed request out, one status byte back.
 */
abstract class Server
{
	private static String host = "tracker.example";
	private static int port = 80;
	
	Server()
	{
		locate();
	}
	
	/**
	 * Takes the collector's address from the settings (the configured port, the operator's or the
	 * area's host), when a sender is built and again before each send, so that settings changed
	 * after the senders were built apply too.
	 */
	private static void locate()
	{
		port = Agnes.getInstance().getConfiguration().getReportPort();
		CrOpr localCrOpr = Agnes.getInstance().getCrOpr();
		// host and port are static, so every sender built here resets them for all senders; a CrOpr
		// URL takes precedence over the area URL.
		host = localCrOpr != null ? CrOpr.getUrl(localCrOpr) : Area.getUrl(Agnes.getInstance().getArea());
	}
	
	/**
	 * Status byte 0 means success; any other value, negative bytes included, is an error.
	 */
	private static Response toResponse(int paramInt)
	{
		if (paramInt == 0) {
			return Response.OK;
		}
		return Response.ERROR;
	}
	
	/**
	 * Big-endian, four bytes; a length of 300 goes out as 00 00 01 2C.
	 */
	protected static void writeLength(OutputStream paramOutputStream, int paramInt)
		throws IOException
	{
		paramOutputStream.write(0xFF & paramInt >>> 24);
		paramOutputStream.write(0xFF & paramInt >>> 16);
		paramOutputStream.write(0xFF & paramInt >>> 8);
		paramOutputStream.write(0xFF & paramInt >>> 0);
	}
	
	protected byte getIndexByte()
	{
		return (byte)Agnes.getInstance().getHwType().getIndex();
	}
	
	protected abstract String writeBody(OutputStream paramOutputStream)
		throws IOException;
	
	protected void send()
	{
		Agnes.getInstance().getConfiguration().beforeSend();
		locate();
		OutputStream localOutputStream = null;
		InputStream localInputStream = null;
		Socket localSocket = null;
		String head;
		Response localResponse;
		try
		{
			localSocket = new Socket(host, port);
			// Reads block for at most ten seconds, then fail as a timeout.
			localSocket.setSoTimeout(10000);
			localOutputStream = localSocket.getOutputStream();
			localInputStream = localSocket.getInputStream();
			head = writeBody(localOutputStream);
			// The server answers with a single status byte
			byte[] arrayOfByte = new byte[1];
			// -1 means the server closed the stream without sending a status.
			if (localInputStream.read(arrayOfByte) < 0) {
				localResponse = Response.ERROR;
			} else {
				localResponse = toResponse(arrayOfByte[0]);
			}
		}
		catch (SocketTimeoutException localSocketTimeoutException)
		{
			throw new TrackerException("read sever timeout", localSocketTimeoutException);
		}
		catch (Exception localException)
		{
			throw new TrackerException("Error occurs when connecting server", localException);
		}
		finally
		{
			// A failure while closing replaces any earlier error
			try
			{
				if (localOutputStream != null) {
					localOutputStream.close();
				}
				if (localInputStream != null) {
					localInputStream.close();
				}
				if (localSocket != null) {
					localSocket.close();
				}
			}
			catch (Exception localException)
			{
				throw new TrackerException("Error occurs when closing connection", localException);
			}
		}
		// Checked only after closing, so the connection is released before a failed status is
		// reported.
		if (localResponse != Response.OK) {
			throw new TrackerServerException("Get a failed response code from server, head info is : " + head);
		}
	}
	
	private static enum Response
	{
		OK,  ERROR;
	}
	
	public static enum Type
	{
		Heartbeat(0),
		SEMSError(1),
		LogFile(2),
		Env(3),
		App(4),
		Event(5),
		Play(6),
		MusicPlay(7),
		Widget(8),
		Batch(9);
		
		private byte code;
		
		private Type(int paramInt)
		{
			this.code = ((byte)paramInt);
		}
		
		public byte getCode()
		{
			return this.code;
		}
	}
}
