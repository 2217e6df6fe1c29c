/*
 * Agnes is the process-wide tracker, created lazily as a singleton. It owns the Configuration2, an
 * EnvironmentCollector and a started MessageProcessor; every outgoing task is posted to that
 * processor's handler. Each report method runs the same steps: an area or operator must be set,
 * the first report queues the environment and starts the configuration thread, the device
 * identifier is refreshed, and a message whose serialized size is over its type's limit is
 * dropped. The protocol message is then built and posted to the medium queue. If that post fails,
 * the task is posted again with arg1 1 and the message type ordinal, or saved to a file when there
 * is no handler. setContext supplies the paths, ext value and environment that later reports rely
 * on, and the canSend methods judge sending from network state.
 */
package com.letv.tracker2.agnes;

import android.content.Context;
import android.util.Log;

import com.letv.tracker.error.TrackerException;
import com.letv.tracker.msg.pending.AppRequestTask;
import com.letv.tracker.msg.pending.BatchRequestTask;
import com.letv.tracker.msg.pending.EventRequestTask;
import com.letv.tracker.msg.pending.MusicPlayRequestTask;
import com.letv.tracker.msg.pending.PlayRequestTask;
import com.letv.tracker.msg.pending.SendTask;
import com.letv.tracker.msg.pending.WidgetRequestTask;
import com.letv.tracker.msg.proto.AppRequestProto;
import com.letv.tracker.msg.proto.BatchRequestProto;
import com.letv.tracker.msg.proto.EventRequestProto;
import com.letv.tracker.msg.proto.MusicPlayRequestProto;
import com.letv.tracker.msg.proto.PlayRequestProto;
import com.letv.tracker.msg.proto.WidgetRequestProto;
import com.letv.tracker2.enums.Area;
import com.letv.tracker2.enums.CrOpr;
import com.letv.tracker2.enums.HwType;
import com.letv.tracker2.enums.MsgType;
import com.letv.tracker2.log.TrackerLog;

import java.util.Map;
import java.util.TreeMap;

public final class Agnes
{
  /**
   * Created at most once, by getInstance under the class lock.
   */
  private static Agnes instance;
  private String operatorName = "";
  private CrOpr crOpr;
  /**
   * Turns true on the first report, so reportEnv and startConfigThread run once from the report
   * path.
   */
  private boolean initialized = false;
  /**
   * A TreeMap keyed by app id; getApp fills it, so each id maps to one App object.
   */
  private Map<String, App> apps = new TreeMap<String, App>();
  private EnvironmentCollector dispatcher;
  private MessageProcessor deviceInfo;
  private Configuration2 configuration;
  private HwType hwType = HwType.PHONE_COMMON;
  private Area area = Area.CN;
  
  /**
   * Area URLs are built first, then the configuration, the collector and the MessageProcessor,
   * which is started so the other methods can post to its handler.
   */
  private Agnes()
  {
	Area.buildUrls();
	this.configuration = new Configuration2(); 
	Log.i("AgnesTracker_Agnes", "agens ctor no parameters,hwtype:"+hwType.gethwname()+",area:"+area.getAreaId());
    this.dispatcher = new EnvironmentCollector();
    this.deviceInfo = new MessageProcessor();
    deviceInfo.start();
  }

  /**
   * Returns whether the task counts as queued: qtype -2 counts as queued with nothing posted, and
   * -1 as not queued. Types 0, 1 and 2 post a message whose what equals the type; any other type
   * gives false. An exception while posting is logged and gives false, so the caller takes its
   * fallback route.
   */
  private boolean sendToQueue(int qtype,int ext,SendTask sendm) {
	  // -2: nothing to queue; -1: not queued
	  if (qtype == -2) {
		  return true;
	  }else if (qtype == -1){
		  return false;
	  }
	  
	  String qname = "None!";
	  
	  try {			
			switch(qtype)
			{
				case 0:
					qname="HighMsg";
					deviceInfo.handler.obtainMessage(0, 0, 0, sendm).sendToTarget();
				break;
				case 1:
					qname="MediumQueue";
					if(deviceInfo == null){
						TrackerLog.debug("AgnesTracker_Agnes", "", "procTr is null");
					}
					deviceInfo.handler.obtainMessage(1, 0, 0, sendm).sendToTarget();
				break;
				case 2:
					qname="LowQueue";
					deviceInfo.handler.obtainMessage(2, 0, 0, sendm).sendToTarget();
				break;
				default:
					return false;
			}

			return true;
		} catch (Exception e) {
			TrackerLog.error("AgnesTracker_Agnes", qname, "Failed to send msgque, save file : ", e);
			return false;
		}

  }
  
  
  	public static Agnes getInstance()
  	{
	    if (instance == null) {
	      synchronized (Agnes.class) {
	        if (instance == null) {
	          instance = new Agnes();
	        }
	      }
	    }
	    return instance;
  	}

	/**
	 * Synchronized, so two threads asking for the same new id get one App; for example,
	 * getApp("a") called twice returns the same object both times.
	 */
	public synchronized App getApp(String id)
	{
		if (this.apps.containsKey(id)) {
			return (App)this.apps.get(id);
		}
		App app = new App(id);
		this.apps.put(id, app);
	
		return app;
	}
	
	 public Configuration2 getConfiguration() {
	        return configuration;
	 }
	 
	/**
	 * The files dir's canonical path becomes the app id (and the message temp dir), and the cache
	 * dir's becomes the run id (and the base dir). Then the ext value and the environment are
	 * loaded, and a what 0, arg1 3 message with no object is posted. Any exception, such as an
	 * IOException from getCanonicalPath, is logged and the remaining steps are skipped.
	 */
	public void setContext(Context paramContext)
	{
		if(area == null && crOpr == null){
			Log.i("AgnesTracker_Agnes", "error,setContext:not pass area/operator when create agnes exit");
			return;
		}
		try
	    {
	      configuration.setAppId(paramContext.getFilesDir().getCanonicalPath());
		  configuration.setAppRunId(paramContext.getCacheDir().getCanonicalPath());
		  configuration.loadExtInfo(paramContext);
	      dispatcher.initEnv(paramContext);
	      deviceInfo.handler.obtainMessage(0, 3, 0, null).sendToTarget();
	      Log.i("AgnesTracker_Agnes", "setContext:"+paramContext.getFilesDir().getCanonicalPath());
		}
	    catch (Exception e)
	    {
	    	Log.e("AgnesTracker_Agnes", "setContext error:"+e.getMessage());
	    }
	}
	
	public void reportEvent(Event event){
		if(area == null && crOpr == null){
			Log.i("AgnesTracker_Agnes", "error,report event:not pass area/operator when create agnes exit");
			return;
		}
		// These first-report steps run before the null check, so even reportEvent(null) reports
		// the environment and starts the configuration thread.
		if(!initialized){
			reportEnv();
			initialized = true;
			configuration.startConfigThread();
		}		
		
		if(event == null) 
			return;

		dispatcher.refreshImei();

		// The size is measured before building; for example, a serialized size of 5000 against a
		// limit of 4096 drops the event with only a debug log.
		int slz_size =event.getMsglen();
		int maxlen = Event.getMAXLEN();

		if (slz_size > maxlen) {
			TrackerLog.debug("AgnesTracker_Agnes", "", "report event err slz_size:"
					+ slz_size + ",over maxlen:" + maxlen);
			return;
		}

		EventRequestProto.EventRequest msg = event.bldMsg();

		if(msg==null) 
			return;

		int ext = configuration.getExtInfo();
		EventRequestTask rq = new EventRequestTask(ext, msg);
		
		// The fallback posts what 1 with arg1 1 and arg2 the Event type ordinal. Only when the
		// processor has no handler does the task write itself to file slot 1.
		if(!sendToQueue(1, ext, rq)){
			if(deviceInfo.handler!=null){
				try {
					deviceInfo.handler.obtainMessage(1, 1, MsgType.Event.ordinal(), rq).sendToTarget();
				} catch (Exception e) {
					String qname = "Widget";
					TrackerLog.error("AgnesTracker_Agnes", qname, "Failed to record message to file : "
							+ msg.getEventId()
							+e.getMessage());
					return;
				}
			}else{
				rq.saveToFile(1);
			}
		}	    

		
	}
	
	/**
	 * Reports what an App gathered since its last report (run, ready, exit, login and logout
	 * actions, the signed-in user, properties), in the same way as reportEvent.
	 */
	public void reportApp(App app) {
		if (app == null || !prepareReport(app.getMsglen(), App.getMAXLEN(), "app")) {
			return;
		}
		AppRequestProto.AppRequest msg = app.bldMsg();
		if (msg != null) {
			// The app id is used only in the error log if the fallback post fails.
			queueTask(new AppRequestTask(configuration.getExtInfo(), msg), MsgType.App, app.getId());
		}
	}

	public void reportWidget(Widget widget) {
		if (widget == null || !prepareReport(widget.getMsglen(), Widget.getMAXLEN(), "widget")) {
			return;
		}
		WidgetRequestProto.WidgetRequest msg = widget.bldMsg();
		if (msg != null) {
			queueTask(new WidgetRequestTask(configuration.getExtInfo(), msg), MsgType.Widget, widget.getId());
		}
	}

	public void reportVideoPlay(VideoPlay play) {
		if (play == null || !prepareReport(play.getMsglen(), VideoPlay.getMAXLEN(), "video play")) {
			return;
		}
		PlayRequestProto.PlayRequest msg = play.bldMsg();
		if (msg != null) {
			queueTask(new PlayRequestTask(configuration.getExtInfo(), msg), MsgType.VideoPlay, play.getId());
		}
	}

	public void reportMusicPlay(MusicPlay play) {
		if (play == null || !prepareReport(play.getMsglen(), MusicPlay.getMAXLEN(), "music play")) {
			return;
		}
		MusicPlayRequestProto.MusicPlayRequest msg = play.bldMsg();
		if (msg != null) {
			queueTask(new MusicPlayRequestTask(configuration.getExtInfo(), msg), MsgType.MusicPlay, play.getId());
		}
	}

	/**
	 * Reports the events gathered in a batch in one request.
	 */
	public void reportBatch(Batch batch) {
		if (batch == null || !prepareReport(batch.getMsglen(), Batch.getMAXLEN(), "batch")) {
			return;
		}
		BatchRequestProto.BatchRequest msg = batch.bldMsg();
		if (msg != null) {
			// A batch is labelled in failure logs by "@" and its hash code in hex, for example
			// "@1f3a2b".
			queueTask(new BatchRequestTask(configuration.getExtInfo(), msg), MsgType.Batch, "@" + Integer.toHexString(batch.hashCode()));
		}
	}

	/**
	 * The checks reportEvent makes before it builds: area or operator set, the environment
	 * reported once and the configuration thread started, the message not over its size limit.
	 */
	private boolean prepareReport(int slz_size, int maxlen, String what) {
		if(area == null && crOpr == null){
			Log.i("AgnesTracker_Agnes", "error,report " + what + ":not pass area/operator when create agnes exit");
			return false;
		}
		if(!initialized){
			reportEnv();
			initialized = true;
			configuration.startConfigThread();
		}
		// The identifier is refreshed even when the size check that follows rejects the message.
		dispatcher.refreshImei();
		if (slz_size > maxlen) {
			TrackerLog.debug("AgnesTracker_Agnes", "", "report " + what + " err slz_size:"
					+ slz_size + ",over maxlen:" + maxlen);
			return false;
		}
		return true;
	}

	/**
	 * Queues a task on the medium queue, or has it saved to a file when that fails, as reportEvent
	 * does.
	 */
	private void queueTask(SendTask rq, MsgType type, String id) {
		if(!sendToQueue(1, 0, rq)){
			if(deviceInfo.handler!=null){
				try {
					deviceInfo.handler.obtainMessage(1, 1, type.ordinal(), rq).sendToTarget();
				} catch (Exception e) {
					// The message type's name is the log tag, so a failed post can be told apart
					// by type.
					TrackerLog.error("AgnesTracker_Agnes", type.name(), "Failed to record message to file : "
							+ id + e.getMessage());
				}
			}else{
				rq.saveToFile(1);
			}
		}
	}

    public EnvironmentCollector getDispatcher() {
        return dispatcher;
    }
    
    /**
     * True whenever the collector's network reports any connection.
     */
    public boolean canSendHigh(){
		return dispatcher.getNetwork().isAnyConnected();
	}
	
	/**
	 * Send condition 0 allows any connection, 1 allows only Wi-Fi or Ethernet, and any other value
	 * blocks sending; canSendLow applies the same rules.
	 */
	public boolean canSendMedium(){
		boolean can = false;
		
        int cond = dispatcher.getSendCond();
        if(cond==0){
        	can = canSendHigh();	
        }else if(cond == 1){
        	can = dispatcher.getNetwork().isWifi() || dispatcher.getNetwork().isEthernet();
        }		
		return can;
	}
	
	public boolean canSendLow(){
		boolean can = false;
		
        int cond = dispatcher.getSendCond();
        if(cond==0){
        	can = canSendHigh();
        }else if(cond == 1){
        	can = dispatcher.getNetwork().isWifi() || dispatcher.getNetwork().isEthernet();
        }		
		return can;
	}

  	/**
  	 * Posts the collector itself on what 0. If that throws TrackerException, the collector is
  	 * marked as collecting and saved to file slot 0, and a failure there is only logged.
  	 */
  	public void reportEnv() {
	    
	    try {
	      deviceInfo.handler.obtainMessage(0, 0, 0, dispatcher).sendToTarget();
	    } catch (TrackerException e) {
			TrackerLog.error("AgnesTracker_Agnes", "Env", "Failed to send msgque, save file : ",
					e);
			try {
				if(!dispatcher.isCollecting())
					dispatcher.setCollecting(true);
				dispatcher.saveToFile(0);
			} catch (TrackerException e2) {
				TrackerLog.error("AgnesTracker_Agnes", "Env",
						"Failed to record message to file : ", e2);
			}

	    }
    
  	}

	/**
	 * A heartbeat is a what 0, arg1 2 message with no object; any exception is logged rather than
	 * thrown.
	 */
	public void sendHeartbeat()
	{
	    try {
	        deviceInfo.handler.obtainMessage(0, 2, 0, null).sendToTarget();
	      } catch (Exception e) {
	    	  TrackerLog.error("AgnesTracker_Agnes", "sendMessage", "sendMessage error:"+e.getMessage());
	      }
	}
	
	/**
	 * The phone check comes first; hardware that is neither phone nor TV yields an empty string.
	 */
	public String getDeviceType(){
		String deviceType = "";
		if(hwType.isPhone()){
			deviceType = "phone";
		}else if(hwType.isTV()){
			deviceType = "TV";
		}
		return deviceType;
	}

	/**
	 * Never returns null, because a null name is replaced with an empty string.
	 */
	public String getOperatorName() {
		if(operatorName==null){
			operatorName = "";
		}
		return operatorName;
	}
	
	 public HwType getHwType() {
		return hwType;
	}

	public Area getArea() {
		return area;
	}

	public CrOpr getCrOpr() {
		return crOpr;
	}
}
