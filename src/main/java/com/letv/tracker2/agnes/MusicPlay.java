/*
 * Collects the tracking data for one music playback and turns it into a protobuf request when
 * asked. Setters store one-shot fields such as song, album, length, bit stream, source, station,
 * network model and previous track. The action methods append named Action records, usually with a
 * "prg" progress property, to an ordered list, and addProp and setPlayMode fill a shared property
 * map. bldMsg drains this state: each set field, every queued action and all properties are copied
 * into a MusicPlayRequest and then cleared, so the next call carries only what was added since.
 * The tracker id and creation timestamp never change and go into every built message.
 */
package com.letv.tracker2.agnes;

import com.letv.tracker.msg.AgnesRequestBuilder;
import com.letv.tracker.msg.proto.CommonMsgProto;
import com.letv.tracker.msg.proto.MusicPlayRequestProto;
import com.letv.tracker2.enums.BufferCause;
import com.letv.tracker2.enums.Key;
import com.letv.tracker2.enums.MusicPlayMode;
import com.letv.tracker2.enums.NetworkModel;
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
 * 音乐播片打点器
 */
public final class MusicPlay implements Serializable {
	/**
	 * Log tag passed to every TrackerLog.error call in this class.
	 */
	private static final String TAG = "AgnesTracker_MusicPlay";
	/**
	 * 32 hex characters, from a random UUID with its hyphens removed; set once in the constructor
	 * and read by other trackers through setPreMusic.
	 */
	private String id = null;
	private String appId;
	private String appRunId;
	private Version appVer;
	private long timestamp;
	/**
	 * Pending actions in call order; bldMsg copies them into the request and then empties the
	 * list.
	 */
	private List<Action> acts = null;
	private String preMusicId = null;
	private Map<String,String> props = null;
	private String from = null;
	private String songId = null;
	/**
	 * Lets songId go out at most once per start_play: bldMsg sets this to true after sending, and
	 * startPlay sets it back to false. bldMsg never clears songId itself.
	 */
	private boolean songIdReported = false;
	private String station = null;
	private String bitStream = null;
	private String widgetId;
	private String albumId = null;
	/**
	 * -1 marks "not set"; bldMsg sends only values above zero, so 0 or negative lengths are never
	 * reported.
	 */
	private int musicLength = -1;
	private NetworkModel networkModel = null;
	/**
	 * Running count of sendHeartbeat calls over the tracker's lifetime; bldMsg does not reset it.
	 */
	private int heartCount = 0;
	private static final int MAXLEN = 4096;
	private int msglen = 0;

	/**
	 * 打点器构造函数
	 *
	 * @param appId
	 *            应用的appId
	 * @param appRunId
	 *            本次启动的系统id
	 * @param ver
	 *            发起播片请求的应用版本号
	 * @param widgetId
	 *            发起播片请求的应用widgetId
	 **/
	MusicPlay(String appId,String appRunId,Version ver,String widgetId) {
		// Both collections are created here because the action methods, addProp and bldMsg use
		// them without null checks.
		this.props = new HashMap<String, String>();
		this.acts = new ArrayList<Action>();		
		this.appId = appId;
		this.appVer = ver;
		this.appRunId = appRunId;
		this.widgetId = widgetId;
		this.id = UUID.randomUUID().toString().replace("-", "");
		// Taken at construction, not at build time, so every message from this tracker carries the
		// same timestamp.
		this.timestamp = System.currentTimeMillis();
	}
	/**
	 * 打点器构造函数
	 *
	 * @param appId
	 *            应用的appId
	 * @param appRunId
	 *            本次启动的系统id
	 * @param ver
	 *            发起播片请求的应用版本号
	 **/
	MusicPlay(String appId,String appRunId,Version ver) {
		// Same setup as the other constructor, except widgetId stays null, so bldMsg leaves it out
		// of the request.
		this.props = new HashMap<String, String>();
		this.acts = new ArrayList<Action>();		
		this.appId = appId;
		this.appVer = ver;
		this.appRunId = appRunId;
		this.id = UUID.randomUUID().toString().replace("-", "");
		this.timestamp = System.currentTimeMillis();
	}

	public static int getMAXLEN() {
		return MAXLEN;
	}
	
	/**
	 * 添加动作
	 *
	 * @param actnId 动作名
	 * @param music_progress 音乐的播放进度(单位ms)
	 * @param duration 动作执行时长(单位ms)
	 **/
	public void addAction(int music_progress,String actnId,int duration){
		// The name gets an "ext_" prefix, e.g. actnId "skip" becomes "ext_skip". Progress and
		// duration are stored as decimal strings.
		Action action = new Action("ext_" + actnId);
		action.addProp("prg",String.valueOf(music_progress));
		action.addProp("duration",String.valueOf(duration));
		this.acts.add(action);
	}

	/**
	 * 添加动作
	 *
	 * @param actnId 动作名
	 * @param music_progress 音乐的播放进度(单位ms)
	 * @param duration 动作执行时长(单位ms)
	 * @param extra 扩展动作属性
	 **/
	public void addAction(int music_progress,String actnId,int duration,HashMap<String,String> extra){
		Action action = new Action("ext_" + actnId);
		action.addProp("prg",String.valueOf(music_progress));
		action.addProp("duration", String.valueOf(duration));
		// Extra entries are added after prg and duration. A null map throws NullPointerException
		// here, and the action is then not queued.
		for(Map.Entry<String, String> entry : extra.entrySet()){
			action.addProp(entry.getKey(), entry.getValue());
		}
		this.acts.add(action);
	}
	
	/**
	 * 添加播片公共属性
	 *
	 * @param key 预留的key
	 * @param value 与预留key对应的字符串型的属性值
	 *
	 **/
	public void addProp(Key key,String value){
		// no need to check key exsits, cuz the param is Key obj
		this.props.put(key.getKeyId(), value == null ? "" : value);
	}
	/**
	 * 添加播片公共属性
	 * @param key 属性key(与预留key重名时会添加"ERR:"前缀)
	 * @param value 与key对应的字符串型的属性值
	 **/
	public void addProp(String key,String value){
		// A key that clashes with a reserved Key is stored as "ERR:" + key, so custom properties
		// cannot overwrite reserved ones. A null value is stored as an empty string.
		if(Key.isExsited(key)){
			this.props.put("ERR:"+key, value == null ? "" : value);
		}else{
			this.props.put(key, value == null ? "" : value);
		}
	}

	/**
	 * 开始缓冲
	 *
	 * @param music_progress 音乐的播放进度(单位ms)
	 * @param buffer_cause 开始缓冲的原因,{@link BufferCause}
	 **/
	public void beginBuffer(int music_progress,BufferCause buffer_cause){
		Action action = new Action("begin_buffer");
		action.addProp("prg",String.valueOf(music_progress));
		// Without a cause, the begin_buffer action carries only its progress.
		if(buffer_cause != null){
			action.addProp("cause",buffer_cause.getId());
		}
		this.acts.add(action);
	}

	/**
	 * Returns null when nothing is pending (no field, action or property) or when building throws.
	 * Otherwise it returns the built request after clearing the state it consumed.
	 */
	public MusicPlayRequestProto.MusicPlayRequest bldMsg(){
		MusicPlayRequestProto.MusicPlayRequest ret = null;
		try{
			MusicPlayRequestProto.MusicPlayRequest.Builder mb = MusicPlayRequestProto.MusicPlayRequest.newBuilder();
			boolean has_content = false;
			if(this.songId != null && !this.songIdReported){
				mb.setSongId(this.songId);
				has_content = true;
				this.songIdReported = true;;
			}
			if(this.albumId != null){
				mb.setAlbumId(this.albumId);
				has_content = true;
				this.albumId = null;
			}
			// Sent once, then reset to -1 so later messages leave out the length until
			// setMusicLength is called again.
			if(this.musicLength > 0){
				mb.setMusicLength(this.musicLength);
				has_content = true;
				this.musicLength = -1;
			}
			if(this.bitStream != null){
				mb.setBitStream(this.bitStream);
				has_content = true;
				this.bitStream = null;
			}
			if(this.from != null){
				mb.setFrom(this.from);
				has_content = true;
				this.from = null;
			}
			if(this.station != null){
				mb.setStation(this.station);
				has_content = true;
				this.station = null;
			}
			if(this.networkModel != null){
				mb.setNetworkModel(this.networkModel.getId());
				has_content = true;
				this.networkModel = null;
			}
			// Sent once after setPreMusic, then cleared like the other one-shot fields.
			if(this.preMusicId != null){
				mb.setPreMusicId(this.preMusicId);
				this.preMusicId = null;
				has_content = true;
			}
			// Actions are converted in insertion order through AgnesRequestBuilder.buildAction,
			// then dropped.
			if(!this.acts.isEmpty()){
			    for(Iterator<Action> it = this.acts.iterator();it.hasNext();){
    				Action action = (Action) it.next();
    				mb.addAct(AgnesRequestBuilder.buildAction(action));
            	}
				this.acts.clear();
				has_content = true;
			}
			// Properties alone are enough to build a message. app_version and app_run_id are added
			// only after this check, so they never trigger a message on their own, and they
			// overwrite any same-named entries put there earlier.
			if(has_content || !this.props.isEmpty()){
				if(this.getAppVersion() != null){
					this.props.put("app_version", this.getAppVersion());
				}
				this.props.put("app_run_id", this.appRunId);
				Iterator<Map.Entry<String, String>> it = this.props.entrySet().iterator();
		 		while(it.hasNext()){
		            Map.Entry<String, String> entry = it.next();
		            CommonMsgProto.CommonMsg.Property.Builder pb = CommonMsgProto.CommonMsg.Property.newBuilder();
		            pb.setKey(entry.getKey());
		            pb.setValue(entry.getValue());
		            mb.addProperty(pb);
		        }
		 		// Clearing the map means app_version and app_run_id are added again at every
		 		// build.
		 		this.props.clear();
	            // The fixed id and timestamp let every partial message be linked back to this one
	            // playback.
	            mb.setTimestamp(this.timestamp);
	            mb.setId(this.id);
	            if(this.appId != null){
	            	mb.setAppId(this.appId);
	            }

	            if (this.widgetId != null) {
	            	mb.setWidgetId(widgetId);
	            }
	            // App info and device type are fetched fresh at each build, not cached in the
	            // tracker.
	            String app_info = AgnesRequestBuilder.getAppInfo();
				String device_type = Agnes.getInstance().getDeviceType();
				mb.setAppInfo(app_info);
				mb.setDeviceType(device_type);
	            ret = mb.build();
	            // The built request is passed through
	            // AgnesRequestBuilder.addMusicPlayRequestFields with false, and that result is
	            // what the caller gets.
	            ret = AgnesRequestBuilder.addMusicPlayRequestFields(ret,false);
			}
		}catch(Exception e){
			// The exception is only logged and null is returned. Fields and lists already cleared
			// before the failure are not restored.
			TrackerLog.error(TAG, "", "Failed to build music play request", e);
		}
		return ret;
	}

	/**
	 * 取消
	 *
	 * @param music_progress 音乐的播放进度(单位ms)
	 **/
	public void cancel(int music_progress){
		Action action = new Action("cancel");
		action.addProp("prg",String.valueOf(music_progress));
		this.acts.add(action);
	}

	/**
	 * 结束缓冲
	 **/
	public void endBuffer(){
		Action action = new Action("end_buffer");
		this.acts.add(action);
	}

	/**
	 * 结束数据加载
	 **/
	public void endInit(){
		Action action = new Action("end_init");
		this.acts.add(action);
	}

	/**
	 * 结束获取播放地址
	 */
	public void endLoad(){
		Action action = new Action("end_load");
		this.acts.add(action);
	}

	/**
	 * 播放失败处理
	 *
	 * @param music_progress 音乐的播放进度(单位ms)
	 * @param errMsg 错误信息
	 **/
	public void failed(int music_progress,String errMsg){
		Action action = new Action("failed");
		action.addProp("prg", String.valueOf(music_progress));
		// The error message is stored as given, next to the progress at the point of failure.
		action.addProp("errMsg",errMsg);
		this.acts.add(action);
	}

	/**
	 * 播放完成
	 **/
	public void finish(){
		Action action = new Action("finish");
		this.acts.add(action);
	}

	/**
	 * 获取发起播片请求的应用版本号
	 *
	 * @return appVersion
	 **/
	public String getAppVersion(){
		// Returns appVer's text only when hasRequiredFields is true, otherwise null. appVer must
		// not be null.
		if(this.appVer.hasRequiredFields()) return appVer.toString();
		return null;
	}

	/**
	 * 获取打点器Id
	 *
	 * @return ID
	 **/
	public String getId(){
		return this.id;
	}

	/**
	 * 获取打点器序列化后的大小
	 *
	 * @return msgLen
	 **/
	public int getMsglen(){
		// Measures the Java serialization of this whole tracker, including stream header and class
		// descriptors, not the size of the protobuf message. Returns 0 if writing fails.
		ByteArrayOutputStream bo = null;
		ObjectOutputStream os = null;
		try {
			bo = new ByteArrayOutputStream();
			os =  new ObjectOutputStream(bo);
			os.writeObject(this);
			os.flush();
			// The finally block still runs after this return and closes both streams.
			return bo.size();
		} catch (Exception e) {
			TrackerLog.error(TAG, "", "can't get musicplay size", e);
		} finally{
			try {
				if(bo != null){
					bo.close();
				}
				if(os != null){
					os.close();
				}
			} catch (Exception e) {
				TrackerLog.error(TAG, "", "close output stream err", e);
			}
		}
		return 0;
	};

	/**
	 * 开始数据加载
	 **/
	public void launch(){
		Action action = new Action("launch");
		this.acts.add(action);
	}

	/**
	 * 拖动进度条
	 *
	 * @param mls 拖动之前的播放进度(单位ms)
	 * @param mlds 拖动后的播放进度(单位ms)
	 **/
	public void moveTo(int mls,int mlds){
		// Records the seek as "from" and "to" positions, both as strings, with no progress
		// property.
		Action action = new Action("move_to");
		action.addProp("from",String.valueOf(mls));
		action.addProp("to",String.valueOf(mlds));
		this.acts.add(action);
	}

	/**
	 * 暂停
	 *
	 * @param music_progress 音乐的播放进度(单位ms)
	 **/
	public void pause(int music_progress){
		Action action = new Action("pause");
		action.addProp("prg",String.valueOf(music_progress));
		this.acts.add(action);
	}

	/**
	 * resume
	 *
	 * @param music_progress 音乐的播放进度(单位ms)
	 **/
	public void resume(int music_progress){
		Action action = new Action("resume");
		action.addProp("prg", String.valueOf(music_progress));
		this.acts.add(action);
	}

	/**
	 * 打点心跳数据
	 *
	 * @param music_progress 音乐的播放进度(单位ms)
	 * @param duration 心跳间隔时长(单位ms)
	 **/
	public void sendHeartbeat(int music_progress,int duration){
		Action action = new Action("heartbeat");
		action.addProp("prg", String.valueOf(music_progress));
		action.addProp("interval",String.valueOf(duration));
		// Pre-increment, so the first heartbeat reports heartCount 1 and the third reports 3.
		action.addProp("heartCount", String.valueOf(++heartCount));
		this.acts.add(action);
	}

	/**
	 * 设置专辑ID
	 *
	 * @param albumId
	 *            专辑ID
	 **/
	public void setAlbumId(String albumId){
		this.albumId = albumId;
	}

	/**
	 * 调整比特率
	 *
	 * @param bitStream
	 *            比特率
	 **/
	public void setBitStream(String bitStream){
		this.bitStream = bitStream;
	}

	/**
	 * 来自哪里
	 *
	 * @param from
	 *            来源
	 **/
	public void setFrom(String from){
		this.from = from;
	}

	/**
	 * 设置歌曲时长
	 *
	 * @param musicLength
	 *            歌曲时长(单位ms)
	 **/
	public void setMusicLength(int musicLength){
		this.musicLength = musicLength;
	}

	/**
	 * 网络制式
	 *
	 * @param model
	 *            NetworkModel
	 **/
	public void setNetworkModel(NetworkModel model){
		this.networkModel = model;
	}

	/**
	 * 播放模式
	 *
	 * @param playMode
	 *            播放模式
	 **/
	public void setPlayMode(MusicPlayMode playMode){
		if(playMode != null){
			// Stores the mode as a common property via toString, while switchPlayMode records an
			// action instead. A null mode is ignored.
			this.props.put("playMode", playMode.toString());
		}
	}

	/**
	 * 设置同一个播放列表的前一个音乐
	 *
	 * @param preMusic
	 *            前一个音乐打点器
	 */
	public void setPreMusic(MusicPlay preMusic) {
		// Only the other tracker's id is kept. A null preMusic throws NullPointerException.
		this.preMusicId = preMusic.getId();
	}

	/**
	 * 音乐ID
	 *
	 * @param songId
	 *            音乐ID
	 **/
	public void setSongId(String songId){
		// Kept across builds; whether bldMsg sends it again depends on songIdReported.
		this.songId = songId;
	}

	/**
	 * 设置电台
	 *
	 * @param station
	 *            电台
	 **/
	public void setStation(String station){
		this.station = station;
	}

	/**
	 * 开始初始化打点数据
	 **/
	public void startInit(){
		Action action = new Action("start_init");
		this.acts.add(action);
	}

	/**
	 * 开始数据加载(获取播放地址)
	 */
	public void startLoad(){
		Action action = new Action("start_load");
		this.acts.add(action);
	}

	/**
	 * 开始播放
	 **/
	public void startPlay(){
		Action action = new Action("start_play");
		this.acts.add(action);
		// Re-arming the flag makes the next bldMsg send songId again together with this start_play
		// action.
		this.songIdReported = false;
	}

	/**
	 * 比特率切换
	 *
	 * @param bitStream
	 *            比特率
	 **/
	public void switchBitStream(String bitStream){
		Action action = new Action("switch_bit_stream");
		action.addProp("bitStream", bitStream);
		this.acts.add(action);
	}

	/**
	 * 网络制式
	 *
	 * @param model
	 *            NetworkModel
	 **/
	public void switchNetworkModel(NetworkModel model){
		Action action = new Action("switch_network_model");
		// A null model still queues the action, just without a networkModel property.
		if (model != null){
			action.addProp("networkModel", model.getId());
		}
		this.acts.add(action);
	}

	/**
	 * 切换播放模式
	 *
	 * @param playMode
	 *            播放模式
	 **/
	public void switchPlayMode(MusicPlayMode playMode){
		Action action = new Action("switch_play_mode");
		if (playMode != null){
			action.addProp("playMode", playMode.toString());
		}
		this.acts.add(action);
	}

	/**
	 * 切换电台
	 *
	 * @param station
	 *            电台id
	 **/
	public void switchStation(String station){
		Action action = new Action("switch_station");
		// The station is recorded under the key "stationId", not "station".
		action.addProp("stationId", station);
		this.acts.add(action);
	}
}
