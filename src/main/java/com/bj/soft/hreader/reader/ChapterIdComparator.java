/*
 * Orders chapters by id, ascending or descending according to the chapter list's sortDesc.
 */
package com.bj.soft.hreader.reader;

import com.bj.soft.hreader.bean.QReaderChapInfo;

import java.util.Comparator;

/**
 * 按章节 id 排序，方向跟随目录页的 sortDesc
 */
final class ChapterIdComparator implements Comparator<QReaderChapInfo> {
	private final HReaderChapListActivity activity;

	ChapterIdComparator(HReaderChapListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final int compare(QReaderChapInfo a, QReaderChapInfo b) {
		int order = a.getChapId() < b.getChapId() ? -1 : (a.getChapId() == b.getChapId() ? 0 : 1);
		// sortDesc is read at each comparison, so it must be set before sorting; for ids 3 and 7
		// the order is -1, negated to 1, which puts 7 first.
		return activity.sortDesc ? -order : order;
	}
}
