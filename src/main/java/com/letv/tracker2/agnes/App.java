/*
 * Holds one app session's pending tracking data (properties, stats, lifecycle actions, a signed-in
 * user id and an app store) and turns it into an AppRequest protobuf. Mutators only queue data in
 * the props map, the acts list or the two holder flags. bldMsg drains all of them, so each built
 * message carries only what was queued since the previous call. The random runId and the creation
 * timestamp stay fixed for each instance. They are passed, together with the same Version object,
 * to every Event, MusicPlay, VideoPlay and Widget created here. getMsglen measures the
 * Java-serialized size of the whole object, queued data included.
 */
package com.letv.tracker2.agnes;

import android.util.Log;

import com.letv.tracker.msg.AgnesRequestBuilder;
import com.letv.tracker.msg.proto.AppRequestProto;
import com.letv.tracker.msg.proto.CommonMsgProto;
import com.letv.tracker2.enums.AppStore;
import com.letv.tracker2.enums.AppType;
import com.letv.tracker2.enums.EventType;
import com.letv.tracker2.enums.Key;
import com.letv.tracker2.enums.LeUIApp;
import com.letv.tracker2.enums.TriggerSourceType;
import com.letv.tracker2.log.TrackerLog;
import com.letv.tracker2.msg.bean.Action;
import com.letv.tracker2.msg.bean.Version;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.Getter;

public final class App implements Serializable {
	@Getter
	private static final int MAXLEN = 4 * 1024;
        private static final String TAG = "AgnesTracker_App";
	private String id;
	private Map<String, String> props = new HashMap<String, String>();// Property
	private int msglen = 0;
	private Version version;
	private List<Action> acts = new ArrayList<Action>();// Action
	private long timestamp;
	private String runId;

	private AppStore appStore;
	private String userId;
	/**
	 * userHolder and storeHolder mark a user id or app store as set but not yet sent; bldMsg
	 * resets each one after writing its value.
	 */
	private boolean userHolder = false;
	private boolean storeHolder = false;

	App(AppType appType) {
		version = new Version();
		id = appType.getAppId();
		// The run id is a random UUID with its hyphens removed, so the 36-character form becomes
		// 32 hex characters; it stays the same for the object's lifetime.
		runId = UUID.randomUUID().toString().replace("-", "");
		timestamp = System.currentTimeMillis();
	}

	App(LeUIApp appType) {
		version = new Version();
		id = appType.getId();
		runId = UUID.randomUUID().toString().replace("-", "");
		timestamp = System.currentTimeMillis();
	}

	App(String defaultAppName) {
                // A custom name is used as the id unchanged unless AppType or LeUIApp reports it
                // as existing, in which case it is stored as "ERR:" plus the name.
                if (!AppType.isExsited(defaultAppName) && !LeUIApp.isExsited(defaultAppName)) {
                        version = new Version();
                } else {
                        defaultAppName = "ERR:" + defaultAppName;
                        version = new Version();
                }
                this.id = defaultAppName;
		runId = UUID.randomUUID().toString().replace("-", "");
		timestamp = System.currentTimeMillis();
	}

	public void addProp(Key k, String v) {
		// Null values are stored as an empty string; a repeated key replaces the earlier value
		// because props is a HashMap.
		props.put(k.getKeyId(), v==null?"":v);
	}

	public void addProp(String k, String v) {
                // A free-form key that Key.isExsited reports as existing is stored as "ERR:" plus
                // the key, so it stays apart from entries written through the Key overload.
                if (!Key.isExsited(k)) {
		        props.put(k, v==null?"":v);
                } else {
		        props.put("ERR:"+k, v==null?"":v);
                }
	}

	public void addStats(Key k, String v) {
		// Stats share the props map and are told apart only by the "stats_" key prefix.
		props.put("stats_" + k.getKeyId(), v==null?"":v);
	}

	public void addStats(String k, String v) {
                if (!Key.isExsited(k)) {
		        props.put("stats_" + k, v==null?"":v);
                } else {
		        // For a predefined name the ERR: marker comes before the stats_ prefix.
		        props.put("ERR:stats_" + k, v==null?"":v);
                }
	}

	public AppRequestProto.AppRequest bldMsg() {
		AppRequestProto.AppRequest msg = null;

		try {
			final AppRequestProto.AppRequest.Builder _bld = AppRequestProto.AppRequest.newBuilder();
			boolean _hasreq = false;

			// Each section below sends its data only when something is queued and then clears it;
			// _hasreq records whether any queued data went into the message.
			if (userHolder) {
				_bld.setUserId(userId);
				userHolder = false;
				_hasreq = true;
			}
			if (storeHolder) {
				_bld.setAppStore(getAppStore());
				storeHolder = false;
				_hasreq = true;
			}
			if (!acts.isEmpty()) {
				for (Action act : acts) {
					_bld.addActions(AgnesRequestBuilder.buildAction(act));
				}
				acts.clear();
				_hasreq = true;
			}
			if (!props.isEmpty()) {
				for (Map.Entry<String, String> e : props.entrySet()) {
					final CommonMsgProto.CommonMsg.Property.Builder _pb = CommonMsgProto.CommonMsg.Property.newBuilder();
					_pb.setKey(e.getKey());
					_pb.setValue(e.getValue());
					_bld.addProperty(_pb);
				}
				props.clear();
				_hasreq = true;
			}
			// A message is still built with nothing queued when the version has its required
			// fields. For example, a second call right after a login() and run() round yields only
			// app id, timestamp, version, run id, app info and device type. With no version
			// either, null is returned.
			if (_hasreq || version.hasRequiredFields()) {
				if(version.hasRequiredFields())
					_bld.setVersion(AgnesRequestBuilder.buildVersion(version));
				// timestamp is the App's creation time, not the time of this call, so every
				// message from one instance carries the same value.
				_bld.setTimestamp(timestamp);
				_bld.setAppId(id);
                                // The run id is added after props were drained, so it goes out
                                // with every built message and is never left queued.
                                CommonMsgProto.CommonMsg.Property.Builder runid = CommonMsgProto.CommonMsg.Property.newBuilder();
                                runid.setKey("app_run_id");
                                runid.setValue(runId);
                                _bld.addProperty(runid);

				String channel = AgnesRequestBuilder.getAppInfo();
				String device = Agnes.getInstance().getDeviceType();
				_bld.setAppInfo(channel);
				_bld.setDeviceType(device);
				msg = _bld.build();
				msg = AgnesRequestBuilder
						.addAppRequestFields(msg, false);
			}else {
			    TrackerLog.info(TAG, "", "app:" + id + ",empty message");
			}
		} catch (Exception e) {
                    TrackerLog.error(TAG, "", "failed to build app request",
                                    e);
		}

		return msg;
	}

	public Event createEvent(EventType eventType) {
		// Events receive this app's id, run id and the same Version instance, so they see later
		// changes made to that version.
		return new Event(id, runId, version, eventType);
	}

	public Event createEvent(String defaultEventName) {
		// Event names get the same ERR: marking as app names when EventType reports them as
		// existing.
		if (!EventType.isExsited(defaultEventName)) {
			return new Event(id, runId, version, defaultEventName);
		} else {
			return new Event(id, runId, version, "ERR:" + defaultEventName);
		}
	}

	public MusicPlay createMusicPlay() {
		return new MusicPlay(id, runId, version);
	}

	public VideoPlay createVideoPlay() {
		return new VideoPlay(id, runId, version);
	}

	public Widget createWidget(String widgetId) {
		return new Widget(id, runId, version, widgetId);
	}

	public void deactive() {
		Action act = new Action("deactive");
		acts.add(act);
	}

	public void deactive(String des) {
		Action act = new Action("deactive");
		act.setDes(des);
		acts.add(act);
	}

	public void exit() {
		Action act = new Action("exit");
		acts.add(act);
	}

	public void exit(String des) {
		Action act = new Action("exit");
		act.setDes(des);
		acts.add(act);
	}

	public String getAppStore() {
		return appStore.toString();
	}

	public String getId() {
		return id;
	}

	public int getMsglen() {
		ByteArrayOutputStream byteArrayOutputStream = null;
		ObjectOutputStream objectOutputStream = null;
		int result = 0;
		try {
			byteArrayOutputStream = new ByteArrayOutputStream();
			objectOutputStream = new ObjectOutputStream(
					byteArrayOutputStream);
			// The size is that of Java serialization of this whole object, queued props and
			// actions included, not of the protobuf built by bldMsg; 0 is returned if
			// serialization fails.
			objectOutputStream.writeObject(this);
			objectOutputStream.flush();
			result = byteArrayOutputStream.size();
		} catch (Exception e) {
			Log.e(TAG, "can't get app size", e);
		} finally {
			try {
				if (byteArrayOutputStream != null)
					byteArrayOutputStream.close();
				if (objectOutputStream != null) {
					objectOutputStream.close();
				}
			} catch (Exception e) {
				Log.e(TAG, "close output stream err", e);
			}
		}
		return result;
	}

	public Map<String, String> getProps() {
		return props;
	}

	public String getRunId() {
		return runId;
	}

	public String getSignedUserId() {
		return userId;
	}

	public Version getVersion() {
		return version;
	}

	public void login(String userId) {
		// The login action carries the user id as its description, and setSignedUserId also queues
		// the id for the next bldMsg.
		Action act = new Action("login");
		act.setDes(userId);
		acts.add(act);
		this.setSignedUserId(userId);
	}

	public void logout() {
		Action act = new Action("logout");
		// The logout action records the previous user id before it is cleared; setting null also
		// drops a pending, unsent user id.
		act.setDes(getSignedUserId());
		acts.add(act);
		this.setSignedUserId(null);
	}

	public void ready() {
		Action act = new Action("ready");
		acts.add(act);
	}

	public void run() {
		Action act = new Action("run");
		acts.add(act);
	}

	public void setAppStore(AppStore appStore) {
		this.appStore = appStore;
		// Passing null clears the pending flag, so no store is sent.
		storeHolder = appStore != null;
	}

	public void setChannel(String channelId) {
		// A null channel or start source leaves props untouched rather than storing an empty
		// value.
		if (channelId != null) {
			this.props.put("channel", channelId);
		}
	}

	public void setSignedUserId(String userId) {
		this.userId = userId;
		userHolder = userId != null;
	}

	public void setStartFrom(String from) {
		if (from != null) {
			this.props.put("startFrom", from);
		}
	}

	public void setTriggerSource(TriggerSourceType triggerSource) {
		this.props.put("agnes_triggersource", triggerSource.getId());
	}

}
