/*
 * Widget is a widget inside an app. It gathers string properties, builds a WidgetRequest message
 * from them, and creates Event, MusicPlay and VideoPlay records that carry its app id, run id,
 * version and widget id. Agnes calls getMsglen, which measures the object by Java serialization,
 * and compares the result with MAXLEN (4 KiB) before calling bldMsg. bldMsg empties the properties
 * after copying them, so each property set is reported once.
 */
package com.letv.tracker2.agnes;

import com.letv.tracker.msg.AgnesRequestBuilder;
import com.letv.tracker.msg.proto.CommonMsgProto;
import com.letv.tracker.msg.proto.WidgetRequestProto;
import com.letv.tracker2.enums.EventType;
import com.letv.tracker2.enums.Key;
import com.letv.tracker2.log.TrackerLog;
import com.letv.tracker2.msg.bean.Version;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class Widget implements Serializable {
	private int msglen = 0;

    private static final String TAG = "AgnesTracker_Widget";

    private static final int MAXLEN = 4*1024;

    private Map<String, String> props = new HashMap<String, String>();

    private String appId;
    private Version appVer;
    private String id;
    private String appRunId;

    private long timestamp;
    
    Widget(String appId,String appRunId, Version appVer, String id) {
        super();
        this.appId = appId;
        this.appVer = appVer;
        this.id = id;
        this.appRunId = appRunId;

        timestamp = System.currentTimeMillis();
    }

    public static int getMAXLEN() {
        return MAXLEN;
    }

    /**
     * A null value is stored as an empty string; a repeated key overwrites the earlier value.
     */
    public void addProp(final Key key, String value) {
    	if(value == null){
    		value = "";
    	}
        props.put(key.getKeyId(), value);
    }

    /**
     * A free-form key that matches a predefined Key is stored with an "ERR:" prefix, so predefined
     * keys are set only through the Key overload.
     */
    public void addProp(final String key, String value) {
    	if(value == null){
    		value = "";
    	}
    	if(!Key.isExsited(key)){
    		 props.put(key, value);
    	}else{
    		 props.put("ERR:"+key, value);
    	}
       
    }

    /**
     * Adds app_version (when the version is complete) and app_run_id to the properties, copies
     * them all into the message and clears them. Any exception is logged and null is returned,
     * which the report methods treat as nothing to send.
     */
    public WidgetRequestProto.WidgetRequest bldMsg() {
        WidgetRequestProto.WidgetRequest request = null;
        try {
            final WidgetRequestProto.WidgetRequest.Builder builder = WidgetRequestProto.WidgetRequest.newBuilder();

            builder.setTimestamp(timestamp);
            builder.setAppId(appId);
            builder.setWidgetId(id);
            String app_info = AgnesRequestBuilder.getAppInfo();
            String deviceType = Agnes.getInstance().getDeviceType();
            builder.setAppInfo(app_info);
            
            builder.setDeviceType(deviceType);

            if (getAppVersion() != null) {
                props.put("app_version", getAppVersion());
            }
            props.put("app_run_id", appRunId);

            // The properties are a HashMap, so their order in the message is unspecified.
            for (final Map.Entry<String, String> e : props.entrySet()) {
                final CommonMsgProto.CommonMsg.Property.Builder propBuilder = CommonMsgProto.CommonMsg.Property.newBuilder();
                propBuilder.setKey(e.getKey());
                propBuilder.setValue(e.getValue());
                builder.addProperty(propBuilder);
            }
            props.clear();

            request = builder.build();
            request = AgnesRequestBuilder.addWidgetRequestFields(request,false);

        } catch (final Exception e) {
        	TrackerLog.error(TAG, "", "Failed to build widget request", e );
        }
        return request;
    }

    public Event createEvent(EventType type) {
        return new Event(appId,appRunId, appVer, id ,type);
    }

    /**
     * The same "ERR:" rule as addProp applies to names that match a predefined EventType.
     */
    public Event createEvent(String name) {
    	if(!EventType.isExsited(name)){
    		 return new Event(appId,appRunId, appVer, id,name);
    	}else{
    		 return new Event(appId,appRunId, appVer, id,"ERR:"+name);
    	}
       
    }
    
    public MusicPlay createMusicPlay(){
    	return new MusicPlay(appId ,appRunId,appVer, id);
    }

    public VideoPlay createVideoPlay(){
    	return new VideoPlay(appId ,appRunId,appVer, id);
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Returns null when the version lacks its required fields, and bldMsg then leaves out
     * app_version.
     */
    public String getAppVersion() {
        if (appVer.hasRequiredFields()) {
            return appVer.toString();
        }
        return null;
    }

    public String getId() {
        return id;
    }

	/**
	 * Serializes the whole object, pending properties included, and returns the byte count. A
	 * failure returns 0, which passes any size check.
	 */
	public int getMsglen() {

		ObjectOutputStream objOut = null;
		ByteArrayOutputStream baos = null;
		int slz_size = 0;

		try {
			baos = new ByteArrayOutputStream();
			objOut = new ObjectOutputStream(baos);
			objOut.writeObject(this);
			objOut.flush();
			slz_size = baos.size();
		} catch (Exception e) {
			TrackerLog.error(TAG, "", "can't get widget size", e);
		}finally {
			try {
				if(baos!=null){
					baos.close();
				}
				if(objOut != null){
					objOut.close();
				}
			} catch (Exception e) {
				TrackerLog.error(TAG, "", "close output stream err",e);
			}
		}
		
		return slz_size;
	}

    public Map<String, String> getProps() {
        return props;
    }
}
