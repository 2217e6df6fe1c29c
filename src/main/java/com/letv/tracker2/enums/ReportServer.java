package com.letv.tracker2.enums;

/**
 * Which analytics service the tracker reports to.
 */
public enum ReportServer {
	PROD, TEST
}
