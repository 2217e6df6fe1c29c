/*
 * Holds one tracked event and turns it into an EventRequest protobuf. It carries the event id, the
 * owning app's id and run id, the app's shared Version, an optional widget id, push id and result,
 * and a property map. Events are created through App's factory methods using package-private
 * constructors. Callers add properties and then call bldMsg, which folds the app version and run
 * id into the properties, sends them all and empties the map. Batch calls bldMsg on each queued
 * event, and getMsglen measures the Java-serialized size.
 */
package com.letv.tracker2.agnes;

import com.letv.tracker.msg.AgnesRequestBuilder;
import com.letv.tracker.msg.proto.CommonMsgProto;
import com.letv.tracker.msg.proto.EventRequestProto;
import com.letv.tracker2.enums.EventResult;
import com.letv.tracker2.enums.EventType;
import com.letv.tracker2.enums.Key;
import com.letv.tracker2.enums.Operation;
import com.letv.tracker2.enums.TriggerSourceType;
import com.letv.tracker2.log.TrackerLog;
import com.letv.tracker2.msg.bean.Version;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

public final class Event implements Serializable {

	@Getter
	private static final int MAXLEN = 4 * 1024;
        private static final String TAG = "AgnesTracker_Event";
	private String id;
	private long timestamp;
	private Map<String, String> props = new HashMap<String, String>(); // Property
	private int msglen = 0;
	private String widgetId;
	private String pushId;
	private EventResult result;
	private String appRunId;

	private String appId;
	private Version appVer;

	Event(String appId, String runId, Version appVer, EventType eventType) {
		this.appId = appId;
		this.appVer = appVer;
		this.id = eventType.getEventId();
		// timestamp is fixed at construction and sent unchanged by every bldMsg call.
		this.timestamp = System.currentTimeMillis();
                this.appRunId = runId;
	}

	Event(String appId, String runId, Version appVer, String defaultEventName) {
		this.appId = appId;
		this.appVer = appVer;
		this.id = defaultEventName;
		this.timestamp = System.currentTimeMillis();
                this.appRunId = runId;
	}

	/**
	 * The widget constructors add a widget id; the String variants take the name as given, so any
	 * ERR: marking must be applied by the caller, as App.createEvent does.
	 */
	Event(String appId, String runId, Version appVer, String widgetId,
			EventType eventType) {
		this.appId = appId;
		this.appVer = appVer;
		this.widgetId = widgetId;
		this.id = eventType.getEventId();
		this.timestamp = System.currentTimeMillis();
                this.appRunId = runId;
	}

	Event(String appId, String runId, Version appVer, String widgetId,
			String defaultEventName) {
		this.appId = appId;
		this.appVer = appVer;
		this.widgetId = widgetId;
		this.id = defaultEventName;
		this.timestamp = System.currentTimeMillis();
                this.appRunId = runId;
	}

	public void addProp(Key k, String v) {
                // Null values are stored as an empty string; a repeated key replaces the earlier
                // value.
                props.put(k.getKeyId(), v==null?"":v);
	}

	public void addProp(String k, String v) {
                // A free-form key that Key.isExsited reports as existing is stored as "ERR:" plus
                // the key.
                if (!Key.isExsited(k)) {
		        props.put(k, v==null?"":v);
                } else {
		        props.put("ERR:"+k, v==null?"":v);
                }
	}

	public EventRequestProto.EventRequest bldMsg() {
		EventRequestProto.EventRequest msg = null;

		try {
			final EventRequestProto.EventRequest.Builder _eb = EventRequestProto.EventRequest.newBuilder();
			_eb.setTimestamp(timestamp);
			_eb.setEventId(id);
			_eb.setAppId(appId);

			String channel = AgnesRequestBuilder.getAppInfo();
			String device = Agnes.getInstance().getDeviceType();
			_eb.setAppInfo(channel);
			_eb.setDeviceType(device);

			// The optional widget id, push id and result are set only when present.
			if (widgetId != null) {
				_eb.setWidgetId(widgetId);
			}
			if (pushId != null) {
				_eb.setPushId(pushId);
			}
			if (this.getResult() != null) {
				_eb.setResult(this.getResult());
			}
			// app version
			if(this.getAppVersion() != null) {
				this.props.put("app_version", this.getAppVersion());
			}

			this.props.put("app_run_id", this.appRunId);

			for (Map.Entry<String, String> e : props.entrySet()) {
				final CommonMsgProto.CommonMsg.Property.Builder _pb = CommonMsgProto.CommonMsg.Property.newBuilder();
				_pb.setKey(e.getKey());
				_pb.setValue(e.getValue());
				_eb.addProperty(_pb);
			}
			// Because props is cleared here, a second bldMsg sends only app_version and
			// app_run_id, which are re-added on each call.
			props.clear();
			msg = _eb.build();

			msg = AgnesRequestBuilder.addEventRequestFields(msg, false);

		} catch (Exception e) {
			TrackerLog.error(TAG, "",
					"Failed to build event request", e);
		}

		return msg;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppVersion() {
		// Returns null when the shared Version lacks its required fields, so no app_version
		// property is sent.
		if(appVer.hasRequiredFields()) {
			return appVer.toString();
		} else {
			return null;
		}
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
			// Measures Java serialization of the whole object, pending props included; 0 is
			// returned if it fails.
			objectOutputStream.writeObject(this);
			objectOutputStream.flush();
			result = byteArrayOutputStream.size();
		} catch (Exception e) {
			TrackerLog.error(TAG, "",
					"can't get event size", e);
		} finally {
			try {
				if (byteArrayOutputStream != null)
					byteArrayOutputStream.close();
				if (objectOutputStream != null) {
					objectOutputStream.close();
				}
			} catch (Exception e) {
				TrackerLog.error(TAG, "",
						"close output stream err", e);
			}
		}
		return result;
	}

	public Map<String, String> getProps() {
		return props;
	}

	public String getPushId() {
		return pushId;
	}

	public String getResult() {
		// Sends the result's id string, or null when no result was set, which bldMsg then skips.
		if (result != null) {
			return result.getId();
		} else {
			return null;
		}
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getWidgetId() {
		return widgetId;
	}

	public void setOperationMethod(Operation op) {
		// op and agnes_triggersource live in props and are sent with the other properties on the
		// next bldMsg.
		this.props.put("op", op.getId());
	}

	public void setPushId(String pushId) {
		this.pushId = pushId;
	}

	public void setResult(EventResult res) {
		this.result = res;
	}

	public void setTriggerSource(TriggerSourceType triggerSource) {
		this.props.put("agnes_triggersource", triggerSource.getId());
	}
}
