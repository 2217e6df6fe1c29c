package com.letv.tracker.standin;

import com.letv.tracker2.agnes.Agnes;
import com.letv.tracker2.agnes.Configuration2;
import com.letv.tracker2.enums.Area;

import java.io.IOException;

/**
 * Starts the analytics stand-ins (collector and configuration service) once per process and points
 * the tracker's settings at them: every area's collector host at 127.0.0.1, the collector port and
 * the configuration URL. To be called before the first event is reported (the senders take the
 * address when they are first built).
 */
public final class TrackerStandIns {
	private static TrackerCollector collector;
	private static AgnesConfigService configService;

	public static synchronized void start() throws IOException {
		if (collector != null) {
			return;
		}
		collector = new TrackerCollector();
		collector.start();
		configService = new AgnesConfigService();
		configService.start();
		// the same queue, heartbeat and sync settings as Configuration2 starts with
		configService.setDefaultConfiguration("{\"queues\":{\"count\":{\"a\":50,\"b\":30,\"c\":20},"
				+ "\"interval\":{\"a\":1,\"b\":1,\"c\":1}},\"heartbeat\":{\"interval\":15},"
				+ "\"sync\":{\"interval\":60}}");
		for (Area area : Area.values()) {
			Area.setUrl(area, "127.0.0.1");
		}
		Configuration2 configuration = Agnes.getInstance().getConfiguration();
		configuration.setReportPort(collector.getPort());
		configuration.setConfigUrl(configService.getUrl());
	}

	public static synchronized TrackerCollector collector() {
		return collector;
	}

	public static synchronized AgnesConfigService configService() {
		return configService;
	}
}
