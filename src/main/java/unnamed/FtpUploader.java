package unnamed;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 登录ftp服务器，把文件上传到指定目录
 */
public class FtpUploader {
	private final String host;
	private final int port;
	private final String user;
	private final String password;
	private final String remoteDir;
	private final FTPClient client = new FTPClient();

	public FtpUploader(String host, int port, String user, String password, String remoteDir) {
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
		this.remoteDir = remoteDir;
	}

	public boolean connect() throws IOException {
		client.setConnectTimeout(10000);
		client.connect(host, port);
		if (!FTPReply.isPositiveCompletion(client.getReplyCode()) || !client.login(user, password)) {
			client.disconnect();
			return false;
		}
		client.setFileType(FTP.BINARY_FILE_TYPE);
		client.enterLocalPassiveMode();
		if (!client.changeWorkingDirectory(remoteDir)) {
			client.makeDirectory(remoteDir);
			return client.changeWorkingDirectory(remoteDir);
		}
		return true;
	}

	public boolean upload(String name, File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return client.storeFile(name, in);
		} finally {
			in.close();
		}
	}

	public void disconnect() throws IOException {
		if (client.isConnected()) {
			client.logout();
			client.disconnect();
		}
	}
}
