/*
 * Part of the replacement back end: the stats server (ecom_mobile, ott and mobile report pages, a GET
 * each), the player-log upload (the code names a fixed IP address: the test JVM's http proxy setting
 * brings it here) and the FTP server that takes the feedback and crash logs (the served MockFtpServer,
 * files kept in memory). The HTTP requests are kept by BackEnd; ftpFile reads what was uploaded.
 */
package stubserver;

import java.nio.charset.StandardCharsets;

import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

public final class ReportRoutes {
	public static final String STATS_HOST = "stat.mediaservice.example";
	public static final String LOG_HOST = "203.0.113.89";
	private static final UnixFakeFileSystem FTP_FILES = new UnixFakeFileSystem();
	private static FakeFtpServer ftp;

	static {
		FTP_FILES.add(new DirectoryEntry("/"));
	}

	static void install(BackEnd backEnd) {
		backEnd.route(STATS_HOST, "/", r -> r.params.isEmpty()
				? BackEnd.Response.text(400, "no report fields") : BackEnd.Response.text(200, "ok"));
		backEnd.route(LOG_HOST, "/cocos/play", r -> {
			String type = r.header("Content-Type");
			boolean file = type != null && type.startsWith("multipart/form-data")
					&& new String(r.body, StandardCharsets.ISO_8859_1).contains("filename=\"");
			return file ? BackEnd.Response.text(200, "ok") : BackEnd.Response.text(400, "no file");
		});
		if (ftp != null) {
			return;
		}
		ftp = new FakeFtpServer();
		ftp.setServerControlPort(21);
		ftp.addUserAccount(new UserAccount("FTP_USERNAME_PLACEHOLDER", "FTP_PASSWORD_PLACEHOLDER", "/"));
		ftp.setFileSystem(FTP_FILES);
		ftp.start();
		for (int i = 0; i < 500 && !ftp.isStarted(); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	/** The bytes uploaded by FTP to path, or null. */
	public static byte[] ftpFile(String path) throws Exception {
		if (!FTP_FILES.isFile(path)) {
			return null;
		}
		FileEntry entry = (FileEntry) FTP_FILES.getEntry(path);
		return BackEnd.readAll(entry.createInputStream());
	}
}
