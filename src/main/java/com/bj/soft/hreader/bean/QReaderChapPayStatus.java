package com.bj.soft.hreader.bean;

public class QReaderChapPayStatus {
	/**
	 * 0 lets the chapter be fetched; -1 when the answer had no status.
	 */
	public int mStatus;
	/** Encrypted JSON holding the chapter's download URL. */
	public String mRes;
	public String msg;
}
