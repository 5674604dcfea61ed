/*
 * Plain holder of a book id, chapter id, chapter name and offset.
 */
package com.bj.soft.hreader.bean;

public class QReaderBookLastRead {
	public String mBookId;
	public int mChapId;
	public String mChapName;
	public int mLastOffSet;
}
