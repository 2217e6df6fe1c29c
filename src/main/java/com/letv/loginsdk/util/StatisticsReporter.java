/*
 * Sends click and widget events to the Agnes tracker under a fixed app name and version string.
 * Each call builds one event, adds one property and reports it.
 */
package com.letv.loginsdk.util;

import com.zenromex.login.network.common.LogUtil;
import com.letv.tracker2.agnes.Agnes;
import com.letv.tracker2.agnes.App;
import com.letv.tracker2.agnes.Event;
import com.letv.tracker2.enums.EventType;
import com.letv.tracker2.enums.Operation;

public class StatisticsReporter {
	/**
	 * The event name is used as both the property key and its value.
	 */
	public static void reportClickEvent(String eventName) {
		LogUtil.log("statistics(loginsdk)", "数据上报：key==" + eventName + ";value==" + eventName);
		Agnes agnes = Agnes.getInstance();
		App app = agnes.getApp("LeLoginSdk");
		app.getVersion().setVersion("2.8");
		Event event = app.createEvent(EventType.Click);
		event.addProp(eventName, eventName);
		agnes.reportEvent(event);
		// Applies the tracker configuration after each click report. reportWidgetEvent does not do
		// this.
		Agnes.getInstance().getConfiguration().apply();
	}

	/**
	 * The page name is both key and value. The operation is always Click, whatever eventType is
	 * passed.
	 */
	public static void reportWidgetEvent(String widget, EventType eventType, String pageName) {
		Agnes agnes = Agnes.getInstance();
		App app = agnes.getApp("LeLoginSdk");
		Event event = app.createWidget(widget).createEvent(eventType);
		app.getVersion().setVersion("2.8");
		event.addProp(pageName, pageName);
		event.setOperationMethod(Operation.Click);
		agnes.reportEvent(event);
	}
}
