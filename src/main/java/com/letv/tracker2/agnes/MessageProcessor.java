/*
 * Runs a background thread with its own Android Looper that turns queued Messages into tracker
 * work: sending a SendTask, saving it to a file, replaying cached files, or cleaning up legacy
 * folders. Each send that fails or is not allowed for its priority is saved to disk. Saved files
 * in the unsent directory are later resent in bounded, throttled batches. cleanupOldFiles and
 * resendCached are both synchronized on this instance, so the cleanup thread and the handler
 * thread never run them at once.
 */
package com.letv.tracker2.agnes;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.letv.tracker.error.TrackerException;
import com.letv.tracker.error.TrackerServerException;
import com.letv.tracker.msg.pending.AppRequestTask;
import com.letv.tracker.msg.pending.BatchRequestTask;
import com.letv.tracker.msg.pending.EventRequestTask;
import com.letv.tracker.msg.pending.MusicPlayRequestTask;
import com.letv.tracker.msg.pending.PlayRequestTask;
import com.letv.tracker.msg.pending.SendTask;
import com.letv.tracker.msg.pending.WidgetRequestTask;
import com.letv.tracker.msg.proto.AppRequestProto.AppRequest;
import com.letv.tracker.msg.proto.BatchRequestProto.BatchRequest;
import com.letv.tracker.msg.proto.EnvironmentRequestProto.EnvironmentRequest;
import com.letv.tracker.msg.proto.EventRequestProto.EventRequest;
import com.letv.tracker.msg.proto.MusicPlayRequestProto.MusicPlayRequest;
import com.letv.tracker.msg.proto.PlayRequestProto.PlayRequest;
import com.letv.tracker.msg.proto.WidgetRequestProto.WidgetRequest;
import com.letv.tracker.msg.util.MsgUtil;
import com.letv.tracker2.enums.MsgType;
import com.letv.tracker2.log.TrackerLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

final class MessageProcessor extends Thread {
	private static final String LOGTAG = "AgnesTracker_MessageProcessor";

	/**
	 * Stays null until run() has executed on this thread, so callers must wait for it before
	 * posting messages; the what field is the priority, obj is the SendTask, and arg1 selects the
	 * action.
	 */
	public Handler handler;
	
	private List<String> pendingFiles = new ArrayList<String>();
	private List<String>sentFiles = new ArrayList<String>();
	
	private boolean running = false;
	
	/**
	 * Runs on its own thread (handler action 3). It converts the Unsent and Sent folders under the
	 * temp directory into per-message files through processFolder, which removes both folders
	 * afterwards.
	 */
	private synchronized void cleanupOldFiles(){
		File f = null;
		String fn  = MsgUtil.getTempDir()+"/TrackerLog.log";
		f = new File(fn);
		if (f.exists()){
			TrackerLog.debug(LOGTAG, "", "procOgnFlds del file:"+fn);
			f.delete();
		}
		String path = MsgUtil.getTempDir()+"/Unsent";
		TrackerLog.debug(LOGTAG, "", "procOgnFlds move folder:"+path);
		processFolder(path);
		
		path = MsgUtil.getTempDir()+"/Sent";
		TrackerLog.debug(LOGTAG, "", "procOgnFlds move folder:"+path);
		processFolder(path);
	}
	
	/**
	 * Walks the unsent directory in listFiles order and handles at most count files, pausing
	 * interval seconds after each file that is handled without an exception. The first exception
	 * of any kind stops the whole batch, so one failing file holds back the rest until the next
	 * call.
	 */
	private synchronized void resendCached(int count, int interval) {
		File[] files = null;
		String folder = null;
		Agnes dispatcher = null;
		try {
			dispatcher = Agnes.getInstance();
			folder = MsgUtil.getBaseDir() + "/unsent/";
			files = new File(folder).listFiles();
		} catch (Throwable e) {
			TrackerLog.error(LOGTAG, "", "procCached get filelist error", e);
		}
		if (files != null) {
			// Resend the failed messages
			long cnt = 0;
			for (File f : files) {
				cnt++;
				// cnt is incremented before the check, so with count 2 the first two files are
				// handled and the third breaks; a count of 0 or less handles none.
				if (cnt > count){
					break;
				}
				SendTask sm = null;
				try {
					String fn = f.getName();
					// The file name encodes the message type, the send priority and the priority
					// level as its first three underscore-separated fields, for example
					// App_0_3_xxx; a name that does not fit throws and ends the batch.
					String[] toks = fn.split("_");
					MsgType msgType = MsgType.valueOf(toks[0]);
					int pri = Integer.parseInt(toks[1]);
					int priLevel = Integer.parseInt(toks[2]);
					String fullName = folder + fn;
					FileInputStream fis = new FileInputStream(fullName);
					switch (msgType) {
					case App: {
						AppRequest msg = AppRequest.parseFrom(fis);
						sm = new AppRequestTask(priLevel, msg);
						break;
					}
					case Event: {
						EventRequest msg = EventRequest.parseFrom(fis);
						sm = new EventRequestTask(priLevel, msg);
						break;
					}
					case Batch: {
						BatchRequest msg = BatchRequest.parseFrom(fis);
						sm = new BatchRequestTask(priLevel, msg);
						break;
					}
					case VideoPlay: {
						PlayRequest msg = PlayRequest.parseFrom(fis);
						sm = new PlayRequestTask(priLevel, msg);
						break;
					}
					case Widget: {
						WidgetRequest msg = WidgetRequest.parseFrom(fis);
						sm = new WidgetRequestTask(priLevel, msg);
						break;
					}
					case MusicPlay:{
						MusicPlayRequest msg = MusicPlayRequest.parseFrom(fis);
						sm = new MusicPlayRequestTask(priLevel, msg);
						break;
					}
					
					case Environment: {
						EnvironmentRequest msg = EnvironmentRequest.parseFrom(fis);
						sm = new EnvironmentCollector(priLevel, msg);
						break;
					}
					}
					fis.close();
					boolean result = false;
					// Priority 0, 1 and 2 map to the high, medium and low permissions; a file
					// whose priority is not currently allowed is kept for a later pass.
					if ((dispatcher.canSendHigh() && pri == 0) || (dispatcher.canSendMedium() && pri == 1) || (dispatcher.canSendLow() && pri == 2)) {
						if (sm!=null)result = sm.send(pri);
					}
					
					// The file is deleted only when send reports true, so an unsent message stays
					// on disk.
					if (result) {
						f.delete();
						TrackerLog.debug(LOGTAG, "", "procCached:" + fullName + " send success");
					}
					
				} catch (TrackerServerException tse) {
					TrackerLog.error(LOGTAG, "", "procCachedSend cached msg failed : ,read err," + sm, tse);
					break;
				} catch (TrackerException te) {
					TrackerLog.error(LOGTAG, "", "procCachedSend cached msg failed : ,tracker err," + sm, te);
					break;
				} catch (Exception e) {
					TrackerLog.error(LOGTAG, "", "procCachedSend cached msg failed : ,exception," + sm, e);
					break;
				}

				sleepMillis(interval * 1000L);

			}
		}
	}
	
	/**
	 * After the attempt, the thread always sleeps for the priority's configured interval. That
	 * throttles this queue, and it also delays the cached resend that may follow.
	 */
	private void sendMessage(int sendCond, SendTask st) {
		boolean sent = false;
		String em = "Unknown Exception";
		Agnes dispatcher = Agnes.getInstance();
		Configuration2 config = dispatcher.getConfiguration();
		try {
			if (dispatcher.canSendHigh() && sendCond == 0
					|| dispatcher.canSendMedium() && sendCond == 1
					|| dispatcher.canSendLow() && sendCond == 2) {
				// counts as sent once send() returns without an exception
				st.send(sendCond);
				sent = true;
			}
		} catch (TrackerServerException tse) {
			em = "sendfail putinque:" + st;
			TrackerLog.error(LOGTAG, "", em, tse);
		} catch (TrackerException te) {
			em = "sendfail save:" + st;
			TrackerLog.error(LOGTAG, "", em, te);
		} catch (Throwable t) {
			TrackerLog.error(LOGTAG, "", em, t);
		}
		// A message that failed, or whose priority was not permitted, is kept on disk so
		// resendCached can pick it up later.
		if (!sent){
			st.saveToFile(sendCond);
		}
		int interval = config.getInterval(sendCond);
		// The resend batch size here is the low-priority count, while the pause between resent
		// files reuses this priority's interval.
		int policyCount = config.getLowCount();
		sleepMillis(interval * 1000L);
		//resend cached messages only while high priority sending is allowed
		if (dispatcher.canSendHigh()){
			resendCached(policyCount, interval);
		}
	}
	
	/**
	 * Delays of zero or less return at once; an interrupt only ends the sleep early and is logged.
	 */
	private void sleepMillis(long milli) {
		if (milli > 0) {
			try {
				Thread.sleep(milli);
			} catch (InterruptedException e) {
				TrackerLog.error(LOGTAG, "", "Some exception occurs when try to sleep specified interval", e);
			}
		}
	}
	
	/**
	 * Reads a legacy log made of length-prefixed records, each an int length from MsgUtil.readInt
	 * followed by that many bytes of a protobuf message, and saves each record again through its
	 * task's saveToFile. The message type comes from element 6 of the path split on "/", and for
	 * most types the priority and level come from elements 7 and 8.
	 */
	private void replayFile(String f) {
		String[] toks = f.split("/");
		TrackerLog.debug(LOGTAG, "", "procFile:" + f + ",msgtype:" + toks[6]);
		// A directory name such as PlayRequest becomes Play, which is then renamed VideoPlay to
		// match the MsgType constant; AppRequest simply becomes App.
		String type = toks[6].replaceFirst("Request", "");
		if(type.equals("Play"))type = "Video"+type;
		MsgType msgType = MsgType.valueOf(type);
		InputStream fis = null;
		try {
			fis = new FileInputStream(f);
			while(fis.available()>0){
				int l = MsgUtil.readInt(fis);
				byte[] temp = new byte[l];
				if(fis.read(temp)>-1){
					switch (msgType) {
					case App: {
						int pri = Integer.parseInt(toks[7]);
						int priLevel = Integer.parseInt(toks[8]);
						AppRequest msg = AppRequest.parseFrom(temp);
						new AppRequestTask(priLevel, msg).saveToFile(pri);
						break;
					}
					case Event: {
						int pri = Integer.parseInt(toks[7]);
						int priLevel = Integer.parseInt(toks[8]);
						EventRequest msg = EventRequest.parseFrom(temp);
						new EventRequestTask(priLevel, msg).saveToFile(pri);
						break;
					}
					case Widget:{
						int pri = Integer.parseInt(toks[7]);
						int priLevel = Integer.parseInt(toks[8]);
						WidgetRequest msg = WidgetRequest.parseFrom(temp);
						new WidgetRequestTask(priLevel, msg).saveToFile(pri);
						break;
					}
					case VideoPlay: {
						int pri = Integer.parseInt(toks[7]);
						int priLevel = Integer.parseInt(toks[8]);
						PlayRequest msg = PlayRequest.parseFrom(temp);
						new PlayRequestTask(priLevel, msg).saveToFile(pri);
						break;
					}
					case MusicPlay:{
						int pri = Integer.parseInt(toks[7]);
						int priLevel = Integer.parseInt(toks[8]);
						MusicPlayRequest msg = MusicPlayRequest.parseFrom(temp);
						new MusicPlayRequestTask(priLevel, msg).saveToFile(pri);
						break;
					}
					
					// Environment records ignore the path's priority fields and are always saved
					// with level 2 at priority 0.
					case Environment: {
						EnvironmentRequest msg = EnvironmentRequest.parseFrom(temp);
						new EnvironmentCollector(2, msg).saveToFile(0);
						break;
					}
					}
				}else{
					TrackerLog.error(LOGTAG, "", "procFile read msg err");
				}
			}
		} catch (Exception e) {
			TrackerLog.error(LOGTAG, "", "read file err:" + f, e);
		} finally{
			try {
				if (fis!=null)fis.close();
			} catch (Exception e) {
				TrackerLog.error(LOGTAG, "", "close file err:" + f, e);
			}
		}
	}
	
	/**
	 * Configuration values are added to form the batch size: with highCount 5, mediumInterval 10
	 * and lowInterval 20, up to 35 files are resent, waiting highInterval seconds between them.
	 */
	private void resendCachedByPolicy(){
		Configuration2 config = Agnes.getInstance().getConfiguration();

		int count = config.getHighCount()+config.getMediumInterval()+config.getLowInterval();
		int delayScecond = config.getHighInterval();
		resendCached(count, delayScecond);
	}
	
	/**
	 * Recurses into subfolders before deleting the current folder, since File.delete only removes
	 * empty directories.
	 */
	private void processFolder(String folder){
		try {
			File f = new File(folder);
			File[] files = f.listFiles();
			if (files!=null){
				for(File fi:files){
					if (fi.isDirectory()){
						processFolder(fi.getAbsolutePath());
					}else{
						String fn = fi.getAbsolutePath();
						String name = fi.getName();
						// Only files whose names contain Requests.log or Last.log are replayed,
						// but every file is deleted either way.
						if (name.indexOf("Requests.log")>=0 || name.indexOf("Last.log")>=0){
							replayFile(fn);
						}
						fi.delete();
					}
				}
				TrackerLog.debug(LOGTAG, "", "procCached_0:del folder:"+folder);
				f.delete();
			}
		} catch (Throwable e) {
			TrackerLog.error(LOGTAG, "", "procCached_0 error",e);
		}
	}
	
	/**
	 * Looper.prepare must come before the Handler is created so the handler binds to this thread's
	 * queue; Looper.loop then blocks for the life of the thread.
	 */
	@Override
	public void run() {
		Looper.prepare();
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int sendCond = msg.what;
				SendTask st = (SendTask) msg.obj;
				int saveCond = msg.arg1;
				int checkResendCount = msg.arg2;
				Agnes dispatcher = Agnes.getInstance();
				EnvironmentCollector collector = dispatcher.getDispatcher();
				// arg1 is 0 to send, 1 to save without trying, 2 to resend cached files by policy,
				// or 3 to clean up legacy folders; any other value is ignored.
				if(saveCond==0){
					TrackerLog.debug(LOGTAG, "", "hdl_msg@" + Integer.toHexString(st.hashCode()) + ",pri:" + sendCond + ",sendCond:" + collector.getSendCond());
					MessageProcessor.this.sendMessage(sendCond, st);
				}else if(saveCond==1){
					st.saveToFile(sendCond);
				}else if(saveCond==2){
					resendCachedByPolicy();
				}else if(saveCond==3){
					// Cleanup runs on a separate thread so that replaying large legacy logs does
					// not hold up the message queue.
					new Thread(new Runnable() {
						@Override
						public void run() {
							cleanupOldFiles();
						}
					}).start();
				}
			}
		};
		Looper.loop();
	}
	
}
