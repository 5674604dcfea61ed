package com.bj.soft.hreader.bean;

import java.io.Serializable;

/**
 * A book as the server describes it and as the book table stores it.
 */
public class QReaderBookInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String mBookId;
	public String mBookName;
	public String mAuthor;
	public String mDescribe;
	public String mCoverUrl;
	public String mWords;
	public int mFinishFlag;
	/**
	 * Set to 1 by CheckUpParser.checkBookUpdate when the server has a later chapter.
	 */
	public int mHasUpdate;
	/**
	 * insertBook stores these times as strings; findBookOnShelf reads them back with getLong.
	 */
	public long mAddTime;
	public long mLastOpenTime;
	/** The chapter the store page asks to open; 0 or 1 means the last-read place or chapter 1. */
	public int mStartChapId;
	/**
	 * The latest chapter id known; the update check raises it.
	 */
	public int mChapIdlast;

	@Override
	public String toString() {
		return "QReaderBookInfo[" + mBookId + "," + mBookName + ",last=" + mChapIdlast + "]";
	}
}
