/*
 * Holds update metadata that fastjson fills from the server's JSON by public field name, with
 * checks on flag.
 */
package com.milavia.tv.utils.updater;

import android.text.TextUtils;

import java.io.Serializable;

public class UpdaterInfo implements Serializable {
	private static final long serialVersionUID = 4016409556083902125L;
	public String flag;
	public String version;
	public String name;
	public String filesize;
	public String url;
	public String md5;
	public String info ;
	
	/**
	 * True when flag is null, empty or "none"; getUpdaterInfo uses this to decide on its fallback
	 * query.
	 */
	public boolean isInvalid() {
		return TextUtils.isEmpty(flag) || "none".equals(flag);
	}

	/**
	 * Matches "force" exactly and case-sensitively, so "FORCE" is not treated as forced here.
	 */
	public boolean isForceUpdate() {
		return !TextUtils.isEmpty(flag) && "force".equals(flag);
	}
	@Override
	public String toString() {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("UpdateInfo [ ");
		sBuffer.append("flag=").append(flag);
		sBuffer.append(", version=").append(version);
		sBuffer.append(", name=").append(name);
		sBuffer.append(", filesize=").append(filesize);
		sBuffer.append(", url=").append(url);
		sBuffer.append(", md5=").append(md5);
		sBuffer.append(", info=").append(info);
		sBuffer.append("]");
		return sBuffer.toString();
	}
}
