package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cocos.funtv.FunApplication;
import com.milavia.tv.utils.report.Reports;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackEnd;
import stubserver.ReportRoutes;

@RunWith(RobolectricTestRunner.class)
public class LogUploadThreadTest {

	@Test
	public void bufferedPlayerLogIsUploadedAsAFileAndDeleted() throws Exception {
		BackEnd.start().clearReceived();
		FunApplication.needPlayerLog = true;
		PlayerLogger.logMode = LogMode.BUFFERED_MODE;
		try {
			PlayerLogger.log("播放器start");
			PlayerLogger.log("  ");
			PlayerLogger.log("播放器停止播放");
			new LogUploadThread(PlayerLogger.getInstance()).run();
		} finally {
			FunApplication.needPlayerLog = false;
			PlayerLogger.logMode = LogMode.DIRECT_MODE;
		}
		BackEnd.Request upload = Reports.await(ReportRoutes.LOG_HOST, "/cocos/play", 1).get(0);
		assertEquals("POST", upload.method);
		String body = new String(upload.body, StandardCharsets.UTF_8);
		assertTrue(body.contains("filename=\"player_trace_"));
		assertTrue(body.matches("(?s).*事件： 播放器start\n.*事件： 播放器停止播放\n.*"));
		assertEquals(2, body.split("设备时间").length - 1);
		assertEquals(0, new File(LogFileUtil.getLogDir()).list((d, name) -> name.startsWith("player_trace_")).length);
	}
}
