/*
 * Each method fills a fresh UpgradeReportInfo with only the fields its event uses and passes it,
 * with the AppContext2 instance, to the matching ReportUtil call. Fields a method leaves alone
 * keep null or 0.
 */
package com.milavia.tv.upgrade;

import com.milavia.tv.utils.report.ReportUtil;

import unnamed.AppContext2;

/**
 * 升级的统计上报
 */
public class UpgradeReportHelper {
	/**
	 * Values for the dialogType field.
	 */
	public static final String UPGRADE_DIALOG_TYPE_ABOUT = "about";
	public static final String UPGRADE_DIALOG_TYPE_INFO = "info";
	public static final String UPGRADE_DIALOG_TYPE_PROGRESS = "progress";

	/**
	 * Values for the keyType field.
	 */
	public static final String UPGRADE_DIALOG_KEY_TYPE_CHECK_MANUAL = "check_manual";
	public static final String UPGRADE_DIALOG_KEY_TYPE_START_NOW = "start_now";
	public static final String UPGRADE_DIALOG_KEY_TYPE_START_NEXT = "start_next";
	public static final String UPGRADE_DIALOG_KEY_TYPE_IGNORE = "ignore";
	public static final String UPGRADE_DIALOG_KEY_TYPE_BACK = "back";

	public static void doGetUpgradeInfoReport(String version) {
		UpgradeReportInfo info = new UpgradeReportInfo();
		info.versionCode = version;
		ReportUtil.doGetUpgradeInfoReport(AppContext2.getInstance(), info);
	}

	public static void doUpgradeDialogKeyReport(String version, String dialogType, String keyType, boolean manual, String fileSize) {
		UpgradeReportInfo info = new UpgradeReportInfo();
		info.versionCode = version;
		info.dialogType = dialogType;
		info.keyType = keyType;
		// Booleans become 1 or 0 here and in the download and install reports.
		info.isManual = manual ? 1 : 0;
		info.fileSize = fileSize;
		ReportUtil.doUpgradeDialogKeyReport(AppContext2.getInstance(), info);
	}

	public static void doUpgradeDownloadApkReport(String version, String fileSize, boolean success) {
		UpgradeReportInfo info = new UpgradeReportInfo();
		info.versionCode = version;
		info.fileSize = fileSize;
		info.downloadResult = success ? 1 : 0;
		ReportUtil.doUpgradeDownloadApkReport(AppContext2.getInstance(), info);
	}

	public static void doUpgradeInstallActiveReport(String version, String fileSize, String fromVersion, boolean force) {
		UpgradeReportInfo info = new UpgradeReportInfo();
		info.versionCode = version;
		info.fileSize = fileSize;
		info.fVersionCode = fromVersion;
		// upgradeType is 1 for a forced upgrade and 0 otherwise.
		info.upgradeType = force ? 1 : 0;
		ReportUtil.doUpgradeInstallActiveReport(AppContext2.getInstance(), info);
	}

	public static void doShowSystemDialogReport(String version, boolean success) {
		UpgradeReportInfo info = new UpgradeReportInfo();
		info.versionCode = version;
		// Unlike the other flags, failure is -1, so 0 stays distinct as the unset default.
		info.showSuccess = success ? 1 : -1;
		ReportUtil.doShowSystemDialogReport(AppContext2.getInstance(), info);
	}
}
