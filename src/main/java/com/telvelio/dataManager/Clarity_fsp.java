/*
 * Serializable value holder for one clarity entry: its language entries, byterate, file size and
 * time length, with plain accessors.
 */
package com.telvelio.dataManager;

import java.io.Serializable;
import java.util.Arrays;

public class Clarity_fsp implements Serializable {
	
	
	
	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable after compatible
	 * changes; changing it makes them fail to deserialize.
	 */
	private static final long serialVersionUID = -426962823892344749L;

	private String clarity;

	private Lang_fsp[] lang_fsps;

	private long byterate;

	private long filesize;

	private long time_length;

	public String getClarity() {
		return clarity;
	}

	public void setClarity(String clarity) {
		this.clarity = clarity;
	}

	/**
	 * The array reference passes through unchanged in both directions, so the caller and this
	 * object share and can both mutate the same array.
	 */
	public Lang_fsp[] getLang_fsps() {
		return lang_fsps;
	}

	public void setLang_fsps(Lang_fsp[] lang_fsps) {
		this.lang_fsps = lang_fsps;
	}

	public long getByterate() {
		return byterate;
	}

	public void setByterate(long byterate) {
		this.byterate = byterate;
	}

	public long getFilesize() {
		return filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public long getTime_length() {
		return time_length;
	}

	public void setTime_length(long time_length) {
		this.time_length = time_length;
	}

	@Override
	public String toString() {
		// Arrays.toString prints each element, or "null" when lang_fsps is null.
		return "Clarity_fsp [clarity=" + clarity + ", lang_fsps="
				+ Arrays.toString(lang_fsps) + ", byterate=" + byterate
				+ ", filesize=" + filesize + ", time_length=" + time_length
				+ "]";
	}
	
}
