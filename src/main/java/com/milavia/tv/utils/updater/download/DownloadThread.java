/*
 * Streams one byte range of the update package over HTTP into the local package file on its own
 * thread, then checks the finished file against the stored MD5. Progress and the outcome go two
 * ways: into the Downloader's stored state (state, completed size, file deletion) and to the
 * DownloadObserver callbacks. The stop flag and run state are shared with the Downloader and are
 * read during the loop. Downloader.download() must set the in-memory state to something other than
 * running before start(), or run() does nothing.
 */
package com.milavia.tv.utils.updater.download;

import com.milavia.tv.utils.report.ReportUtil;
import com.milavia.tv.utils.updater.UpdaterInfo;
import com.milavia.tv.utils.updater.UpgradeReportInfo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import unnamed.AppContext2;

public class DownloadThread extends Thread {
    final Downloader downloader;
	private String apkUrl;
	/**
	 * startPos is the segment's offset in the file and endPos the last byte asked for; Downloader
	 * passes 0 and the full file size, so compeleteSize alone sets the resume point.
	 */
	private long startPos;
	private long endPos;
	private long compeleteSize;
	private String apkFile;
	private DownloadObserver observer;

	public DownloadThread(Downloader downloader, String apkUrl, long startPos,
                          long endPos, long compeleteSize, String apkFile, DownloadObserver observer) {
        this.downloader = downloader;

		this.apkUrl = apkUrl;
		this.startPos = startPos;
		this.endPos = endPos;
		this.compeleteSize = compeleteSize;
		this.apkFile = apkFile;
		this.observer = observer;
	}

	@Override
	public void run() {
		if (!downloader.isDownloadRunning()) {
			// Clears a stop request left over from an earlier run. Storing RUNNING is what lets a
			// later download() resume if this run never reaches a final state.
			downloader.mStop = false;
			downloader.setDownloadState(Downloader.STATUS_RUNNING);
			observer.onDownloadStart();
			final UpgradeReportInfo reportInfo = new UpgradeReportInfo();
			UpdaterInfo storedInfo = downloader.loadUpdateInfo();
			reportInfo.setFileSize(storedInfo.filesize);
			reportInfo.setVersionCode(storedInfo.version);

			int bufferSize = 1024 * 4;
			HttpURLConnection httpConn = null;
			InputStream bis = null;
			RandomAccessFile fos = null;
			byte[] buf = new byte[bufferSize];
			try {
				// The stored URL is percent-decoded as UTF-8 before it is opened.
				URL url = new URL(URLDecoder.decode(apkUrl, "UTF-8"));
				httpConn = (HttpURLConnection) url.openConnection();
				// A connect or read that stalls for more than 6 seconds throws a timeout, which is
				// an IOException and is handled below as a failed download.
				httpConn.setConnectTimeout(6 * 1000);
				httpConn.setReadTimeout(6 * 1000);
				httpConn.setRequestMethod("GET");
				// request only the part not yet downloaded
				httpConn.setRequestProperty("Range", "bytes=" + (startPos + compeleteSize) + "-" + endPos);

				// Mode "rwd" writes file content through to storage on each write. Seeking to the
				// resume offset appends new bytes after those already saved.
				fos = new RandomAccessFile(apkFile, "rwd");
				fos.seek(startPos + compeleteSize);

				bis = httpConn.getInputStream();
				// The count starts from the bytes already saved, so the stored size and the
				// percent stay absolute. For example, with 300000 of 1000000 bytes saved, the
				// first progress report is at least 30.
				long count = compeleteSize;
                int input = 0;
				// The stop flag is checked once per 4 KB read. A stop keeps the partial file and
				// stored size so the download can resume.
				while ((input = bis.read(buf)) != -1 && !downloader.mStop) {
					fos.write(buf, 0, input);
					count += input;
					downloader.updateCompleteSize(count);
					observer.onDownloadProgress((int) (count * 100 / endPos));
				}

				if (!downloader.mStop) {
					// The hash is checked only on a full, unstopped read. A mismatch is raised as
					// an IOException so that the handler below deletes the file and clears the
					// state.
					if (!md5Matches(storedInfo.md5)) {
						throw new IOException("Downloaded file does not match md5");
					}
					downloader.setDownloadState(Downloader.STATUS_SUCCESS);
					reportInfo.setDownloadResult(1);
					ReportUtil.doDownloadApkEndReport(AppContext2.getInstance(), reportInfo);
					observer.onDownloadFinish();
				} else {
					observer.onDownloadInterrupt();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				downloader.clearDownloadState();
				downloader.deleteApk();
				reportInfo.setDownloadResult(0);
				ReportUtil.doDownloadApkEndReport(AppContext2.getInstance(), reportInfo);
				observer.onDownloadException();
				downloader.reportDownloadException(storedInfo, e);
			} catch (IOException e) {
				e.printStackTrace();
				downloader.clearDownloadState();
				downloader.deleteApk();
				reportInfo.setDownloadResult(0);
				ReportUtil.doDownloadApkEndReport(AppContext2.getInstance(), reportInfo);
				observer.onDownloadException();
				downloader.reportDownloadException(storedInfo, e);
			} catch (Exception e) {
				e.printStackTrace();
				reportInfo.setDownloadResult(0);
				ReportUtil.doDownloadApkEndReport(AppContext2.getInstance(), reportInfo);
				observer.onDownloadException();
				downloader.reportDownloadException(storedInfo, e);
			} finally {
				try {
					if (bis != null) bis.close();
					if (fos != null) fos.close();
					if (httpConn != null) httpConn.disconnect();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * An empty or missing expected hash counts as a match. Otherwise the whole saved file is
	 * hashed and compared as hex, ignoring case and surrounding spaces.
	 */
	private boolean md5Matches(String expected) throws IOException {
		if (expected == null || expected.trim().length() == 0) {
			return true;
		}
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e.getMessage());
		}
		InputStream in = new FileInputStream(apkFile);
		try {
			byte[] data = new byte[8192];
			int n;
			while ((n = in.read(data)) != -1) {
				digest.update(data, 0, n);
			}
		} finally {
			in.close();
		}
		StringBuilder hex = new StringBuilder();
		for (byte x : digest.digest()) {
			// Each byte becomes two lowercase hex digits, so 0x0f gives "0f" and the full string
			// is 32 characters long.
			hex.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
		}
		return hex.toString().equalsIgnoreCase(expected.trim());
	}
}
