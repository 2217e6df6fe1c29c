/*
 * Collects one playback session's tracking data and turns it into PlayRequest protobuf messages,
 * one batch at a time. Callers set descriptive fields through the setters and queue playback
 * events such as init, play, pause, buffering and heartbeats as Action objects. bldMsg then drains
 * this state into a request. The video id, length, type, bit stream and URL are resent on every
 * message but only count as a change when they differ from the last reported value. Every other
 * descriptive field is sent once and then cleared, and the action queue is emptied. getMsglen
 * measures the Java-serialized size of the whole object, including anything still queued.
 */
package com.letv.tracker2.agnes;

import com.letv.tracker.msg.AgnesRequestBuilder;
import com.letv.tracker.msg.proto.CommonMsgProto;
import com.letv.tracker.msg.proto.PlayRequestProto;
import com.letv.tracker2.enums.BufferCause;
import com.letv.tracker2.enums.FailedCause;
import com.letv.tracker2.enums.Key;
import com.letv.tracker2.enums.NetworkModel;
import com.letv.tracker2.enums.Operation;
import com.letv.tracker2.enums.PlayStart;
import com.letv.tracker2.enums.PlayType;
import com.letv.tracker2.enums.StreamType;
import com.letv.tracker2.enums.UserType;
import com.letv.tracker2.log.TrackerLog;
import com.letv.tracker2.msg.bean.Action;
import com.letv.tracker2.msg.bean.Version;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 播放轨迹
 */
public final class VideoPlay implements Serializable {

    private static final String TAG = "AgnesTracker_VideoPlay";

    /**
     * 4 * 1024 = 4096. It is exposed through getMAXLEN and is not compared against anywhere in
     * this class.
     */
    private static final int MAXLEN = 4 * 1024;

    /**
     * Per-session message id. It is fixed at construction and written into every request built
     * from this object.
     */
    private String id;

    private String appId;

    private Version appVer;

    private String appRunId;

    private String widgetId;

    private String caller;

    /**
     * Creation time in epoch milliseconds. Every request built from this object carries this same
     * value, not the time the request was built.
     */
    private long timestamp;

    private String videoId;

    private PlayType type;

    /**
     * -1 means the length has not been set: bldMsg only reports values above -1, so a length of 0
     * is still sent.
     */
    private int videoLength = -1;

    private String bitStream;

    private String url;

    private String from;

    private String playerVersion;

    private String station;

    private String liveId;

    /**
     * Running heartbeat counter for this session. Nothing shown resets it, so it keeps counting
     * across every message built.
     */
    private int heartCount;

    private NetworkModel networkModel;

    private UserType userType;

    private String productcode;

    private String auid;

    private String channelid;

    private String albumid;

    private String subjectid;

    private String adtype;

    private String paytype;

    private String membertype;

    private String push;

    private String cdeappid;

    private String cdeversion;

    private String ivkplaytype;

    /**
     * The rpt_ fields hold the last value bldMsg reported for the matching field, so a later build
     * can tell whether that field changed.
     */
    private String rpt_videoId;

    private int rpt_videoLength = -1;

    private String rpt_type;

    private String rpt_bitStream;

    private String rpt_url;

    /**
     * Custom and carried-over properties. The keys in bldMsg's keep-list survive a send and go out
     * again with every later message; all other keys are dropped once sent.
     */
    private Map<String, String> props = new HashMap<String, String>();

    /**
     * Queued events not yet sent. bldMsg copies them into the request and then clears the list.
     */
    private List<Action> acts = new ArrayList<Action>();
    
    private int msglen = 0;
    
	public static int getMAXLEN() {
		return MAXLEN;
	}

	/**
	 * The id is a random UUID with its hyphens removed, so it is 32 hex characters long.
	 */
	VideoPlay(String appId, String appRunId, Version appVer) {
        this.appId = appId;
        this.appVer = appVer;
        this.appRunId = appRunId;
        this.id = UUID.randomUUID().toString().replace("-", "");
        this.timestamp = System.currentTimeMillis();
        
        // The rpt_ strings start empty rather than null, so the equals checks in bldMsg cannot
        // throw. Any first non-empty value then counts as a change, while a first value of "" does
        // not.
        this.rpt_videoId = "";
        this.rpt_type = "";
        this.rpt_bitStream = "";
        this.rpt_url = "";
    }

    /**
     * Same as the other constructor, but it also records a widget id, which bldMsg sends when it
     * is non-null.
     */
    VideoPlay(String appId, String appRunId, Version appVer, String widgetId) {
        this.appId = appId;
        this.appVer = appVer;
        this.appRunId = appRunId;
        this.widgetId = widgetId;
        this.id = UUID.randomUUID().toString().replace("-", "");
        this.timestamp = System.currentTimeMillis();
        
        this.rpt_videoId = "";
        this.rpt_type = "";
        this.rpt_bitStream = "";
        this.rpt_url = "";
    }

    /**
     * 设置调用者信息,可不设置
     * 
     * @param caller
     *            调用者信息
     */
    public void setCaller(String caller) {
        this.caller = caller;
    }

    /**
     * 添加属性.
     */
    public void addProp(Key key, String prop) {
        // A null value is stored as "". Each key holds one value, so a repeated key replaces the
        // earlier value.
        props.put(key.getKeyId(), (prop == null ? "" : prop));
    }

    /**
     * 添加自定义属性, 与预定义Key重名时键名加ERR:前缀
     */
    public void addProp(String key, String prop) {
        // Keys that collide with a predefined Key name are stored as "ERR:" + key so they cannot
        // overwrite the predefined property. bldMsg also routes its own string-keyed fields
        // through this method, so the same renaming applies to them.
        if (Key.isExsited(key)) {
            props.put("ERR:" + key, (prop == null ? "" : prop));
        } else {
            props.put(key, (prop == null ? "" : prop));
        }
    }

    /**
     * 设置auid
     */
    public void setAuid(String auid) {
        // These null-checked setters ignore null, so a value set earlier cannot be cleared before
        // it is sent. setStation, setLiveId, setUrl, setFrom and the enum setters below have no
        // check, so null clears the value and bldMsg then skips it.
        if (auid != null) {
            this.auid = auid;
        }
    }

    /**
     * 设置增量属性
     */
    public void setChannelId(String channelid) {
        if (channelid != null) {
            this.channelid = channelid;
        }
    }

    /**
     * 设置增量属性
     */
    public void setAlbumId(String albumid) {
        if (albumid != null) {
            this.albumid = albumid;
        }
    }

    /**
     * 设置增量属性
     */
    public void setSubjectId(String subjectid) {
        if (subjectid != null) {
            this.subjectid = subjectid;
        }
    }

    /**
     * 设置增量属性
     */
    public void setAdType(String adtype) {
        if (adtype != null) {
            this.adtype = adtype;
        }
    }

    /**
     * 设置增量属性
     */
    public void setPayType(String paytype) {
        if (paytype != null) {
            this.paytype = paytype;
        }
    }

    /**
     * 设置增量属性
     */
    public void setMemberType(String membertype) {
        if (membertype != null) {
            this.membertype = membertype;
        }
    }

    /**
     * 设置增量属性
     */
    public void setPush(String push) {
        if (push != null) {
            this.push = push;
        }
    }

    /**
     * 设置增量属性
     */
    public void setCdeAppId(String cdeappid) {
        if (cdeappid != null) {
            this.cdeappid = cdeappid;
        }
    }

    /**
     * 设置增量属性
     */
    public void setCdeVersion(String cdeversion) {
        if (cdeversion != null) {
            this.cdeversion = cdeversion;
        }
    }

    /**
     * 设置增量属性
     */
    public void setInvokePlayType(String ivkplaytype) {
        if (ivkplaytype != null) {
            this.ivkplaytype = ivkplaytype;
        }
    }

    /**
     * 设置增量属性
     */
    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    /**
     * 设置增量属性
     */
    public void setNetworkModel(NetworkModel networkModel) {
        this.networkModel = networkModel;
    }

    /**
     * 设置增量属性
     */
    public void setProductCode(String productcode) {
        if (productcode != null) {
            this.productcode = productcode;
        }
    }

    /**
     * 设置增量属性
     */
    public void setStation(String station) {
        this.station = station;
    }

    /**
     * 设置增量属性
     */
    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    /**
     * 设置增量属性
     */
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * 设置增量属性
     */
    public void setVideoLength(int videoLength) {
        this.videoLength = videoLength;
    }

    /**
     * 设置增量属性
     */
    public void setPlayerVersion(String playerVersion) {
        this.playerVersion = playerVersion;
    }

    /**
     * 设置增量属性
     */
    public void setType(PlayType type) {
        this.type = type;
    }

    /**
     * 设置增量属性
     */
    public void setBitStream(StreamType streamType) {
        if (streamType != null) {
            // The enum form stores streamType.toString(), while the other enums stored here are
            // reported through getId().
            this.bitStream = streamType.toString();
        }
    }

    /**
     * 设置增量属性
     */
    public void setBitStream(String bitStream) {
        if (bitStream != null) {
            this.bitStream = bitStream;
        }
    }

    /**
     * 设置增量属性
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 设置增量属性
     */
    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * 获取APP ID
     * 
     * @return APP ID
     */
    public String getAppId() {
        return appId;
    }

    /**
     * 获取APP版本号
     * 
     * @return APP版本号
     */
    public String getAppVersion() {
        // Returns null unless the version object exists and reports all required fields. In that
        // case bldMsg adds no app_version property.
        if (appVer != null && appVer.hasRequiredFields()) {
            return appVer.toString();
        }
        return null;
    }

    /**
     * 获取播放流
     * 
     * @return 播放流
     */
    public String getBitStream() {
        return bitStream;
    }

    /**
     * 获取来源
     * 
     * @return 来源
     */
    public String getFrom() {
        return from;
    }

    /**
     * 获取消息ID
     * 
     * @return 消息ID
     */
    public String getId() {
        return id;
    }

    /**
     * 获取直播ID
     * 
     * @return 直播ID
     */
    public String getLiveId() {
        return liveId;
    }

    /**
     * 获取网络类型
     * 
     * @return 网络类型
     */
    public String getNetworkModel() {
        if (networkModel != null) {
            return networkModel.getId();
        }
        return null;
    }

    /**
     * 获取播放器版本号
     * 
     * @return 播放器版本号
     */
    public String getPlayerVersion() {
        return playerVersion;
    }

    /**
     * 获取属性
     * 
     * @return 属性
     */
    public Map<String, String> getProps() {
        // Returns the live map rather than a copy, so changes a caller makes here go into the next
        // message.
        return props;
    }

    /**
     * 获取直播台
     * 
     * @return 直播台
     */
    public String getStation() {
        return station;
    }

    /**
     * 获取播放类型
     * 
     * @return 播放类型
     */
    public String getType() {
        // Reports the enum's id, not its name. bldMsg compares this id against rpt_type.
        if (type != null) {
            return type.getId();
        }
        return null;
    }

    /**
     * 获取播放地址
     * 
     * @return 播放地址
     */
    public String getUrl() {
        return url;
    }

    /**
     * 获取用户类型
     * 
     * @return 用户类型
     */
    public String getUserType() {
        if (userType != null) {
            return userType.getId();
        }
        return null;
    }

    /**
     * 获取视频ID
     * 
     * @return 视频ID
     */
    public String getVideoId() {
        return videoId;
    }

    /**
     * 获取视频长度
     * 
     * @return 视频长度
     */
    public int getVideoLength() {
        return videoLength;
    }

    public String getWidgetId() {
        return widgetId;
    }

    /**
     * Drains the pending state into one request. Each field sets `played` when it holds something
     * new, and the request is built only if something was new or props hold only custom keys.
     * Otherwise a warning is logged and null is returned. Fields are consumed while the builder is
     * filled, so calling this twice without new input returns null the second time. For example,
     * videoId "v1" on the first call sets played because rpt_videoId was "". The same "v1" on the
     * next call matches rpt_videoId and adds nothing new.
     */
    public PlayRequestProto.PlayRequest bldMsg() {
        PlayRequestProto.PlayRequest request = null;
        try {
            PlayRequestProto.PlayRequest.Builder bld = PlayRequestProto.PlayRequest
                    .newBuilder();
            boolean played = false;
            // The id is always put in the builder when present, but only a change from the last
            // reported value marks the message as worth sending.
            if (videoId != null) {
                bld.setVideoId(videoId);
                if (!rpt_videoId.equals(videoId)) {
                    rpt_videoId = videoId;
                    played = true;
                }
            }
            // Example: the length is 0 and rpt_videoLength starts at -1, so 0 is reported and
            // counted as a change. A second build with 0 still writes it but sets nothing new.
            if (videoLength > -1) {
                bld.setVideoLength(videoLength);
                if (videoLength != rpt_videoLength) {
                    rpt_videoLength = videoLength;
                    played = true;
                }
            }
            // getType() maps the enum to its id string, so the comparison and the stored rpt_type
            // use ids, not enum names.
            if (type != null) {
                bld.setType(getType());
                if (!rpt_type.equals(getType())) {
                    rpt_type = getType();
                    played = true;
                }
            }
            if (bitStream != null) {
                bld.setBitStream(getBitStream());
                if (!rpt_bitStream.equals(bitStream)) {
                    rpt_bitStream = bitStream;
                    played = true;
                }
            }
            if (url != null) {
                bld.setUrl(url);
                if (!rpt_url.equals(url)) {
                    rpt_url = url;
                    played = true;
                }
            }
            // From here on, each field is one-shot: it is copied into the request or into props
            // and then set to null, so it is sent only once unless the caller sets it again.
            if (from != null) {
                bld.setFrom(from);
                from = null;
                played = true;
            }
            // These go into props under fixed names through the string addProp, so a name matching
            // a predefined Key gets the ERR: prefix.
            if (playerVersion != null) {
                addProp("version", playerVersion);
                playerVersion = null;
                played = true;
            }
            if (station != null) {
                addProp("stationId", station);
                station = null;
                played = true;
            }
            if (liveId != null) {
                addProp("liveId", liveId);
                liveId = null;
                played = true;
            }
            if (userType != null) {
                // User type is stored by toString(), while network model below is stored by its
                // id.
                addProp("userType", userType.toString());
                userType = null;
                played = true;
            }
            // Network model and auid use the predefined-Key overload, so their key is whatever
            // getKeyId() returns.
            if (networkModel != null) {
                addProp(Key.networkType, getNetworkModel());
                networkModel = null;
                played = true;
            }
            if (productcode != null) {
                addProp("pcode", productcode);
                productcode = null;
                played = true;
            }
            if (auid != null) {
                addProp(Key.auid, auid);
                auid = null;
                played = true;
            }
            if (channelid != null) {
                addProp("channel_id", channelid);
                channelid = null;
                played = true;
            }
            if (albumid != null) {
                addProp("album_id", albumid);
                albumid = null;
                played = true;
            }
            if (subjectid != null) {
                addProp("subject_id", subjectid);
                subjectid = null;
                played = true;
            }
            if (adtype != null) {
                addProp("is_ad", adtype);
                adtype = null;
                played = true;
            }
            if (membertype != null) {
                addProp("vip_type", membertype);
                membertype = null;
                played = true;
            }
            if (paytype != null) {
                addProp("payment", paytype);
                paytype = null;
                played = true;
            }
            if (push != null) {
                addProp("push_type", push);
                push = null;
                played = true;
            }
            if (cdeappid != null) {
                addProp("cde_id", cdeappid);
                cdeappid = null;
                played = true;
            }
            if (cdeversion != null) {
                addProp("cde_version", cdeversion);
                cdeversion = null;
                played = true;
            }
            if (ivkplaytype != null) {
                addProp("ipt", ivkplaytype);
                ivkplaytype = null;
                played = true;
            }
            // Each queued Action is converted into a protobuf action in queue order. The queue is
            // then cleared so the events are not sent again.
            if (!acts.isEmpty()) {
                for (Action act : acts) {
                    bld.addActions(AgnesRequestBuilder.buildAction(act));
                }
                acts.clear();
                played = true;
            }
            // 只有非增量的自定义属性时也需要发送, 否则仅在有变化时发送
            if ((props.size() > 0 && !props.containsKey("stationId")
                    && !props.containsKey("liveId")
                    && !props.containsKey("networkType")
                    && !props.containsKey("pcode")
                    && !props.containsKey("auid")
                    && !props.containsKey("channel_id")
                    && !props.containsKey("album_id")
                    && !props.containsKey("subject_id")
                    && !props.containsKey("is_ad")
                    && !props.containsKey("vip_type")
                    && !props.containsKey("payment")
                    && !props.containsKey("push_type")
                    && !props.containsKey("cde_id")
                    && !props.containsKey("cde_version") && !props
                .containsKey("ipt"))
                    ? true : played) {
                // This branch runs when `played` is true, or when props is non-empty and holds
                // none of the keep-listed keys. For example, a single caller-added "foo" key
                // builds a request on its own, while a leftover "pcode" entry alone does not. The
                // app_version, app_run_id and optional caller entries are added only on this path,
                // so they never make a message worth sending by themselves.
                if (getAppVersion() != null) {
                    props.put("app_version", getAppVersion());
                }
                props.put("app_run_id", appRunId);
                if (caller != null) {
                    props.put("caller", caller);
                }
                // Every property currently in the map is emitted, including keep-listed keys
                // carried over from earlier builds. Those are resent with every message that does
                // get built.
                for (Map.Entry<String, String> entry : props.entrySet()) {
                    CommonMsgProto.CommonMsg.Property.Builder prop = CommonMsgProto.CommonMsg.Property
                            .newBuilder();
                    prop.setKey(entry.getKey());
                    prop.setValue(entry.getValue());
                    bld.addProperty(prop);
                }
                // 发送后只保留增量属性
                Iterator<String> itr = props.keySet().iterator();
                // Once sent, everything except the keep-listed keys is removed through the
                // iterator. Removing through the map while looping would fail. This also removes
                // app_version, app_run_id and caller, which are added again on each build.
                while (itr.hasNext()) {
                    String key = itr.next();
                    if (!key.equals("stationId") && !key.equals("liveId")
                            && !key.equals("networkType")
                            && !key.equals("pcode")
                            && !key.equals("auid")
                            && !key.equals("channel_id")
                            && !key.equals("album_id")
                            && !key.equals("subject_id")
                            && !key.equals("is_ad")
                            && !key.equals("vip_type")
                            && !key.equals("payment")
                            && !key.equals("push_type")
                            && !key.equals("cde_id")
                            && !key.equals("cde_version")
                            && !key.equals("ipt")) {
                        itr.remove();
                    }
                }
                // The timestamp and id are the construction-time values, so every request from
                // this session shares them.
                bld.setTimestamp(timestamp);
                bld.setId(id);
                if (appId != null) {
                    bld.setAppId(appId);
                }
                if (widgetId != null) {
                    bld.setWidgetId(widgetId);
                }
                // App info comes from the request builder and device type from the Agnes
                // singleton, so that singleton must be usable when a message is built.
                String appCode = AgnesRequestBuilder.getAppInfo();
                String device = Agnes.getInstance().getDeviceType();
                bld.setAppInfo(appCode);
                bld.setDeviceType(device);
                request = bld.build();
                // The built request is passed once more through the shared helper, and its result
                // is what the caller receives.
                request = AgnesRequestBuilder.addPlayRequestFields(request, false);
            } else {
                // No change since the last build and no custom-only properties: nothing is built
                // and null is returned.
                TrackerLog.warn(TAG, "", "empty message");
            }

        } catch (Exception e) {
            // Any exception is logged and swallowed. The method returns whatever request was
            // assigned before the failure, which is null if the build step was not reached. Fields
            // consumed earlier in this call stay consumed.
            TrackerLog.error(TAG, "", "Failed to build video play request", e);
        }
        return request;
    }

    /**
     * 添加启动信息, 启动阶段
     */
    public void launch() {
        // Each event method appends a new Action to the queue. Nothing is sent until bldMsg runs,
        // and repeated calls queue repeated events.
        Action act = new Action("launch");
        acts.add(act);
    }

    /**
     * 添加初始化开始信息, 播放初始化
     */
    public void startInit() {
        Action act = new Action("start_init");
        acts.add(act);
    }

    /**
     * 添加初始化结束信息, 播放初始化
     */
    public void endInit() {
        Action act = new Action("end_init");
        acts.add(act);
    }

    /**
     * 添加中途开始初始化信息
     */
    public void midstartInit() {
        Action act = new Action("mid_start_init");
        acts.add(act);
    }

    /**
     * 添加GSLB开始信息
     */
    public void startGslb() {
        Action act = new Action("start_gslb");
        acts.add(act);
    }

    /**
     * 添加GSLB结束信息
     */
    public void endGslb() {
        Action act = new Action("end_gslb");
        acts.add(act);
    }

    /**
     * 添加CLOUD开始信息
     */
    public void startCload() {
        Action act = new Action("start_cload");
        acts.add(act);
    }

    /**
     * 添加CLOUD结束信息
     */
    public void endCload() {
        Action act = new Action("end_cload");
        acts.add(act);
    }

    /**
     * 添加媒体源开始信息
     */
    public void startMediaSource() {
        Action act = new Action("start_media_source");
        acts.add(act);
    }

    /**
     * 添加媒体源结束信息
     */
    public void endMediaSource() {
        Action act = new Action("end_media_source");
        acts.add(act);
    }

    /**
     * 添加广告开始信息
     */
    public void startAD() {
        Action act = new Action("start_ad");
        acts.add(act);
    }

    /**
     * 添加广告结束信息
     */
    public void endAD() {
        Action act = new Action("end_ad");
        acts.add(act);
    }

    /**
     * 添加剧场链开始信息
     */
    public void startTheatreChain() {
        Action act = new Action("start_theatre_chain");
        acts.add(act);
    }

    /**
     * 添加剧场链结束信息
     */
    public void endTheatreChain() {
        Action act = new Action("end_theatre_chain");
        acts.add(act);
    }

    /**
     * 添加个人中心开始信息
     */
    public void startUserCenter() {
        Action act = new Action("start_user_center");
        acts.add(act);
    }

    /**
     * 添加个人中心结束信息
     */
    public void endUserCenter() {
        Action act = new Action("end_user_center");
        acts.add(act);
    }

    /**
     * 添加开始播放信息
     * 
     * @param startType
     *            启动类型
     */
    public void startPlay(PlayStart startType) {
        // A null start type queues nothing, so no start_play event is recorded.
        if (startType != null) {
            Action act = new Action("start_play");
            act.addProp("startType", startType.toString());
            acts.add(act);
        }
    }

    /**
     * 添加中途播放信息
     * 
     * @param progress
     *            中途播放进度条位置
     * @param startType
     *            启动类型
     */
    public void midPlay(int progress, PlayStart startType) {
        // The event is queued if either part is usable. Examples: midPlay(-1, null) queues
        // nothing, midPlay(-1, t) carries only startType, and midPlay(30, null) carries only
        // progress "30".
        if (progress >= 0 || startType != null) {
            Action act = new Action("mid_play");
            if (progress >= 0) {
                act.addProp("progress", Integer.toString(progress));
            }
            if (startType != null) {
                act.addProp("startType", startType.toString());
            }
            acts.add(act);
        }
    }

    /**
     * 添加取消信息
     * 
     * @param progress
     *            进度条位置
     */
    public void cancel(int progress) {
        // Progress is sent as its decimal string under "prg", with no range check, so negative
        // values are sent as they are.
        Action act = new Action("cancel");
        act.addProp("prg", String.valueOf(progress));
        acts.add(act);
    }

    /**
     * 添加失败信息
     * 
     * @param progress
     *            失败时进度条位置
     * @param cause
     *            失败原因
     */
    public void failed(int progress, FailedCause cause) {
        Action act = new Action("failed");
        act.addProp("prg", String.valueOf(progress));
        if (cause != null) {
            act.addProp("cause", cause.getId());
        }
        acts.add(act);
    }

    /**
     * 添加失败信息
     * 
     * @param progress
     *            失败时进度条位置
     * @param cause
     *            失败原因
     */
    public void failed(int progress, String cause) {
        Action act = new Action("failed");
        act.addProp("prg", String.valueOf(progress));
        if (cause != null) {
            act.addProp("cause", cause);
        }
        acts.add(act);
    }

    /**
     * 添加失败信息
     * 
     * @param progress
     *            失败时进度条位置
     * @param cause
     *            失败原因
     * @param errMsg
     *            播放失败的错误信息
     */
    public void failed(int progress, FailedCause cause, String errMsg) {
        Action act = new Action("failed");
        act.addProp("prg", String.valueOf(progress));
        if (cause != null) {
            act.addProp("cause", cause.getId());
        }

        if (errMsg != null) {
            act.addProp("errMsg", errMsg);
        }
        acts.add(act);
    }

    /**
     * 添加失败信息
     * 
     * @param progress
     *            失败时进度条位置
     * @param cause
     *            失败原因
     * @param errMsg
     *            播放失败的错误信息
     */
    public void failed(int progress, String cause, String errMsg) {
        Action act = new Action("failed");
        act.addProp("prg", String.valueOf(progress));
        if (cause != null) {
            act.addProp("cause", cause);
        }

        if (errMsg != null) {
            act.addProp("errMsg", errMsg);
        }
        acts.add(act);
    }

    /**
     * 添加开始暂停信息
     * 
     * @param progress
     *            暂停时进度条位置
     */
    public void pause(int progress) {
        Action act = new Action("pause");
        act.addProp("prg", String.valueOf(progress));
        acts.add(act);
    }

    /**
     * 添加暂停结束信息
     * 
     * @param progress
     *            进度条位置
     */
    public void resume(int progress) {
        Action act = new Action("resume");
        act.addProp("prg", String.valueOf(progress));
        acts.add(act);
    }

    /**
     * 添加播放完成信息
     */
    public void finish() {
        Action act = new Action("finish");
        acts.add(act);
    }

    /**
     * 添加拖动进度信息
     * 
     * @param from
     *            来源进度条位置
     * @param to
     *            目标进度条位置
     * @param op
     *            相关操作
     */
    public void moveTo(int from, int to, Operation op) {
        Action act = new Action("move_to");
        act.addProp("from", String.valueOf(from));
        act.addProp("to", String.valueOf(to));
        if (op != null) {
            act.addProp("op", op.getId());
        }
        acts.add(act);
    }

    /**
     * 添加切换码流信息并设置码流
     */
    public void switchBitStream(StreamType streamType) {
        if (streamType != null) {
            Action act = new Action("switch_bitStream");
            act.addProp("bitStream", streamType.toString());
            // The bit stream field is updated as well as queuing the event. bldMsg then reports it
            // and marks a change if it differs from rpt_bitStream.
            setBitStream(streamType);
            acts.add(act);
        }
    }

    /**
     * 添加切换码流信息并设置码流
     */
    public void switchBitStream(String bitStream) {
        if (bitStream != null) {
            Action act = new Action("switch_bitStream");
            act.addProp("bitStream", bitStream);
            setBitStream(bitStream);
            acts.add(act);
        }
    }

    /**
     * 设置直播台
     * 
     * @param station
     *            直播台id
     */
    public void switchStation(String station) {
        if (station != null) {
            Action act = new Action("switch_station");
            act.addProp("stationId", station);
            // Setting station here also makes the next bldMsg add it under "stationId" and then
            // clear it, besides the stationId carried inside the event.
            this.station = station;
            acts.add(act);
        }
    }

    public void switchNetworkModel(NetworkModel model) {
        // The event is queued even when model is null. It then has no networkModel property and
        // the stored model is left unchanged.
        Action act = new Action("switch_network_model");
        if (model != null) {
            act.addProp("networkModel", model.getId());
            this.networkModel = model;
        }
        acts.add(act);
    }

    /**
     * 添加心跳信息
     * 
     * @param progress
     *            进度位置
     * @param msinterval
     *            调用间距(单位ms)
     */
    public void sendHeartbeat(int progress, int msinterval) {
        Action act = new Action("heartbeat");
        act.addProp("prg", String.valueOf(progress));
        act.addProp("interval", String.valueOf(msinterval));
        // The counter is incremented before it is recorded, so the first heartbeat reports
        // heartCount "1", the second "2", and so on.
        heartCount++;
        act.addProp("heartCount", String.valueOf(heartCount));
        acts.add(act);
    }

    /**
     * 添加播放缓存信息
     * 
     * @param progress
     *            进度位置
     * @param cause
     *            缓存原因
     */
    public void beginBuffer(int progress, BufferCause cause) {
        Action act = new Action("beginBuffer");
        act.addProp("prg", String.valueOf(progress));
        if (cause != null) {
            act.addProp("cause", cause.getId());
        }
        acts.add(act);
    }

    /**
     * 添加播放缓存完成信息
     */
    public void endBuffer() {
        Action act = new Action("endBuffer");
        acts.add(act);
    }

    /**
     * 添加自定义播放阶段开始信息
     * 
     * @param phase
     *            播放阶段
     */
    public void startPhase(String phase) {
        // The phase name is concatenated directly, so a null phase yields "ext_start_null".
        Action act = new Action("ext_start_" + phase);
        acts.add(act);
    }

    /**
     * 添加自定义播放阶段结束信息
     * 
     * @param phase
     *            播放阶段
     */
    public void endPhase(String phase) {
        Action act = new Action("ext_end_" + phase);
        acts.add(act);
    }

    /**
     * 添加自定义操作信息
     * 
     * @param progress
     *            进度位置
     * @param type
     *            操作类型
     * @param duration
     *            持续时间
     */
    public void addAction(int progress, String type, int duration) {
        // Custom actions are namespaced with "ext_". For example, type "seek" becomes "ext_seek",
        // with prg and duration as decimal strings.
        Action act = new Action("ext_" + type);
        act.addProp("prg", String.valueOf(progress));
        act.addProp("duration", String.valueOf(duration));
        acts.add(act);
    }

    /**
     * 添加自定义操作信息
     * 
     * @param progress 进度位置
     * @param type 操作类型
     * @param duration 操作持续时间
     * @param attrs 操作属性
     */
    public void addAction(int progress, String type, int duration,
            HashMap<String, String> attrs) {
        Action act = new Action("ext_" + type);
        act.addProp("prg", String.valueOf(progress));
        act.addProp("duration", String.valueOf(duration));
        // attrs must be non-null, because iterating a null map throws. An attribute named prg or
        // duration is handled by Action.addProp after the values set above.
        for (Map.Entry<String, String> attr : attrs.entrySet()) {
            act.addProp(attr.getKey(), attr.getValue());
        }
        acts.add(act);
    }

	/**
	 * 获取本对象序列化后的字节长度, 失败时返回0
	 */
	public int getMsglen() {
		ByteArrayOutputStream byteOutputStream = null;
		ObjectOutputStream out= null;
		int len=0;
		try {
			byteOutputStream = new ByteArrayOutputStream();
			out = new ObjectOutputStream(byteOutputStream);
			// Serializes the whole object, including props and queued actions, so the result grows
			// as events accumulate. Every reachable field must be serializable; otherwise the
			// exception is logged and 0 is returned.
			out.writeObject(this);
			out.flush();
			len= byteOutputStream.size();
		} catch (Exception e) {
			TrackerLog.error(TAG, "", "can't get videoplay size", e);
		}finally
		{
			// Closing happens in finally so the streams are closed on both paths. A failure while
			// closing is only logged and does not change the returned length.
			try {
				if (byteOutputStream!=null) {
					byteOutputStream.close();
				}
				if(out!=null)
				{
					out.close();
				}
			} catch (Exception e) {
				TrackerLog.error(TAG, "", "close output stream err", e);
			}
		}
		// The length is taken after flush, so buffered object-stream bytes are counted. It stays 0
		// if serialization failed.
		return len;
	}

}
