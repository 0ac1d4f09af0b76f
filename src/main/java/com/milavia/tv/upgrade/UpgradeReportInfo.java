/*
 * Plain holder for one upgrade report: the helper in the same package writes the package-private
 * fields directly, and readers use the getters. Unset strings stay null and unset ints stay 0.
 */
package com.milavia.tv.upgrade;

/**
 * 升级相关上报的内容
 */
public class UpgradeReportInfo {
	String versionCode;
	String dialogType;
	String keyType;
	int isManual;
	String fileSize;
	int downloadResult;
	String fVersionCode;
	int upgradeType;
	int showSuccess;

	public String getVersionCode() {
		return versionCode;
	}

	public String getDialogType() {
		return dialogType;
	}

	public String getKeyType() {
		return keyType;
	}

	public int getIsManual() {
		return isManual;
	}

	public String getFileSize() {
		return fileSize;
	}

	public int getDownloadResult() {
		return downloadResult;
	}

	public String getFVersionCode() {
		return fVersionCode;
	}

	public int getUpgradeType() {
		return upgradeType;
	}

	public int getShowSuccess() {
		return showSuccess;
	}
}
