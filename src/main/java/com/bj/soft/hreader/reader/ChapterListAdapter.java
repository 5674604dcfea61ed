/*
 * Binds the chapter list's rows. Each row shows the chapter name, highlighted when it is the
 * chapter being read, and a state label that prefers "downloaded" over "VIP". setData swaps the
 * list and redraws.
 */
package com.bj.soft.hreader.reader;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bj.soft.hreader.bean.QReaderChapInfo;
import com.bj.soft.hreader.push.ResourceUtils;

import java.io.File;
import java.util.List;

/**
 * 章节目录列表：章节名，VIP / 已下载标记，当前章节高亮
 */
final class ChapterListAdapter extends BaseAdapter {
	private final HReaderChapListActivity activity;
	private final String bookId;
	private List chapters;

	ChapterListAdapter(HReaderChapListActivity activity, String bookId, List chapters) {
		this.activity = activity;
		this.bookId = bookId;
		this.chapters = chapters;
	}

	/**
	 * Replaces the list reference, not its contents, and asks the ListView to rebind all rows.
	 */
	final void setData(List chapters) {
		this.chapters = chapters;
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return chapters.size();
	}

	@Override
	public final Object getItem(int position) {
		return chapters.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is given; a recycled row is rebound in full below, so
		// every field must be set on each call.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					ResourceUtils.getResId(activity.getApplicationContext(), "layout", "hreader_chapter_list_item"), parent,
					false);
		}
		QReaderChapInfo info = (QReaderChapInfo) chapters.get(position);
		TextView nameView = (TextView) convertView.findViewById(ResourceUtils.getResId(activity.getApplicationContext(),
				"id", "tv_chapter_name"));
		TextView stateView = (TextView) convertView.findViewById(ResourceUtils.getResId(
				activity.getApplicationContext(), "id", "tv_chapter_state"));
		nameView.setText(info.getChapName());
		// Compared against activity.chapId at bind time, so the highlight moves only when rows are
		// rebound.
		nameView.setTextColor(info.getChapId() == activity.chapId ? Color.parseColor("#E8554E") : Color.parseColor("#333333"));
		// A file on disk wins over the VIP flag; a chapter that is neither downloaded nor VIP gets
		// an empty label, which clears any text left from a recycled row.
		if (new File(ChapterPayResultHandler.chapterFilePath(bookId, String.valueOf(info.getChapId()))).exists()) {
			stateView.setText("已下载");
		} else {
			stateView.setText(info.getIsVIP() != 0 ? "VIP" : "");
		}
		return convertView;
	}
}
