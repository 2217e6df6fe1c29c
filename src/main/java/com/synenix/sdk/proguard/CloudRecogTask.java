/*
 * Sends captured audio to a cloud recognition service as a series of HTTP JSON posts and turns
 * each reply into a listener callback. RecogTask.recog hands audio slices to recogWav, which
 * numbers them 1, 2, … (the last one negated), queues them as AudioPackets and calls
 * sendQueuedPackets. Only packet 1 goes out until its reply arrives; handleResponse then records
 * the server node id and flushes the queue. Each reply is parsed by handleResponse, which reports
 * errors through returnError, drops replies older than one already delivered, and cancels the task
 * once the last packet succeeds. start must run first, because it builds the config and the audio
 * encoder that the send path uses.
 */
package com.synenix.sdk.proguard;

import com.synenix.audio.codec.AudioEncoder;
import com.synenix.audio.codec.CodecError;
import com.synenix.audio.codec.EncodeParam;
import com.synenix.audio.codec.EncodeResult;
import com.synenix.audio.codec.EncoderFactory;
import com.synenix.audio.recog.RecogListener;
import com.synenix.audio.spect.SpectResult;
import com.synenix.common.Base64;
import com.synenix.common.LeleApp;
import com.synenix.common.LeleLog;
import com.synenix.common.SceneWeight;
import com.synenix.common.Utils;
import com.synenix.common.VoiceTestUtils;
import com.synenix.sdk.AppConfig;
import com.synenix.sdk.ErrorCode;
import com.synenix.sdk.speech.BundleParam;
import com.synenix.sdk.speech.UnderstanderResult;
import com.synenix.utils.http.HttpClient2;
import com.synenix.utils.http.callback.StringCallback;
import com.synenix.utils.order.IntentResult;
import com.synenix.utils.order.ScoreComparator;

import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CloudRecogTask extends RecogTask {

    private static final String TAG = "CloudRecogTask";

    /**
     * Node id taken from the reply to packet 1. start sets it to -1, so packet 1 is posted with
     * nodeid -1 and later packets carry the value from that reply.
     */
    private int nodeId = 0;
    /**
     * Signed id of the latest packet. It counts up from 1 and is negated for the last packet, so a
     * three-packet session uses 1, 2, -3. Zero means nothing has been numbered yet, which
     * isFirstPackage relies on.
     */
    private int packetCount = 0;
    /**
     * Largest absolute packet id whose reply was passed to the listener; replies whose id is not
     * above it are not delivered.
     */
    private int maxPacketId = 0;
    /**
     * Capture timestamp of the latest packet. isPackageInvalid compares it with the clock for the
     * session timeout, and it is stamped onto delivered results.
     */
    private long lastPacketTime = 0;
    /**
     * Session id from Utils.getUniqueId in start; it is sent in every body, used as the request
     * tag and returned to the listener through buildUidJson.
     */
    private long uid = 0;
    /**
     * Set when the reply to packet 1 arrives; until then sendQueuedPackets holds back every other
     * packet.
     */
    private boolean firstResponseReceived = false;
    private RecogConfig config = null;
    private AudioEncoder audioEncoder = null;
    /**
     * Packets waiting to be posted, in capture order; drained by sendQueuedPackets.
     */
    private Queue<AudioPacket> packetQueue = new LinkedList<AudioPacket>();
    /**
     * Set when the object is constructed rather than in start, and passed to handleResponse with
     * each reply.
     */
    private long startTime = System.currentTimeMillis();
    private AppConfig account;

    /**
     * Per-session settings read from the start bundle; each falls back to the default shown when
     * its key is absent. Timeouts are in milliseconds, since packetTimeout goes to setReadTimeout
     * and sessionTimeout is compared against System.currentTimeMillis.
     */
    class RecogConfig {

        public String appVersionInfo = "";
        public String euiotInfo = "";
        public String sessionId = "";
        public String appBundleExt = "";
        public String data = "";
        public String networkPrototype = "HTTP";
        public int codecType = 1;
        public int networkRequestMode = 0;
        public int maxPacketCount = 40;
        public int retryCount = 1;
        public int lastPacketRetryCount = 1;
        public int retryInterval = 500;
        public int packetTimeout = 5000;
        public int lastPacketTimeout = 10000;
        public int sessionTimeout = 10000;

        public RecogConfig(BundleParam param) {
            sessionId = param.getString("sessionid", sessionId);
            appVersionInfo = param.getString("version_info", appVersionInfo);
            euiotInfo = param.getString("euiot_info", euiotInfo);
            appBundleExt = param.getString("app_bundle_ext", appBundleExt);
            // codecType 1 makes buildPostBody encode through audioEncoder, 0 sends the raw audio,
            // and any other value sends an empty audio field.
            codecType = param.getInt("codec_type", codecType + "");
            networkPrototype = param.getString("netWork_prototype",
                    networkPrototype);
            networkRequestMode = param.getInt("netWorkRequestMode",
                    networkRequestMode + "");

            // These thresholds are static in RecogTask, so each new config rewrites them for every
            // task instance; a bundle without these keys keeps whatever the previous session set.
            RecogTask.MIN_1ST_PACKAGE_SIZE = param.getInt("1stPacketSize",
                    RecogTask.MIN_1ST_PACKAGE_SIZE + "");
            RecogTask.MIN_PACKAGE_SIZE = param.getInt("PacketSize",
                    RecogTask.MIN_PACKAGE_SIZE + "");
            RecogTask.MAX_PACKAGE_SIZE = param.getInt("maxPacketSize",
                    RecogTask.MAX_PACKAGE_SIZE + "");
            // Limit checked in isPackageInvalid: with the default 40, the session is cut once
            // packetCount passes 40.
            maxPacketCount = param.getInt("maxPacketcount", maxPacketCount + "");

            // Retry counts go to setMaxRetry; sendQueuedPackets gives the last packet its own
            // count and timeout.
            retryCount = param.getInt("Retry_Count", retryCount + "");
            lastPacketRetryCount = param.getInt("Last_Packet_Retry_Count",
                    lastPacketRetryCount + "");
            retryInterval = param.getInt("Retry_Interval", retryInterval + "");
            packetTimeout = param.getInt("Packet_Timeout", packetTimeout + "");
            lastPacketTimeout = param.getInt("Last_Packet_Timeout",
                    lastPacketTimeout + "");

            sessionTimeout = param.getInt("Session_Timeout",
                    sessionTimeout + "");

        }
    }

    /**
     * Owned copy of one audio slice plus its signed packet id; the copy lets the caller reuse its
     * buffer while the packet waits in the queue.
     */
    public class AudioPacket {
        protected byte[] audioData = null;
        protected int length = 0;
        protected int packetId = 0;
        protected int offset = 0;

        public AudioPacket(byte[] data, int len, int offset, int packetId) {
            // An invalid range (a null array, or an offset or length outside it) leaves audioData
            // null and length 0, so buildPostBody sends an empty audio field for this id.
            if (isValidByteArray(data, offset, len)) {
                this.audioData = new byte[len];
                System.arraycopy(data, offset, this.audioData, 0, len);
                this.length = len;
                // The copy starts at index 0 of the new array, so the source offset is not kept.
                this.offset = 0;
            }
            this.packetId = packetId;
        }

        public boolean isLastPacket() {
            return this.packetId < 0;
        }

        public int getPacketId() {
            return this.packetId;
        }
    }

    public CloudRecogTask() {
    }

    /**
     * Builds the JSON body for one packet: the audio, encoded per codecType and Base64'd, plus the
     * session fields. On failure it reports through returnError, which also cancels the task, and
     * returns null; sendQueuedPackets treats null as the end of sending.
     */
    private String buildPostBody(byte[] data, int offset, int audiosize,
                                 int packetID) {
        String audioBuffer = "";

        if (isValidByteArray(data, offset, audiosize)) {
            try {
                // Codec 1 encodes the slice with the encoder started in start and then Base64s it.
                // An encoder failure is reported as JNILIB_LOAD_FAILED.
                if (1 == this.config.codecType) {
                    byte[] audiodata = new byte[audiosize];
                    System.arraycopy(data, offset, audiodata, 0,
                            audiodata.length);

                    EncodeResult retdata = new EncodeResult();
                    long begin = System.currentTimeMillis();
                    CodecError err = this.audioEncoder.encode(audiodata,
                            retdata);
                    LeleLog.printNecessityLog(TAG, "getPostEntity encode voice time:"+(System.currentTimeMillis()-begin)+ " ms");
                    if (err != CodecError.NONE) {
                        LeleLog.e(TAG, "getPostEntity encoder encode error:"
                                + err);
                        returnError(ErrorCode.JNILIB_LOAD_FAILED);
                        return null;
                    }
                    audioBuffer = new String(Base64.encode(retdata.getAudio()),
                            "US-ASCII");
                } else if (this.config.codecType == 0) {
                    audioBuffer = new String(Base64.encode(data), "US-ASCII");
                }

            } catch (UnsupportedEncodingException exception) {

            }
        }

        JSONObject post = null;
        try {
            // Starts from the shared common fields. uid and mode are added before the signature so
            // that they are part of what Utils.jsonToSignByKeySortString signs.
            post = LeleApp.getCommonPostJson();

            post.put("uid", this.uid);
            post.put("mode", mRecogParam.getSpeechMode());
            // The signature covers only the fields present at this point. Every field put after it
            // is outside the signed set, so moving a put across this line changes the signature.
            post.put("sign",
                    Utils.jsonToSignByKeySortString(post, LeleApp.getAppSecret()));
            post.put("sessionid", this.config.sessionId);
            post.put("scenes", SceneWeight.getInstance().getScenes());
            post.put("packid", packetID);
            post.put("marker", mRecogParam.getMarker());
            post.put("data", this.config.data);
            post.put("app_bundle_ext", this.config.appBundleExt);
            post.put("codec", this.config.codecType);
            // This is -1 for packet 1 and the value from the first reply afterwards, because
            // sendQueuedPackets does not post later packets before that reply.
            post.put("nodeid", this.getNodeId());
            post.put("version_info", this.config.appVersionInfo);
            account = new AppConfig();
            LeleLog.i(TAG, "LeleAccout: getdata :appId:" + account.getIotAppId() + ",token:***," + "houseId" + account.getIotHouseId());
            // euiot_info is a JSON object string built from the app id, token and house id of a
            // freshly read AppConfig.
            String newUrl = "{\"" + "appId" + "\":\"" + account.getIotAppId() + "\","
                            + "\"" + "token" + "\":\"" + account.getIotToken() + "\","
                            + "\"" + "houseId" + "\":\"" + account.getIotHouseId() + "\"" + "}";
            LeleLog.e(TAG,"newUrl length:" + newUrl.length());
            post.put("euiot_info", newUrl);

            post.put("audio", audioBuffer);

            LeleLog.printNecessityLog(TAG, "after audio encoder audiosize ("
                    + audioBuffer.length() + ")");
        } catch (NumberFormatException exception) {
            String err = exception.toString();
            LeleLog.e(TAG, err);
            returnError(ErrorCode.UNKNOWN);
            return null;
        } catch (JSONException exception) {
            String err = exception.toString();
            LeleLog.e(TAG, err);
            returnError(ErrorCode.UNKNOWN);
            return null;
        }
        return post.toString();
    }

    /**
     * Copies gender and age from the reply's optional vp object. A key that is present but not an
     * int is stored as -1, an absent key leaves the result untouched, and a vp that is not an
     * object is ignored.
     */
    private void parseVoiceProfile(JSONObject json,
                                   UnderstanderResult response) {
        if (json.has("vp")) {
            try {
                JSONObject vp = json.getJSONObject("vp");
                if (vp.has("gender")) {
                    int gender;
                    try {
                        gender = vp.getInt("gender");
                    } catch (JSONException e) {
                        gender = -1;
                    }
                    response.setGender(gender);
                }
                if (vp.has("age")) {
                    int age;
                    try {
                        age = vp.getInt("age");
                    } catch (JSONException e) {
                        age = -1;
                    }
                    response.setAge(age);
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * AppConfig.isEnabled selects a fixed endpoint; otherwise the service path is appended to
     * LeleApp.getServiceUrl.
     */
    private String getRecogUrl() {
        if (AppConfig.isEnabled()) {
            return "http://203.0.113.10:20060/lele.service.sc.recog";
        } else {
            return LeleApp.getServiceUrl() + "/lele.service.sc.recog";
        }
    }

    /**
     * Maps lost_frame_status 0, 1 and 2 to NONE, SLIGHT and SERIOUS. Any other integer or a
     * non-integer value gives NONE, and a missing key leaves the status unset.
     */
    private void parseFrameMissingStatus(JSONObject json,
                                         UnderstanderResult response) {
        if (json.has("lost_frame_status")) {
            int status;
            try {
                status = json.getInt("lost_frame_status");
            } catch (JSONException e) {
                response.setFrameMissingStatus(UnderstanderResult.FrameMissingStatus.NONE);
                return;
            }
            UnderstanderResult.FrameMissingStatus frame_missing_status = UnderstanderResult.FrameMissingStatus.NONE;
            switch (status) {
                case 0:
                    frame_missing_status = UnderstanderResult.FrameMissingStatus.NONE;
                    break;
                case 1:
                    frame_missing_status = UnderstanderResult.FrameMissingStatus.SLIGHT;
                    break;
                case 2:
                    frame_missing_status = UnderstanderResult.FrameMissingStatus.SERIOUS;
                    break;
            }
            response.setFrameMissingStatus(frame_missing_status);
        }
    }

    /**
     * Posts queued packets asynchronously, in order. It is called from recogWav after every
     * enqueue and from handleResponse on the first reply, which is what releases the packets held
     * while packet 1 was unanswered.
     */
    private void sendQueuedPackets() {
        // further packets are only sent once the first packet has been answered
        if (!this.firstResponseReceived
                && !this.isFirstPacketId(this.packetCount))
            return;

        // Each pass posts one packet; the loop ends when the queue is empty or a body cannot be
        // built.
        while (true) {

            AudioPacket packet = this.packetQueue.poll();
            if (packet == null)
                break;

            final int packetId = packet.getPacketId();
            String postData = this.buildPostBody(packet.audioData,
                    packet.offset, packet.length, packetId);
            // A null body means buildPostBody already reported an error. Setting termination makes
            // recog drop further audio, and packets still queued are not sent.
            if (postData == null) {

                this.isTermination = true;
                break;
            }

            LeleLog.printNecessityLog(TAG, "url:" + getRecogUrl() + " postdata(" + postData.length() + ")");

            mRecogListener.onReportRequestData(packetId, this.uid,
                    System.currentTimeMillis());

            // With the defaults, a middle packet gets a 5000 ms read timeout and 1 retry, and the
            // last packet gets 10000 ms and 1 retry.
            long timeout = this.config.packetTimeout;
            int retryCount = this.config.retryCount;
            if (packet.isLastPacket()) {
                LeleLog.printNecessityLog(TAG, "send last packet " + packetId);
                timeout = this.config.lastPacketTimeout;
                retryCount = this.config.lastPacketRetryCount;
            }
            LeleLog.printNecessityLog(TAG, "retryCount: " + retryCount);
            LeleLog.printNecessityLog(TAG, "connTimeOut: " + timeout);

            // Requests are enqueued without waiting, so replies for different packets may complete
            // in any order; this is why handleResponse checks updateMaxPacketId before delivering.
            HttpClient2.newStringRequest()
                    .setUrl(getRecogUrl())
                    .setPackId(packetId)
                    .setMediaType(MediaType.parse("application/json; charset=utf-8"))
                    .setContent(postData)
                    .setTag(Long.valueOf(uid))
                    .build()
                    .setMaxRetry(retryCount)
                    .setReadTimeout(timeout)
                    .enqueue(new StringCallback() {
                        @Override
                        public void onSuccess(Object response, final int packetId) {
                            LeleLog.d(TAG, "LeVoice_url_2: onResponse: --- = ");

                            handleResponse((String) response, packetId, CloudRecogTask.this.startTime, buildUidJson());

                            // For the last packet (negative id), the raw reply is also recorded
                            // when voice testing is on.
                            if (packetId < 0 && VoiceTestUtils.isTestEnabled()) {
                                VoiceTestUtils.getInstance().setVoiceResult((String) response);
                                VoiceTestUtils.getInstance().saveVoiceEntity();
                            }
                        }

                        @Override
                        public void onFailure(Call call, Exception e, final int packetId) {
                            String err = e.toString();
                            LeleLog.e(TAG, err);
                            // Timeouts and connection failures get their own codes, and any other
                            // failure counts as a data error. returnError also cancels the task,
                            // so later replies are no longer passed on.
                            if (e instanceof SocketTimeoutException) {
                                returnError(ErrorCode.CLOUD_REQUEST_TIME_OUT);
                            } else if (e instanceof ConnectException) {
                                returnError(ErrorCode.CLOUD_REQUEST_CONNECT_FAILED);
                            } else {
                                returnError(ErrorCode.CLOUD_RESPONSE_DATA_ERROR);
                            }
                            if (packetId < 0 && VoiceTestUtils.isTestEnabled()) {
                                VoiceTestUtils.getInstance().setVoiceResultWithException(e);
                                VoiceTestUtils.getInstance().saveVoiceEntity();
                            }
                        }
                    });
        }
    }

    /**
     * Returns a JSON string holding only uid, such as {"uid":123}, or an empty string if building
     * it fails.
     */
    private String buildUidJson() {
        String uidJson = "";
        try {
            JSONObject uidInfo = new JSONObject();
            uidInfo.put("uid", uid);
            uidJson = uidInfo.toString();
        } catch (JSONException e) {

        }
        return uidJson;
    }

    public int getNodeId() {
        return this.nodeId;
    }

    /**
     * Keeps the top-scoring intents from the reply's actions array. Valid entries are sorted with
     * ScoreComparator and the one sorted last is taken as the best. Walking back from it,
     * neighbours are kept while hasSameScore matches, stopping at the first mismatch, and the kept
     * entries are written in sorted order. Example: sorted A, B, C with B and C tied collects C
     * then B and returns [B, C]. Bad JSON, or no valid entry, returns an empty string.
     */
    protected String filterOrderActions(String commandText, String words) {
        ArrayList<IntentResult> intentScoreFilteredResults = new ArrayList<IntentResult>();
        try {
            JSONArray intentArray = new JSONArray(words);
            for (int i = 0; i < intentArray.length(); i++) {
                IntentResult intentRslt = new IntentResult(commandText,
                        intentArray.getJSONObject(i));
                if (intentRslt.isValid()) {
                    intentScoreFilteredResults.add(intentRslt);
                }
            }
        } catch (JSONException e) {
            return "";
        }

        if (intentScoreFilteredResults.size() <= 0) {
            return "";
        }

        Collections.sort(intentScoreFilteredResults, new ScoreComparator());
        IntentResult maxScoreActions = (IntentResult) intentScoreFilteredResults.get(intentScoreFilteredResults.size() - 1);

        ArrayList<IntentResult> intentScoreFilteredResultsSorted = new ArrayList<IntentResult>();
        intentScoreFilteredResultsSorted.add(maxScoreActions);
        for (int i = intentScoreFilteredResults.size() - 2; i >= 0; i--) {
            IntentResult curResult = (IntentResult) intentScoreFilteredResults
                    .get(i);
            if (!curResult.hasSameScore(maxScoreActions)) {
                break;
            }
            intentScoreFilteredResultsSorted.add(curResult);
        }

        JSONArray retActions = new JSONArray();
        for (int i = intentScoreFilteredResultsSorted.size() - 1; i >= 0; i--) {
            retActions.put(intentScoreFilteredResultsSorted.get(i).toJson());
        }

        return retActions.toString();
    }

    /**
     * Handles one reply. The first reply (id 1 or -1) unlocks the queue before errnum is checked,
     * so queued packets are posted even if that reply reports an error. errnum -117 means an empty
     * result, 0 and 1 are accepted, and anything else is a failure. A missing errnum,
     * words_sequence or actions throws JSONException, which is reported as
     * CLOUD_RESPONSE_DATA_ERROR.
     */
    protected void handleResponse(String result, int packetId, long startTime,
                                  String uidInfo) {

        LeleLog.printNecessityLog(TAG, "responsed packid:" + packetId
                + " response:" + result.toString());

        try {
            JSONObject json = new JSONObject(result);
            int err = -1;

            if (this.isFirstPacketId(packetId)) {
                this.firstResponseReceived = true;
                // A missing nodeid stores -1, the same value start sets.
                this.setNodeId(json.optInt("nodeid", -1));
                this.sendQueuedPackets();
            }

            err = json.getInt("errnum");
            mRecogListener.onReportResponseData(packetId,
                    System.currentTimeMillis(), err);

            if (-117 == err) {
                returnError(ErrorCode.CLOUD_RESPONSE_EMPTY_RESULT);
                String err2 = "responsed failed errnum:" + err;
                LeleLog.e(TAG, err2);
                if (packetId < 0 && VoiceTestUtils.isTestEnabled()) {
                    VoiceTestUtils.getInstance().setVoiceResultError(ErrorCode.CLOUD_RESPONSE_EMPTY_RESULT);
                }
                return;
            }

            if (err != 0 && err != 1) {
                String err2 = "responsed failed errnum:" + err;
                LeleLog.e(TAG, err2);
                returnError(ErrorCode.CLOUD_RESPONSE_FAILD);
                if (packetId < 0 && VoiceTestUtils.isTestEnabled()) {
                    VoiceTestUtils.getInstance().setVoiceResultError(ErrorCode.CLOUD_RESPONSE_FAILD);
                }
                return;
            }

            String commandText = json.optString("text", "");

            UnderstanderResult response = new UnderstanderResult();

            response.setFinished(false);
            response.setText(commandText);
            response.setWordsSequence(json.getString("words_sequence"));
            // The normalized text holds the filtered actions JSON from filterOrderActions.
            response.setNormalizedText(this.filterOrderActions(commandText, json
                    .getString("actions")));
            response.setUidInfo(uidInfo);
            response.setExtra(result);

            this.parseFrameMissingStatus(json, response);
            this.parseVoiceProfile(json, response);

            // Only the reply to the negative (last) id is marked finished.
            if (packetId < 0) {
                response.setFinished(true);
                if (VoiceTestUtils.isTestEnabled()) {
                    String voice_text = commandText;
                    String voice_intent = json.getString("actions");
                    VoiceTestUtils.getInstance().setVoiceText(voice_text);
                    VoiceTestUtils.getInstance().setVoiceIntent(voice_intent);
                }
            }

            // A result is passed on only for an id larger in absolute value than any delivered
            // before, and only while the task is live. Example: if the reply to 3 arrives before
            // the reply to 2, 3 is delivered and 2 is dropped; a reply to 2 arriving after -3 is
            // dropped as well. A non-final empty result becomes an error, which cancels the task.
            if (this.updateMaxPacketId(packetId) && this.canCallBack()) {
                if (!response.isFinished() && response.isEmpty()) {
                    returnError(ErrorCode.CLOUD_RESPONSE_EMPTY_RESULT);
                    return;
                }
                response.setTimestamp(this.lastPacketTime);
                LeleLog.d(TAG, "LeVoice_url_4: successResponsed: ");
                mRecogListener.onResult(response);
            }

            // A successful last reply ends the task; with errnum 1 the task stays open.
            if (err == 0 && packetId < 0) {
                this.cancel();
            }

        } catch (JSONException exception) {
            LeleLog.printException(TAG, exception);
            returnError(ErrorCode.CLOUD_RESPONSE_DATA_ERROR);
        }
    }

    /**
     * Packet 1 counts as the first packet whether or not it is also the last (-1).
     */
    public boolean isFirstPacketId(int packetId) {
        return Math.abs(packetId) == 1;
    }

    /**
     * Absolute values are compared so that the negative last id ranks by its position. It returns
     * true and records the id only when the id is strictly larger.
     */
    protected boolean updateMaxPacketId(int packetId) {
        if (Math.abs(this.maxPacketId) >= Math.abs(packetId)) {
            return false;
        }
        this.maxPacketId = Math.abs(packetId);
        return true;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    /**
     * Only sets the flag and leaves requests already enqueued with the HTTP client alone;
     * canCallBack then blocks their results, and recog drops further audio.
     */
    @Override
    public synchronized void cancel() {
        isTermination = true;
    }

    @Override
    public boolean isFirstPackage() {
        return (this.packetCount == 0);
    }

    /**
     * recog checks this before each chunk, and true makes recog treat that chunk as the last. It
     * fires when more than sessionTimeout ms (default 10000) have passed since the last packet's
     * timestamp, or when packetCount exceeds maxPacketCount. Either case reports
     * CLOUD_REQUEST_RECOG_OUT_TIME, which cancels the task. After the last packet packetCount is
     * negative, so neither check fires.
     */
    @Override
    public boolean isPackageInvalid() {
        if (!this.isFirstPackage()) {
            if (this.packetCount > 0
                    && (System.currentTimeMillis() - this.lastPacketTime) > this.config.sessionTimeout) {
                LeleLog.e(
                        TAG,
                        "termination: sessionTimeout ( default: "
                                + this.config.sessionTimeout);
                returnError(ErrorCode.CLOUD_REQUEST_RECOG_OUT_TIME);
                return true;
            } else if (this.packetCount > this.config.maxPacketCount) {
                LeleLog.e(TAG, "termination: maxPacketCount ( default: "
                        + this.config.maxPacketCount);
                returnError(ErrorCode.CLOUD_REQUEST_RECOG_OUT_TIME);
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public boolean isTermination() {
        return this.isTermination;
    }

    @Override
    public void recogWav(byte[] wav, int offset, int audiosize,
                         SpectResult spect, boolean isLast, long timestamp) {

        this.lastPacketTime = timestamp;

        this.packetCount++;
        if (isLast) {
            // a negative packet id marks the last packet
            this.packetCount = -this.packetCount;
            // The log converts bytes to milliseconds at 32 bytes per ms, so 32000 bytes shows as
            // 1000 ms.
            LeleLog.printNecessityLog(TAG, "recogWav prepare to send last voice,len " + audiosize / 32 + " ms");
        }

        LeleLog.printNecessityLog(TAG, "recogWav wav == null?:"
                + (wav == null) + " offset:" + offset + " audiosize:"
                + audiosize + " packid :" + this.packetCount);

        // The packet is enqueued before sending so that, while packet 1 is unanswered, it waits
        // its turn instead of going out.
        this.packetQueue.add(
                new AudioPacket(wav, audiosize, offset, this.packetCount));

        this.sendQueuedPackets();
    }

    @Override
    public synchronized int start(BundleParam param, RecogListener listener) {
        super.start(param, listener);
        this.config = new RecogConfig(param);
        this.packetCount = 0;
        this.nodeId = -1;

        this.uid = Utils.getUniqueId();

        this.audioEncoder = EncoderFactory.createBroadVoice32FixedPointEncoder();

        CodecError err = this.audioEncoder.start(new EncodeParam());
        if (err != CodecError.NONE) {
            String msg = "start encoder error:" + err;
            LeleLog.e(TAG, msg);
            returnError(ErrorCode.JNILIB_LOAD_FAILED);
            return -1;
        }
        return RecogTask.ERROR_NONE;
    }

}
