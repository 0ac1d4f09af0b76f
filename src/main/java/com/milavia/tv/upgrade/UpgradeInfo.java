/*
 * Holds one upgrade record as public string fields and classifies it by its flag value.
 */
package com.milavia.tv.upgrade;

import android.text.TextUtils;

import java.io.Serializable;

public class UpgradeInfo implements Serializable {
	private static final long serialVersionUID = 4016409556083902125L;
	public String flag;
	public String version;
	public String name;
	public String filesize;
	public String url;
	public String md5;
	public String info;
	public String channelPackage;
	
	public UpgradeInfo() {
	}
	
	public boolean isNone() {
		if ("none".equals(flag)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Empty or "none"; UpgradeHelper's change checks return false for such an old record.
	 */
	public boolean isInvalid() {
		if (TextUtils.isEmpty(flag) || "none".equals(flag)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Matches "force" exactly and with case, so "Force" is not a forced upgrade.
	 */
	public boolean isForceUpgrade() {
		if (TextUtils.isEmpty(flag)) {
			return false;
		} else if ("force".equals(flag)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return "UpgradeInfo [ flag=" + flag + ", version=" + version + ", name=" + name + ", filesize="
				+ filesize + ", url=" + url + ", md5=" + md5 + ", info=" + info + ", channelPackage="
				+ channelPackage + "]";
	}
}
