/*
 * Serializable holder for two URL strings and a long history position, with plain accessors that
 * check nothing; the fixed serialVersionUID keeps stored instances readable while the fields stay
 * compatible.
 */
package com.obrilor.player.play.domain;

import java.io.Serializable;

public class PlayerData implements Serializable {
	
	private static final long serialVersionUID = -2666862552151306931L;

	private String mSohuUrl;
	
	private long mHistoryPosition;
	
	private String mPlayUrl;
	
	public String getmSohuUrl() {
		return mSohuUrl;
	}

	public void setmSohuUrl(String mSohuUrl) {
		this.mSohuUrl = mSohuUrl;
	}

	public long getmHistoryPosition() {
		return mHistoryPosition;
	}

	public void setmHistoryPosition(long mHistoryPosition) {
		this.mHistoryPosition = mHistoryPosition;
	}

	public String getmPlayUrl() {
		return mPlayUrl;
	}

	public void setmPlayUrl(String mPlayUrl) {
		this.mPlayUrl = mPlayUrl;
	}
}
