/*
 * Moves the service's auth check forward by message code. Message 1 finishes the check with the
 * result code in arg1. Message 2 retries while the check count is at most 5 and finishes
 * otherwise. Message 3 stops the service.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.milavia.tv.auth.OTTAuthService;
import com.obrilor.video.mobile.p2p.LogUtil;

/**
 * Represents a handler on a message queue.
 * 
 */
public final class OttAuthHandler extends Handler {
	private OTTAuthService authService;

	public OttAuthHandler(OTTAuthService service) {
		this.authService = service;
	}

	@Override
	public final void handleMessage(Message msg) {
		LogUtil.i("OTTAUTH", "msg is " + msg.what);

		switch (msg.what) {
		// 收到结果码，结束认证
		case 1:
			OTTAuthService.finishAuthCheck(authService, msg.arg1);
			break;
		// 失败时最多重试 5 次
		case 2: {
			// Empty messages carry arg1 0, so finishing after the retries run out passes 0 as the
			// result.
			if (OTTAuthService.getCheckCount(authService) <= 5) {
				LogUtil.i("OTTAUTH",
						OTTAuthService.getCheckCount(authService)
								+ " times retry.");
				OTTAuthService.startAuthCheck(authService);
			} else {
				OTTAuthService.finishAuthCheck(authService, msg.arg1);
			}
		}
			break;
		// 停止服务
		case 3: {
			this.authService.stopSelf();
		}
		break;
		default:
			break;
		}
		
		super.handleMessage(msg);
	}
}
