package com.milavia.tv.utils.report;

import java.util.List;

import stubserver.BackEnd;
import stubserver.ReportRoutes;

/** Reads the reports that the stats server received. */
public final class Reports {

	/** Waits until the stats server got at least n requests to path (ecom_mobile/bootstrap, ott/theme, ...). */
	public static List<BackEnd.Request> await(String host, String path, int n) throws Exception {
		BackEnd backEnd = BackEnd.start();
		long end = System.currentTimeMillis() + 10000;
		List<BackEnd.Request> got = backEnd.received(host, path);
		while (got.size() < n && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			got = backEnd.received(host, path);
		}
		if (got.size() < n) {
			throw new AssertionError(n + " requests to " + host + path + " expected, got " + got);
		}
		return got;
	}

	public static BackEnd.Request stat(String path) throws Exception {
		List<BackEnd.Request> got = await(ReportRoutes.STATS_HOST, path, 1);
		return got.get(got.size() - 1);
	}
}
