/*
 * Gathers Event objects and builds them into a single BatchRequest protobuf. The request is tagged
 * with the batch's creation time, app info and three device-id properties. bldMsg builds every
 * queued event through that event's own bldMsg and clears the list only after the whole request is
 * built. getMsglen and getMsgnum report the Java-serialized size and the number of queued events.
 */
package com.letv.tracker2.agnes;

import com.letv.tracker.msg.AgnesRequestBuilder;
import com.letv.tracker.msg.proto.BatchRequestProto;
import com.letv.tracker.msg.proto.CommonMsgProto;
import com.letv.tracker.msg.proto.EventRequestProto;
import com.letv.tracker2.log.TrackerLog;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Batch implements Serializable {

    /**
     * Limits of 50 events and 20 MiB are exposed through the static getters; addEvent itself
     * checks neither.
     */
    private static final int MAXNUM = 50;
    private static final int MAXLEN = 20 * 1024 * 1024; // 20M
    private static final String TAG = "Agnes_TrackerBatch";

    private List<Event> evts = new ArrayList<Event>();
    private int msglen = 0;
    private long timestamp;

    public Batch() {
            timestamp = System.currentTimeMillis();
    }

    public static int getMAXLEN() {
            return MAXLEN;
    }

    public static int getMAXNUM() {
            return MAXNUM;
    }

    public void addEvent(Event event) {
            evts.add(event);
    }

    public BatchRequestProto.BatchRequest bldMsg() {
            BatchRequestProto.BatchRequest msg = null;

            try {
                    // An empty batch returns null without building anything.
                    if (!evts.isEmpty()) {
                            final BatchRequestProto.BatchRequest.Builder _bld = BatchRequestProto.BatchRequest.newBuilder();
                            _bld.setTimestamp(timestamp);
                            _bld.setAppInfo(AgnesRequestBuilder.getAppInfo());

                            // Values are read from the device id map's "imei", "fuuid" and "uuid"
                            // entries and sent under the property keys below.
                            Map<String, String> ids = AgnesRequestBuilder.getDeviceIds();
                            _bld.addProperties(CommonMsgProto.CommonMsg.Property.newBuilder()
                                    .setKey("agnes_jnfj").setValue(ids.get("imei")));
                            _bld.addProperties(CommonMsgProto.CommonMsg.Property.newBuilder()
                                    .setKey("agnes_fuuid").setValue(ids.get("fuuid")));
                            _bld.addProperties(CommonMsgProto.CommonMsg.Property.newBuilder()
                                    .setKey("agnes_uuid").setValue(ids.get("uuid")));

                            for (Event e: evts) {
		                EventRequestProto.EventRequest evtMsg = e.bldMsg();
			        // Each event has already been through addEventRequestFields with false inside
			        // Event.bldMsg, and goes through it again here with true.
			        evtMsg = AgnesRequestBuilder.addEventRequestFields(evtMsg, true);
                                _bld.addEvents(evtMsg);
                            }
                            msg = _bld.build();

                            // Events are cleared only after build succeeds; if an exception is
                            // thrown they stay queued and null is returned.
                            evts.clear();
                    }
            } catch (Exception e) {
                TrackerLog.error(TAG, "", "failed to build batch request");
            }

            return msg;
    }

    public int getMsglen() {
        ByteArrayOutputStream byteArrayOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        int result = 0;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            // Measures the Java serialization of this object including every queued event, not the
            // protobuf size; 0 is returned on failure.
            objectOutputStream.writeObject(this);
            objectOutputStream.flush();
            result = byteArrayOutputStream.size();
        } catch (Exception e) {
            TrackerLog.error(TAG, "", "can't get batch size", e);
        } finally {
            try {
                if (byteArrayOutputStream != null)
                    byteArrayOutputStream.close();
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
            } catch (Exception e) {
                TrackerLog.error(TAG, "", "close output stream err", e);
            }
        }
        return result;
    }

    public int getMsgnum() {
        int num = 0;
        // Returns 0 for an empty batch, otherwise the count of queued events.
        if(!evts.isEmpty())
	    num = evts.size();

        return num;
    }

}
