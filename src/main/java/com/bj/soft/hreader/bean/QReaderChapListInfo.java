/*
 * An ordered chapter list with two lookups. getByChapterId scans for a matching id and returns
 * null when there is none. getChapterByListId goes by position and throws for an index outside 0
 * to size-1. The getter returns the field itself, so callers fill it directly.
 */
package com.bj.soft.hreader.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class QReaderChapListInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private ArrayList<QReaderChapInfo> mChapterinfos = new ArrayList<QReaderChapInfo>();

	public ArrayList<QReaderChapInfo> getChapterinfos() {
		return mChapterinfos;
	}

	public QReaderChapInfo getByChapterId(int chapId) {
		for (QReaderChapInfo info : mChapterinfos) {
			if (info.getChapId() == chapId) {
				return info;
			}
		}
		return null;
	}

	public QReaderChapInfo getChapterByListId(int index) {
		return mChapterinfos.get(index);
	}
}
