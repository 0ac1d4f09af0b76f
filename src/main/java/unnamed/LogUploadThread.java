/*
 * In the background, writes the logger's buffered text to a file in the log directory, uploads
 * that file to the logger's upload URL when player logging is on and the mode is buffered, then
 * deletes it. Any exception is printed and ends the thread.
 */
package unnamed;

import com.cocos.funtv.FunApplication;

import java.io.File;

/**
 * <p>
 * 日志文件保存和上传线程
 * </p>
 */
public final class LogUploadThread extends Thread {
	private PlayerLogger logger;

	public LogUploadThread(PlayerLogger pm) {
		super();
		this.logger = pm;
	}

	@Override
	public void run() {
		try {
			String filePrefix = "player_trace_";
			String logFileName = LogFileUtil.buildLogFileName(filePrefix);

			// Stops without writing if the log directory cannot be made available.
			if (!LogFileUtil.ensureLogDir())
				return;

			File file = new File(LogFileUtil.getLogDir(), logFileName);
			String logFilePath = file.toString();
			// 存储成文件
			LogFileUtil.writeStringToFile(logger.logBuffer.toString(), logFilePath, true);
			// 上传
			if (FunApplication.needPlayerLog && (PlayerLogger.logMode == LogMode.BUFFERED_MODE)) {
				LogFileUtil.uploadFile(file.getAbsolutePath(), file.getName(), logger.logUploadUrl);
			}

			// Removed whether or not the upload ran, unless an earlier step threw.
			if (file.exists())
				file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
