/*
 * A chapter entry whose id, name and VIP flag are set once in the constructor and only read
 * afterwards. It is Serializable because QReaderChapListInfo, which is Serializable too, holds
 * these in its list.
 */
package com.bj.soft.hreader.bean;

import java.io.Serializable;

public class QReaderChapInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int mChapId;
	private String mChapName;
	private int mIsVIP;

	public QReaderChapInfo(int chapId, String chapName, int isVIP) {
		mChapId = chapId;
		mChapName = chapName;
		mIsVIP = isVIP;
	}

	public int getChapId() {
		return mChapId;
	}

	public String getChapName() {
		return mChapName;
	}

	/** 1 for a VIP chapter, 0 for a free one. */
	public int getIsVIP() {
		return mIsVIP;
	}
}
