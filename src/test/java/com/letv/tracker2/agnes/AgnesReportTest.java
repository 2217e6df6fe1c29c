/*
 * Sends each kind of Agnes report through the singleton to a local tracker collector and
 * configuration service, then polls the collector until an accepted, decoded protobuf of the
 * expected class and content appears. setUp starts those services and gives the Robolectric device
 * an android id, an IMEI and background data. Only then does it hand the application to
 * Agnes.getInstance(), because setContext comes before any report. The collector's list may hold
 * other reports too, so each await filters on an id or property set only by its own test. Later
 * tests cover failure paths: a refused send that is saved and sent again, and events kept on disk
 * while there is no network that go out once a connectivity broadcast announces one.
 */
package com.letv.tracker2.agnes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.protobuf.Message;
import com.letv.tracker.msg.proto.AppRequestProto.AppRequest;
import com.letv.tracker.msg.proto.BatchRequestProto.BatchRequest;
import com.letv.tracker.msg.proto.CommonMsgProto.CommonMsg;
import com.letv.tracker.msg.proto.EnvironmentRequestProto.EnvironmentRequest;
import com.letv.tracker.msg.proto.EventRequestProto.EventRequest;
import com.letv.tracker.msg.proto.MusicPlayRequestProto.MusicPlayRequest;
import com.letv.tracker.msg.proto.PlayRequestProto.PlayRequest;
import com.letv.tracker.msg.proto.WidgetRequestProto.WidgetRequest;
import com.letv.tracker.msg.util.MsgUtil;
import com.letv.tracker.standin.TrackerCollector;
import com.letv.tracker.standin.TrackerStandIns;
import com.letv.tracker2.enums.EventType;
import com.letv.tracker2.enums.Operation;
import com.letv.tracker2.enums.PlayStart;
import com.letv.tracker2.enums.PlayType;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The analytics jobs through Agnes, as the login SDK and the app reach it (setContext, then
 * reports), against the collector and configuration stand-ins: each request must arrive at the
 * collector and decode there.
 */
@RunWith(RobolectricTestRunner.class)
public class AgnesReportTest {
	/**
	 * Upper limit for every poll in this class, 20 seconds, because reports leave on background
	 * threads.
	 */
	private static final long WAIT_MS = 20000;
	/**
	 * The IMEI comes back as the first SIM card's imsi and as the last configuration query, and
	 * ANDROID_ID comes back as the agnes_fuuid property.
	 */
	private static final String IMEI = "860000000000012";
	private static final String ANDROID_ID = "9774d56d682e549c";

	private TrackerCollector collector;
	private Agnes agnes;
	private Application app;

	@Before
	public void setUp() throws Exception {
		TrackerStandIns.start();
		collector = TrackerStandIns.collector();
		app = RuntimeEnvironment.getApplication();
		// a phone as the tracker meets it: an android id, an IMEI, background data allowed
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
		// a device answers android_id from Settings.System too (moved to Secure); Robolectric's doesn't
		Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
		// The same instance serves every test, so reports from one test can still be in flight
		// when another starts.
		agnes = Agnes.getInstance();
		agnes.setContext(app);
	}

	/**
	 * Content filter applied to a message only after its class has matched.
	 */
	private interface Match<T> {
		boolean test(T message);
	}

	/** Waits for an accepted request of the given class that matches, and returns it. */
	private <T extends Message> T await(Class<T> type, Match<T> match) throws InterruptedException {
		// Each round rescans the whole received list and returns the first accepted message that
		// has the class and passes match. Refused copies are skipped. Rounds are 50 ms apart.
		long end = System.currentTimeMillis() + WAIT_MS;
		while (System.currentTimeMillis() < end) {
			for (TrackerCollector.Received r : collector.getReceived()) {
				if (r.accepted && type.isInstance(r.message) && match.test(type.cast(r.message))) {
					return type.cast(r.message);
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " reached the collector");
	}

	/**
	 * Returns the value of the first property with this key, or null when there is none, which the
	 * tests use as "absent".
	 */
	private static String prop(List<CommonMsg.Property> props, String key) {
		for (CommonMsg.Property p : props) {
			if (p.getKey().equals(key)) {
				return p.getValue();
			}
		}
		return null;
	}

	@Test
	public void environmentIsCollectedAndSent() throws Exception {
		agnes.reportEnv();
		EnvironmentRequest env = await(EnvironmentRequest.class, new Match<EnvironmentRequest>() {
			public boolean test(EnvironmentRequest m) {
				// hasModel picks out a full environment report among any other EnvironmentRequest
				// that arrives.
				return m.hasModel();
			}
		});
		assertEquals("phone", env.getDeviceType());
		assertEquals(android.os.Build.MODEL, env.getModel());
		assertEquals("Android", env.getOsType());
		assertFalse(env.getAppInfo().isEmpty());
		// The device id set in setUp is reported as the imsi of the first SIM card.
		assertEquals(IMEI, env.getSimCard(0).getImsi());
		assertEquals(ANDROID_ID, prop(env.getPropertyList(), "agnes_fuuid"));
		assertNotNull(prop(env.getPropertyList(), "cpu_version"));
		assertNotNull(prop(env.getPropertyList(), "agnes_version"));
		assertNotNull(prop(env.getPropertyList(), "send_time"));
	}

	@Test
	public void loginSdkClickEventArrivesDecoded() throws Exception {
		// as util/StatisticsReporter.reportClickEvent reports a login screen's click
		App app = agnes.getApp("LeLoginSdk");
		// The version set here is sent as the app_version property.
		app.getVersion().setVersion("2.8");
		Event event = app.createEvent(EventType.Click);
		event.addProp("page_login_click", "page_login_click");
		event.setOperationMethod(Operation.Click);
		agnes.reportEvent(event);

		EventRequest sent = await(EventRequest.class, new Match<EventRequest>() {
			public boolean test(EventRequest m) {
				return prop(m.getPropertyList(), "page_login_click") != null;
			}
		});
		// EventType.Click arrives as event id "click", and Operation.Click arrives as the op
		// property "click".
		assertEquals("click", sent.getEventId());
		assertEquals("LeLoginSdk", sent.getAppId());
		assertEquals("2.8", prop(sent.getPropertyList(), "app_version"));
		assertEquals("click", prop(sent.getPropertyList(), "op"));
		// app_run_id carries the run id of the same App object.
		assertEquals(app.getRunId(), prop(sent.getPropertyList(), "app_run_id"));
	}

	@Test
	public void batchOfEventsArrivesAsOneRequest() throws Exception {
		App app = agnes.getApp("batch_app");
		Batch batch = new Batch();
		Event first = app.createEvent("batch_first");
		first.addProp("n", "1");
		batch.addEvent(first);
		batch.addEvent(app.createEvent("batch_second"));
		agnes.reportBatch(batch);

		BatchRequest sent = await(BatchRequest.class, new Match<BatchRequest>() {
			public boolean test(BatchRequest m) {
				// Both events arrive in one request, in the order they were added.
				return m.getEventsCount() == 2 && m.getEvents(0).getEventId().equals("batch_first");
			}
		});
		assertEquals("batch_second", sent.getEvents(1).getEventId());
		assertEquals("1", prop(sent.getEvents(0).getPropertyList(), "n"));
		// The batch carries the device id among its own properties.
		assertEquals(ANDROID_ID, prop(sent.getPropertiesList(), "agnes_fuuid"));
	}

	@Test
	public void customNamesThatClashWithPredefinedOnesAreMarked() throws Exception {
		App app = agnes.getApp("clash_app");
		// "click" and "auid" are predefined names, so given as custom names they arrive as
		// "ERR:click" and "ERR:auid", with the value kept.
		Event event = app.createEvent("click");
		event.addProp("auid", "mine");
		agnes.reportEvent(event);

		EventRequest sent = await(EventRequest.class, new Match<EventRequest>() {
			public boolean test(EventRequest m) {
				return m.getAppId().equals("clash_app");
			}
		});
		assertEquals("ERR:click", sent.getEventId());
		assertEquals("mine", prop(sent.getPropertyList(), "ERR:auid"));
	}

	@Test
	public void appLifecycleAndLoginArrive() throws Exception {
		App app = agnes.getApp("lifecycle_app");
		app.run();
		app.login("uid-10086");
		agnes.reportApp(app);

		AppRequest sent = await(AppRequest.class, new Match<AppRequest>() {
			public boolean test(AppRequest m) {
				return m.getAppId().equals("lifecycle_app");
			}
		});
		assertEquals("uid-10086", sent.getUserId());
		// run and login become two actions in call order, and the login action's des carries the
		// uid.
		assertEquals(2, sent.getActionsCount());
		assertEquals("run", sent.getActions(0).getAction());
		assertEquals("login", sent.getActions(1).getAction());
		assertEquals("uid-10086", sent.getActions(1).getDes());
	}

	@Test
	public void widgetEventArrives() throws Exception {
		Widget widget = agnes.getApp("widget_app").createWidget("home_banner");
		widget.addProp("slot", "3");
		agnes.reportWidget(widget);

		WidgetRequest sent = await(WidgetRequest.class, new Match<WidgetRequest>() {
			public boolean test(WidgetRequest m) {
				return m.getWidgetId().equals("home_banner");
			}
		});
		// The widget keeps the id of the App that created it.
		assertEquals("widget_app", sent.getAppId());
		assertEquals("3", prop(sent.getPropertyList(), "slot"));
	}

	@Test
	public void videoPlayArrives() throws Exception {
		final VideoPlay play = agnes.getApp("video_app").createVideoPlay();
		play.setType(PlayType.Vod);
		// launch and startPlay come first. Other actions may be recorded as well, so only the
		// first is checked and the count is a lower bound.
		play.launch();
		play.startPlay(PlayStart.User);
		agnes.reportVideoPlay(play);

		PlayRequest sent = await(PlayRequest.class, new Match<PlayRequest>() {
			public boolean test(PlayRequest m) {
				// Matched by the play's own id, so a play from another test is not taken.
				return m.getId().equals(play.getId());
			}
		});
		assertEquals("vod", sent.getType());
		assertEquals("launch", sent.getActions(0).getAction());
		assertTrue(sent.getActionsCount() >= 2);
	}

	@Test
	public void musicPlayArrives() throws Exception {
		final MusicPlay play = agnes.getApp("music_app").createMusicPlay();
		play.setSongId("song-42");
		play.startPlay();
		// pause(1500) is sent as a pause action whose prg property is "1500".
		play.pause(1500);
		agnes.reportMusicPlay(play);

		MusicPlayRequest sent = await(MusicPlayRequest.class, new Match<MusicPlayRequest>() {
			public boolean test(MusicPlayRequest m) {
				return m.getId().equals(play.getId());
			}
		});
		assertEquals("song-42", sent.getSongId());
		assertEquals("start_play", sent.getAct(0).getAction());
		assertEquals("pause", sent.getAct(1).getAction());
		assertEquals("1500", prop(sent.getAct(1).getPropertyList(), "prg"));
	}

	@Test
	public void pendingEventIsReplayedAfterAFailedSend() throws Exception {
		// quiet first: nothing of an earlier report still on its way
		Event first = agnes.getApp("replay_app").createEvent("warm_up");
		// Waiting for this one first makes sure the refusal below hits replayed_event and not an
		// earlier report still in flight.
		agnes.reportEvent(first);
		await(EventRequest.class, new Match<EventRequest>() {
			public boolean test(EventRequest m) {
				return m.getEventId().equals("warm_up");
			}
		});

		// The collector refuses only the next request.
		collector.rejectNext(1);
		Event event = agnes.getApp("replay_app").createEvent("replayed_event");
		agnes.reportEvent(event);

		await(EventRequest.class, new Match<EventRequest>() {
			public boolean test(EventRequest m) {
				return m.getEventId().equals("replayed_event");
			}
		});
		// Exactly one refused copy plus one accepted copy shows the event failed once, was saved,
		// and was sent again.
		int rejected = 0;
		for (TrackerCollector.Received r : collector.getReceived()) {
			if (!r.accepted && r.message instanceof EventRequest
					&& ((EventRequest) r.message).getEventId().equals("replayed_event")) {
				rejected++;
			}
		}
		assertEquals(1, rejected);
		// the saved copy is removed once it went out
		long end = System.currentTimeMillis() + WAIT_MS;
		// Waits until the unsent directory is empty or missing. A null listing counts as zero
		// files.
		File[] left = new File(MsgUtil.getUnsentDir()).listFiles();
		while (left != null && left.length > 0 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			left = new File(MsgUtil.getUnsentDir()).listFiles();
		}
		assertEquals(0, left == null ? 0 : left.length);
	}

	/** The phone's active network changes, and the system says so. */
	private void switchNetwork(NetworkInfo active) {
		// Sets the active network, broadcasts CONNECTIVITY_ACTION, and idles the main looper so
		// receivers run before this returns. Passing null means no network at all.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(active);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eventsKeptWhileOfflineAreSentWhenTheNetworkIsBack() throws Exception {
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		try {
			switchNetwork(null);
			// With no active network, canSendHigh is false, so the report below is kept on disk
			// and not sent.
			assertFalse(agnes.canSendHigh());
			Event event = agnes.getApp("offline_app").createEvent("offline_event");
			agnes.reportEvent(event);

			// kept on disk (an environment report not sent yet may be kept beside it), not sent
			long end = System.currentTimeMillis() + WAIT_MS;
			int kept = 0;
			while (kept == 0 && System.currentTimeMillis() < end) {
				Thread.sleep(50);
				File[] files = new File(MsgUtil.getUnsentDir()).listFiles();
				for (File f : files == null ? new File[0] : files) {
					// Counts only files named Event_1_…, because a kept environment report may sit
					// in the same directory. The loop stops at the first non-zero count.
					if (f.getName().startsWith("Event_1_")) {
						kept++;
					}
				}
			}
			assertEquals(1, kept);
		} finally {
			switchNetwork(mobile);
		}
		assertTrue(agnes.canSendHigh());
		await(EventRequest.class, new Match<EventRequest>() {
			public boolean test(EventRequest m) {
				return m.getEventId().equals("offline_event");
			}
		});
	}

	@Test
	public void samplingConfigurationIsFetched() throws Exception {
		Configuration2 configuration = agnes.getConfiguration();
		// From this JSON, queue a's count 7 becomes the high count, c's 9 becomes the low count,
		// and sync.interval 30 becomes the sync interval.
		TrackerStandIns.configService().setDefaultConfiguration(
				"{\"queues\":{\"count\":{\"a\":7,\"b\":8,\"c\":9},\"interval\":{\"a\":1,\"b\":1,\"c\":1}},"
						+ "\"heartbeat\":{\"interval\":20},\"sync\":{\"interval\":30}}");
		// Counts queries before the fetch, to show that the fetch adds one.
		int queries = TrackerStandIns.configService().getQueries().size();

		// The assertions follow with no wait, so the fetch is expected to be finished when this
		// returns.
		configuration.fetchConfig();

		List<String> asked = TrackerStandIns.configService().getQueries();
		assertTrue(asked.size() > queries);
		// The configuration is requested by device id, and the newest query is the IMEI.
		assertEquals(IMEI, asked.get(asked.size() - 1));
		assertTrue(configuration.isConfigLoaded());
		assertEquals(7, configuration.getHighCount());
		assertEquals(9, configuration.getLowCount());
		assertEquals(30, configuration.getSyncInterval());
	}
}
