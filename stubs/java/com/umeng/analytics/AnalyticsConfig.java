/*
 * Stand-in for the Umeng analytics SDK's config (com.umeng.analytics.AnalyticsConfig): keeps the
 * channel it is given.
 */
package com.umeng.analytics;

public class AnalyticsConfig {
	public static String channel;

	public static void setChannel(String value) {
		channel = value;
	}
}
