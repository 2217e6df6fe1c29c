/*
 * Configuration2 holds the tracker's runtime settings: per-queue counts and intervals, the sync
 * and heartbeat intervals, an ext value read from a content provider, and event-priority and
 * blacklist maps pulled from a configuration service. A ConfigThread loops forever calling
 * fetchConfig, then sleeps for the sync interval in minutes less the time the fetch took.
 * fetchConfig queries only while shouldQuery is set and Agnes reports a connection, and it skips
 * parsing when the response text equals the previous one. Each setting group is parsed in its own
 * try, so one malformed group leaves the others applied. Setting the app id and run id also sets
 * the MsgUtil temp and base dirs.
 */
package com.letv.tracker2.agnes;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.letv.tracker.env.SimCard;
import com.letv.tracker.msg.util.MsgUtil;
import com.letv.tracker.util.HttpUtil2;
import com.letv.tracker.util.InfoContract;
import com.letv.tracker2.enums.ReportServer;
import com.letv.tracker2.log.TrackerLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Configuration2
{
  private String appId;
  private String appRunId;
  private ReportServer reportServer = ReportServer.PROD;
  /**
   * Set only after a query returns and is handled, whether it changed anything or not; a failed
   * request leaves it false, so beforeSend tries again.
   */
  private boolean configLoaded = false;
  /**
   * 2 is the default, and loadExtInfo restores it whenever no usable provider value is found.
   */
  private int extInfo = 2;

  // Where the tracker reports: the collector's port (its host is the area's, see Area.setUrl) and
  // the configuration service. Settings, to be pointed elsewhere before the first send.
  private int reportPort = 80;
  private String configUrl = "https://config.example/agnes_home/config/query";

  private String sdkVersion = "0.9.7";

  private int maxFileSize = 100 * 1024;

  private int maxEntries = 10;

  private int highCount;

  private int highInterval;

  private int mediumCount;

  private int mediumInterval;

  private int lowCount;

  private int lowInterval;

  private int syncInterval;

  private int heartbeatInterval;

  private int maxQueueSize;

  private int maxBatch;

  private int maxRetry;

  private ConfigThread configThread;

  /**
   * The raw body of the last response, compared verbatim to decide whether to parse again.
   */
  protected String lastConfig = "";

  /**
   * Keys are "app_widget_event" or "app_act", each mapped to its priority; fetchConfig replaces
   * the whole map on each changed response.
   */
  protected Map<String, Integer> eventPriorities = new TreeMap<String, Integer>();

  /**
   * Each blacklisted key maps to -1.
   */
  protected Map<String, Integer> blackList = new TreeMap<String, Integer>();

  /**
   * startConfigThread sets this to true again when the thread is already running.
   */
  protected boolean shouldQuery = true;

  /**
   * Defaults until a configuration arrives: queue counts 50, 30 and 20 for high, medium and low,
   * one-unit intervals, a 60-minute sync and a 15-unit heartbeat. The log tag is also set to the
   * SDK version.
   */
  Configuration2() {
    this.highCount = 50;
    this.highInterval = 1;
    this.mediumCount = 30;
    this.mediumInterval = 1;
    this.lowCount = 20;
    this.lowInterval = 1;
    this.syncInterval = 60;
    this.heartbeatInterval = 15;
    this.maxQueueSize = 100 * 1024;
    this.maxBatch = 50;
    this.maxRetry = 10;
    initLog();
  }

  private void setLogEnabled(boolean paramBoolean) {
    TrackerLog.setEnabled(paramBoolean);
  }

  /**
   * Queue 0 is high, 1 medium and 2 low; any other index gets 1.
   */
  public int getInterval(int paramInt) {
    int i = 1;
    switch (paramInt) {
    case 0:
      i = this.highInterval;
      break;
    case 1:
      i = this.mediumInterval;
      break;
    case 2:
      i = this.lowInterval;
    }

    return i;
  }

  public void enable() {
    setLogEnabled(true);
  }

  /**
   * Applies the tracker configuration: logging on, and the configuration kept in sync with the
   * service (the sync thread is started, or asked to query again).
   */
  public void apply() {
    enable();
    startConfigThread();
  }

  /**
   * Called before each send: a configuration not loaded yet is fetched first, so that the queue
   * settings it carries apply to the send.
   */
  public void beforeSend() {
    if (!this.configLoaded) {
      fetchConfig();
    }
  }

  public int getReportPort() {
    return this.reportPort;
  }

  public void setReportPort(int reportPort) {
    this.reportPort = reportPort;
  }

  public String getConfigUrl() {
    return this.configUrl;
  }

  public void setConfigUrl(String configUrl) {
    this.configUrl = configUrl;
  }

  /**
   * Appends the array's strings in order after whatever the list already holds; a missing key
   * throws JSONException to the caller.
   */
  private final void readStringArray(JSONObject paramJSONObject, String paramString,
      List<String> paramList) throws JSONException
  {
    JSONArray localJSONArray = paramJSONObject.getJSONArray(paramString);
    for (int i = 0; i < localJSONArray.length(); ++i)
      paramList.add(localJSONArray.getString(i));
  }

  class ConfigThread extends Thread
  {
    ConfigThread()
    {
    }

    /**
     * For example, with a 60-minute sync and a 2000 ms fetch, the thread sleeps 3,598,000 ms. A
     * fetch taking the whole interval, or an interval of 0, gives no sleep and an immediate next
     * fetch. An interrupt is logged and the loop goes on.
     */
    @Override
    public void run() {
      while (true) {
        long l1 = System.currentTimeMillis();
		Configuration2.this.fetchConfig();
        long l2 = System.currentTimeMillis();
        try {
          long l3 = Configuration2.this.getSyncInterval() * 60000L - (l2 - l1);
		  if (l3 > 0L)
            Thread.sleep(l3);
        } catch (InterruptedException e) {
			TrackerLog.error("AgnesTracker_Configuration", "", "Sleep Falied!", e);
        }

      }

    }

  }

  public void fetchConfig()
  {
    String imei = null;
    String res = null;
    try
    {
      TrackerLog.debug("AgnesTracker_Configuration", "", "ConfigThread run,qeury:" + this.shouldQuery + ",canSendHigh:" + Agnes.getInstance().canSendHigh());
   	  if (this.shouldQuery&&Agnes.getInstance().canSendHigh()) {
        // The IMSI of the first SIM card is sent as the imei parameter. Any exception here or in
        // the request ends the attempt at the outer catch, leaving configLoaded unchanged.
        imei = ((SimCard) Agnes.getInstance().getDispatcher().getSimCards().getCards().get(0)).getImsi();
        res = HttpUtil2.httpGet(this.configUrl, imei != null ? "imei=" + imei : "imei=");
        if (res.equals(this.lastConfig)) {
			TrackerLog.debug("AgnesTracker_Configuration", "", "No changes to configuration");
        }
        else
        {
          this.lastConfig = res;

          // All settings are read from the response's res.value object.
          JSONObject con_json = new JSONObject(res).getJSONObject("res").getJSONObject("value");
          try {
            // Keys a, b and c map to high, medium and low. The setters apply one at a time, so a
            // missing key keeps the values already set before it.
            setHighCount(con_json.getJSONObject("queues").getJSONObject("count").getInt("a"));
            setMediumCount(con_json.getJSONObject("queues").getJSONObject("count").getInt("b"));
            setLowCount(con_json.getJSONObject("queues").getJSONObject("count").getInt("c"));

            setHighInterval(con_json.getJSONObject("queues").getJSONObject("interval").getInt("a"));
            setMediumInterval(con_json.getJSONObject("queues").getJSONObject("interval").getInt("b"));
            setLowInterval(con_json.getJSONObject("queues").getJSONObject("interval").getInt("c"));
          }
          catch (Exception localException1) {
			TrackerLog.error("AgnesTracker_Configuration", "", "Failed to get queues\' configuration", localException1);
          }
          try
          {
            setHeartbeatInterval(con_json.getJSONObject("heartbeat").getInt("interval"));
          } catch (Exception localException2) {
            TrackerLog.error("AgnesTracker_Configuration", "", "Failed to get heartbeat configuration", localException2);
          }
          try
          {
			setSyncInterval(con_json.getJSONObject("sync").getInt("interval"));
          } catch (Exception localException3) {
	        TrackerLog.error("AgnesTracker_Configuration", "", "Failed to get sync configuration", localException3);
          }

          List appNames = new ArrayList();
          List widgetIds = new ArrayList();
          List eventIds = new ArrayList();
          List actIds = new ArrayList();
          Map eventPris = new TreeMap();
          Map blackMap = new TreeMap();
          try {
            JSONObject app_pri_json = con_json.getJSONObject("app_priority");
            try
            {
              JSONObject event_json = app_pri_json.getJSONObject("evt_pri");

              readStringArray(event_json, "apps", appNames);

              readStringArray(event_json, "widgets", widgetIds);

              readStringArray(event_json, "events", eventIds);

              // Each row is [app index, widget index, event index, priority]. For example, apps
              // ["m"], widgets ["w"], events ["e"] and row [0,0,0,3] give "m_w_e" mapped to 3.
              JSONArray event_pri_json = event_json.getJSONArray("values");
              for (int i = 0; i < event_pri_json.length(); ++i) {
                JSONArray tmp_json = event_pri_json.getJSONArray(i);
                String appName = (String)appNames.get(tmp_json.getInt(0));
                String widgetId = (String)widgetIds.get(tmp_json.getInt(1));
                String eventId = (String)eventIds.get(tmp_json.getInt(2));
                eventPris.put(appName + "_" + widgetId + "_" + eventId, Integer.valueOf(tmp_json.getInt(3)));

                TrackerLog.debug("AgnesTracker_Configuration", "", appName + "_" + widgetId + "_" + eventId + ",pri:" + tmp_json.getInt(3));
              }
            } catch (Exception e) {
				System.out.println("get event priority error:" + e);
            }

            try {
              JSONObject action_json = app_pri_json.getJSONObject("act_pri");

              // appNames is cleared so that action rows index act_pri's own app list, while
              // eventPris keeps the event entries, putting both kinds in one map.
              appNames.clear();
              readStringArray(action_json, "apps", appNames);
              readStringArray(action_json, "acts", actIds);

              JSONArray act_pri_json = action_json.getJSONArray("values");
              for (int i = 0; i < act_pri_json.length(); ++i) {
                JSONArray act_tmp_json = act_pri_json.getJSONArray(i);
                int ai = act_tmp_json.getInt(0);
                int si = act_tmp_json.getInt(1);
                // A row [ai, si, pri]; for example, apps ["m"], acts ["open"] and row [0,0,2] give
                // "m_open" mapped to 2.
                eventPris.put(appNames.get(ai) + "_" + actIds.get(si), Integer.valueOf(act_tmp_json.getInt(2)));
              }
            }
            catch (Exception localException5) {
				TrackerLog.error("AgnesTracker_Configuration", "", "get action priority error", localException5);
            }

          }
          catch (Exception localException6)
          {
		    TrackerLog.error("AgnesTracker_Configuration", "", "get priority error:", localException6);
          }

          // Replaced with whatever was parsed, even when parsing stopped partway, so a malformed
          // priority section leaves a partial or empty map.
          this.eventPriorities = eventPris;
          try {
            // Widget entries are keyed "name_version_widgetId" and app entries by their plain
            // string; a failure keeps the entries parsed before it, and the map replaces blackList
            // either way.
            JSONObject black_list = con_json.getJSONObject("black_list");
            JSONArray app_names = black_list.getJSONArray("widgets");
            for (int i = 0; i < app_names.length(); ++i) {
              JSONObject app_json = app_names.getJSONObject(i);
              String str1 = app_json.getString("app_name"); String str2 = app_json.getString("app_version"); String str3 = app_json.getString("widget_id");
              String appKey = str1 + "_" + str2 + "_" + str3;
              blackMap.put(appKey, Integer.valueOf(-1));
            }

            JSONArray apps = black_list.getJSONArray("apps");
            for (int i = 0; i < apps.length(); ++i) {
              String appKey = apps.getString(i);
              blackMap.put(appKey, Integer.valueOf(-1));
            }
          } catch (Exception localException7) {
            TrackerLog.error("AgnesTracker_Configuration", "", "Failed to get black list configuration", localException7);
          }

          this.blackList = blackMap;
          try
          {
			  TrackerLog.debug("AgnesTracker_Configuration", "", "imei:"+imei+",ext:"+extInfo);
          } catch (Exception localException8) {
			  TrackerLog.error("AgnesTracker_Configuration", "", "Failed to get ext info");
          }


			TrackerLog.debug("AgnesTracker_Configuration", "", "Update configuration");
        }
        this.configLoaded = true;
      }
    } catch (Throwable localThrowable) {
      TrackerLog.error("AgnesTracker_Configuration", "", "Failed to communicating with agnes home", localThrowable);
    }
  }

  /**
   * Reads the first provider row whose KEY is 'ext' and parses its VALUE as an int. No row, a
   * query error or a non-numeric value all leave 2.
   */
  public void loadExtInfo(Context context){
	  try{
		  String[] projection = {"_id","KEY","VALUE"};
		  Cursor cursor = context.getContentResolver().query(InfoContract.InfoColumns.CONTENT_URI, projection, "KEY='ext'", null, null);
		  if (cursor != null && cursor.moveToFirst()) 
		  {
		        Log.i("AgnesTracker_Configuration", "getExtInfo,key:"+cursor.getString(cursor.getColumnIndex("KEY"))+",value:"+cursor.getString(cursor.getColumnIndex("VALUE")));
				String value = cursor.getString(cursor.getColumnIndex("VALUE"));
		        cursor.close();
		        this.extInfo = Integer.parseInt(value);		        
		    }else{ 
		      if (cursor != null) {
		        cursor.close();
		      }
		      extInfo = 2;
		      Log.i("AgnesTracker_Configuration", "no ext records");
		    }
	  }catch(Exception e){
		  extInfo = 2;
		  Log.i("AgnesTracker_Configuration", "getExtInfo err:"+e);
	  }
  }

  public void setHighCount(int paramInt)
  {
    this.highCount = paramInt;
  }

  public void setMediumCount(int paramInt) {
    this.mediumCount = paramInt;
  }

  public void setLowCount(int paramInt) {
    this.lowCount = paramInt;
  }

  public void setHighInterval(int paramInt) {
    this.highInterval = paramInt;
  }

  public void setMediumInterval(int paramInt) {
    this.mediumInterval = paramInt;
  }

  public void setLowInterval(int paramInt) {
    this.lowInterval = paramInt;
  }

  public void setHeartbeatInterval(int paramInt) {
    this.heartbeatInterval = paramInt;
  }

  public void setSyncInterval(int paramInt) {
    this.syncInterval = paramInt;
  }

  /**
   * The same path also becomes MsgUtil's temp dir.
   */
  public void setAppId(String paramString) {
    this.appId = paramString;
    MsgUtil.setTempDir(paramString);
  }

  /**
   * The same path also becomes MsgUtil's base dir.
   */
  public void setAppRunId(String paramString) {
    this.appRunId = paramString;
    MsgUtil.setBaseDir(paramString);
  }

  public boolean isConfigLoaded() {
    return this.configLoaded;
  }

  public int getExtInfo() {
    return this.extInfo;
  }

  public int getHighCount() {
    return this.highCount;
  }

  public int getLowCount() {
    return this.lowCount;
  }

  public int getHighInterval() {
    return this.highInterval;
  }

  public int getMediumInterval() {
    return this.mediumInterval;
  }

  public int getLowInterval() {
    return this.lowInterval;
  }

  public int getSyncInterval() {
    return this.syncInterval;
  }

  public String getVersion() {
    return this.sdkVersion;
  }

  public void initLog() {
    TrackerLog.setTag(this.sdkVersion);
  }

  /**
   * A new thread starts when there is none or the last one has terminated; a running thread is
   * only told to query again.
   */
  public void startConfigThread() {
    if ((this.configThread == null) || (this.configThread.getState() == Thread.State.TERMINATED)) {
      this.configThread = new ConfigThread();
      this.configThread.start();
    } else {
      this.shouldQuery = true;
    }
  }
}
