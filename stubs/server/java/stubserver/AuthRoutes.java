/*
 * Part of the replacement back end: the device authentication that OTTAuthService asks
 * (ottauth-service authenticate?devId=<mac>). Sign-in is not rebuilt: the service knows no device, so a
 * device that names itself is refused (NOT_AUTHORIZED); a request that names none gets 10101, and while
 * the server is busy (only a test's own call, busy(n), makes it so) the next n answers are 10102.
 */
package stubserver;

import java.util.concurrent.atomic.AtomicInteger;

public final class AuthRoutes {
	public static final int NOT_AUTHORIZED = 10103;
	private static final AtomicInteger sBusy = new AtomicInteger();

	private AuthRoutes() {
	}

	/** A test's own call: the next n answers say that the server is busy. */
	public static void busy(int n) {
		sBusy.set(n);
	}

	static void install(BackEnd backEnd) {
		backEnd.route(AccountRoutes.HOST, "/ottauth-service/common/v1/api/authenticate", r -> {
			String devId = r.params.get("devId");
			if (sBusy.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
				return BackEnd.Response.json("{\"retCode\":10102,\"retMsg\":\"server busy\"}");
			}
			if (devId == null || devId.isEmpty()) {
				return BackEnd.Response.json("{\"retCode\":10101,\"retMsg\":\"no devId\"}");
			}
			return BackEnd.Response.json("{\"retCode\":" + NOT_AUTHORIZED + ",\"retMsg\":\"device not authorized\"}");
		});
	}
}
