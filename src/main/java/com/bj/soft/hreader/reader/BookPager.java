/*
 * Lays out a UTF-8 text file, mapped read-only into memory, into screen pages and draws the
 * current page onto a Canvas. initPaints must run first, since it sets the paints, line width,
 * content height and line height that page layout measures with. openBookFile then maps the file,
 * optionally builds the page table and sets the byte window. draw lays out lines lazily from
 * bufEnd when none are cached, while nextPage and prevPage move the byte window [bufBegin, bufEnd)
 * and lay out the new page; page numbers come from pageOffsets.
 */
package com.bj.soft.hreader.reader;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.bj.soft.hreader.app.QReaderApplication;
import com.bj.soft.hreader.bean.QReaderChapListInfo;
import com.bj.soft.hreader.download.DownloadUtils;
import com.bj.soft.hreader.push.ResourceUtils;
import com.bj.soft.hreader.utils.ActivityAnimUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public final class BookPager {
	private Paint textPaint = null;
	private Paint pageNumPaint = null;
	private Paint chapterPaint = null;
	private int paddingH = 0;
	private int paddingV = 0;
	private int lineWidth = 0;
	private int contentHeight = 0;
	private int viewWidth = 0;
	private int viewHeight = 0;
	private int lineHeight = 0;
	private HReaderBookActivity activity = null;
	private File bookFile = null;
	private int bufferLength = 0;
	/**
	 * Read-only view of the whole file; the shown reads use absolute get(index) only, so its
	 * position is never moved.
	 */
	private MappedByteBuffer mappedBuffer = null;
	/**
	 * Byte offset of the first byte on the current page.
	 */
	private int bufBegin = 0;
	/**
	 * Byte offset just past the last byte laid out; the next page starts here, and reaching
	 * bufferLength marks the last page.
	 */
	private int bufEnd = 0;
	/**
	 * Rows of the current page, one string per drawn row; an empty list means the page still has
	 * to be laid out, and an empty string is a blank line.
	 */
	private ArrayList<String> lines = null;
	private boolean isLastPage = false;
	private boolean isFirstPage = false;
	private String chapterName = "";
	private int currentChapter = 0;
	private QReaderChapListInfo chapListInfo;
	private Rect textBounds = new Rect();
	/**
	 * Maps each page's starting byte offset to its 1-based page number, e.g. {0=1, 812=2, 1630=3}
	 * for three pages; empty until computePagePositions runs.
	 */
	private TreeMap<Integer, Integer> pageOffsets = new TreeMap<Integer, Integer>();

	public BookPager(HReaderBookActivity activity,
			int width, int height) {
		this.activity = activity;
		this.lines = new ArrayList<String>();
		this.viewWidth = width;
		this.viewHeight = height;
	}

	/**
	 * Snaps a byte offset to the first recorded page start at or after it, or to the last page
	 * start when it lies beyond all of them; with no pages recorded it returns the offset
	 * unchanged. With starts {0, 812, 1630}, both 900 and 2000 become 1630.
	 */
	private int alignToPageStart(int pos) {
		DownloadUtils.logD("jdoe", "getPageByBegin :" + pos);
		if (!pageOffsets.isEmpty()) {
			for (Integer pageStart : pageOffsets.keySet()) {
				if (pos <= pageStart) {
					pos = pageStart;
					break;
				}
			}
			Integer lastStart = pageOffsets.lastKey();
			// Only true when the loop found no start at or after pos, so it clamps to the last
			// page.
			if (pos > lastStart) {
				pos = lastStart;
			}
			DownloadUtils.logD("jdoe", "getPageByBegin result:" + pos);
			return pos;
		} else {
			return pos;
		}
	}

	/**
	 * Returns the bytes from start through the next newline byte (10) inclusive, or through the
	 * end of the file when none follows; at or past bufferLength it returns an empty array. For
	 * the bytes of "ab", a newline and "cd" with start 0, it returns 3 bytes.
	 */
	private byte[] readLineBytes(int start) {
		int pos = start;

		while (pos < bufferLength) {
			int i = pos + 1;
			if (mappedBuffer.get(pos) == 10) {
				pos = i;
				break;
			}
			pos = i;
		}
		int bytesLength = pos - start;
		byte[] bytes = new byte[bytesLength];
		int index = 0;
		for (; index < bytesLength; index++) {
			bytes[index] = mappedBuffer.get(start + index);
		}
		return bytes;
	}

	/**
	 * Fills one page starting at bufEnd and advances bufEnd past what fit. Whole lines are read,
	 * their line break stripped, and wrapped with breakText into rows of at most lineWidth pixels.
	 * When a line is cut off, its unplaced text plus line break is re-encoded and bufEnd moves
	 * back by that many bytes, so the next page starts with it. Example: a 100-character line
	 * wrapping 30 per row with room for two rows adds 60 characters and leaves 40.
	 */
	private ArrayList<String> layoutNextPage() {
		DownloadUtils.logD("bsmithTest", "pageDown----------");
		ArrayList<String> resultLines = new ArrayList<String>();
		String str = "";
		int lineTotalHeight = 0;
		DownloadUtils.logD("jdoe", "pageDown-mBufBegin:" + bufBegin);
		DownloadUtils.logD("jdoe", "pageDown-mBufEnd:" + bufEnd);
		// Stops once the height is used up or the file ends, so the last page may be short.
		while (lineTotalHeight < contentHeight && bufEnd < bufferLength) {
			byte[] lineBytes = readLineBytes(bufEnd);
			bufEnd += lineBytes.length;
			try {
				str = new String(lineBytes, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			String lineBreak = "";
			// CRLF is checked first so the carriage return is removed with the newline, and the
			// break is remembered for the byte rewind below.
			if (str.indexOf("\r\n") != -1) {
				lineBreak = "\r\n";
				str = str.replaceAll("\r\n", "");
			} else if (str.indexOf("\n") != -1) {
				lineBreak = "\n";
				str = str.replaceAll("\n", "");
			}
			// A blank line takes the empty-line height and is kept as an empty string, which draw
			// recognises; unlike text rows it is added without checking the remaining height.
			if (str.length() == 0) {
				lineTotalHeight += DownloadUtils.getEmptyLineHeight();
				resultLines.add(str);
			}

			while (str.length() > 0) {
				int numberOfChars = this.textPaint.breakText(str, true,
						this.lineWidth, null);
				lineTotalHeight += this.lineHeight;
				// Height is added before the check, so a row that would reach contentHeight is not
				// added and stays in str for the rewind.
				if (lineTotalHeight >= this.contentHeight) {
					break;
				}
				resultLines.add(str.substring(0, numberOfChars));
				str = str.substring(numberOfChars);
			}
			if (str.length() != 0) {
				try {
					// Moves bufEnd back to the first byte not shown, so nothing is skipped between
					// pages.
					bufEnd -= (str + lineBreak).getBytes("UTF-8").length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
		}
		return resultLines;
	}
    /**
     * 計算頁位置
     */
	private void computePagePositions() {
		DownloadUtils.logD("jdoe", "calctPagePosition----");
		int pos = 0;
		int begin = 0;
		int pageNum = 0;
		String str = "";
		pageOffsets.clear();

		while (begin < bufferLength) {
			pos = begin;
			int lineTotalHeight = 0;
			// Unlike layoutNextPage this loop does not stop at the end of the file; past it
			// readLineBytes returns no bytes, which count as a blank line until the page height is
			// used up.
			while (lineTotalHeight < contentHeight) {
				byte[] lineBytes = readLineBytes(pos);
				pos += lineBytes.length;
				try {
					str = new String(lineBytes, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				String lineBreak = "";
				if (str.indexOf("\r\n") != -1) {
					lineBreak = "\r\n";
					str = str.replaceAll("\r\n", "");
				} else if (str.indexOf("\n") != -1) {
					lineBreak = "\n";
					str = str.replaceAll("\n", "");
				}
				if (str.length() == 0) {
					lineTotalHeight += DownloadUtils.getEmptyLineHeight();
				}
				while (str.length() > 0) {
					int numberOfChars = textPaint.breakText(str, true,
							lineWidth, null);
					lineTotalHeight += lineHeight;
					if (lineTotalHeight >= contentHeight) {
						break;
					}
					str = str.substring(numberOfChars);
				}

				if (str.length() != 0) {
					try {
						pos -= (str + lineBreak).getBytes("UTF-8").length;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			// Numbering starts at 1, so the page beginning at byte 0 is page 1.
			pageNum++;
			pageOffsets.put(begin, pageNum);
			// pos already points before the rewound remainder, so the next page starts exactly
			// where this one ended.
			begin = pos;
		}

		DownloadUtils.logD("jdoe", "calctPagePosition map----:" + this.pageOffsets);
		DownloadUtils.logD("jdoe", "calctPagePosition totalPage:" + pageNum);
	}

	/**
	 * Builds the three paints and the layout sizes from the saved reader settings; both layout
	 * methods and draw depend on these values, so call it before opening a book with computePages
	 * or laying out a page.
	 */
	public final void initPaints() {
		int color = ReaderStyle.loadTopBottomColor(ReaderSettings
				.getTopAndBottomColorIndex());
		int smallTextSize = DownloadUtils.getSmallTextSize();
		int fontSize = ReaderSettings.getFontSize();
		// A saved font size of 0 means none was chosen; the default is used and saved back.
		if (fontSize == 0) {
			fontSize = DownloadUtils.getDefaultFontSize();
			ReaderSettings.setFontSize(fontSize);
		}
		int fontColor = 0;

		// In night mode the header and footer share the night text colour; otherwise the style is
		// initialised before its content colour is read.
		if (ReaderSettings.isReadNightMode()) {
			int resId = ResourceUtils.getResId(activity.getApplicationContext(),
					"color", "qreader_night_font_model");
			fontColor = activity.getResources().getColor(resId);
			color = fontColor;
		} else {
			ReaderStyle.initStyle();
			fontColor = ReaderStyle.loadContentColor(ReaderSettings
					.getTextColorIndex());
		}
		this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.textPaint.setColor(fontColor);
		this.textPaint.setTextSize(fontSize);
		this.textPaint.setTextAlign(Paint.Align.LEFT);
		this.pageNumPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.pageNumPaint.setColor(color);
		this.pageNumPaint.setTextSize(smallTextSize);
		this.pageNumPaint.setTextAlign(Paint.Align.LEFT);
		this.pageNumPaint.setFakeBoldText(false);
		this.chapterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.chapterPaint.setColor(color);
		this.chapterPaint.setTextSize(smallTextSize);
		this.chapterPaint.setFakeBoldText(false);
		this.chapterPaint.setTextAlign(Paint.Align.LEFT);
		this.paddingH = DownloadUtils.getPaddingH();
		int resId = ResourceUtils.getResId(QReaderApplication.instance, "dimen",
				"dimen_24sp");
		this.paddingV = (int) QReaderApplication.instance.getResources()
				.getDimension(resId);
		// Shifting left by one doubles the padding: a 720-pixel view with 30-pixel padding leaves
		// 660 pixels per row.
		this.lineWidth = (this.viewWidth - (this.paddingH << 1));
		this.contentHeight = (this.viewHeight - (this.paddingV << 1));
		// Row height is the font's ascent-to-descent span plus the configured spacing, measured
		// before the typeface below is set on textPaint.
		Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
		this.lineHeight = ((int) (fontMetrics.descent - fontMetrics.ascent) + DownloadUtils
				.getLineSpacing());
		Typeface typeface = ReaderStyle.loadTypeface(ReaderStyle
				.getFontStylePath(ReaderStyle.getFontStyle()));
		this.pageNumPaint.setTypeface(typeface);
		this.chapterPaint.setTypeface(typeface);
		this.textPaint.setTypeface(typeface);
	}

	/**
	 * Shown before the slash in the chapter indicator drawn at the bottom of the page.
	 */
	public final void setCurrentChapter(int chapter) {
		this.currentChapter = chapter;
	}

	/**
	 * 畫動畫幀
	 * 
	 * @param canvas
	 * @param isCurrent
	 *            true 當前 false 下一頁
	 */
	public final void draw(Canvas canvas, boolean isCurrent) {
		if (isCurrent) {
			DownloadUtils.logD("bsmithTest", "curCanvas draw---------------");
		} else {
			DownloadUtils.logD("bsmithTest", "NextCanvas draw---------------");
		}
		DownloadUtils.logD("bsmithTest", "drawsize-----------:" + this.lines.size());
		// Lays out lazily from bufEnd, so a freshly opened book is filled on its first draw.
		if (lines.size() == 0) {
			this.lines = layoutNextPage();
		}
		DownloadUtils.logD("bsmithTest", "mLines size-----------:" + this.lines.size());
		DownloadUtils.logD("bsmithTest", "mBufEnd-----------:" + this.bufEnd);
		DownloadUtils.logD("bsmithTest", "mBufLength-----------:" + this.bufferLength);
		// Recomputed on each draw because prevPage does not reset it.
		if (this.bufEnd >= this.bufferLength) {
			this.isLastPage = true;
		} else {
			this.isLastPage = false;
		}
		DownloadUtils.logD("bsmithTest", "mIsLastPage-----------:" + this.isLastPage);

		if (this.lines.size() > 0) {
			ActivityAnimUtil.drawHeader(canvas);
			// 2畫背景
			ReaderStyle.drawPageBackground(this.activity, canvas);
			// 3畫文字
			int displayLine = 0;
			// Each row advances the baseline before drawing, so the first text row sits one row
			// below the top baseline, where the chapter name is drawn.
			int displayTextCurrentHeight = DownloadUtils.getTopBaseline();
			Iterator<String> iterator = this.lines.iterator();
			while (iterator.hasNext()) {
				String strLine = iterator.next();
				DownloadUtils.logD("bsmithTest", "strLine:" + strLine);

				// Blank rows advance by the empty-line height, matching the height layout charged
				// for them.
				if ("".equals(strLine)) {
					displayTextCurrentHeight += DownloadUtils
							.getEmptyLineHeight();
					canvas.drawText(strLine, this.paddingH,
							displayTextCurrentHeight, this.textPaint);
				} else {
					displayTextCurrentHeight += this.lineHeight;
					canvas.drawText(strLine, this.paddingH,
							displayTextCurrentHeight, this.textPaint);
				}
				displayLine++;
			}
			// 4畫頭部導航
			canvas.drawText(this.chapterName, this.paddingH,
					DownloadUtils.getTopBaseline(), this.pageNumPaint);

			// 5当前页数
			DownloadUtils.logD("jdoe", "mBufBegin:" + this.bufBegin);
			DownloadUtils.logD("jdoe", "mBufend:" + this.bufEnd);
			// Total pages; 0 if computePagePositions has not run.
			int size = this.pageOffsets.size();
			int currentPage = 0;
			try {
				// get returns null for an offset that is not a recorded page start, and unboxing
				// it throws, which is caught and leaves 0.
				currentPage = this.pageOffsets.get(this.bufBegin);
			} catch (Exception e) {
			}
			// bufBegin may not be an exact recorded page start, for example after opening without
			// computePages. In that case it snaps to a page start to look up the number; with no
			// recorded page starts the number stays 0.
			if (currentPage == 0) {
				Integer alignedPage = this.pageOffsets.get(alignToPageStart(this.bufBegin));
				currentPage = alignedPage == null ? 0 : alignedPage;
				DownloadUtils.logD("jdoe", "currentPage:" + currentPage);
			}
			// Rendered as current/total, e.g. "3/12页".
			String strPg = currentPage + "/" + size + "页";

			int pageX = this.viewWidth
					- (int) QReaderApplication.instance.getResources()
							.getDimension(
							ResourceUtils.getResId(
									QReaderApplication.instance, "dimen",
									"dimen_54sp"));
			canvas.drawText(strPg, pageX,
					this.viewHeight - DownloadUtils.getSmallTextSize(),
					this.pageNumPaint);

			// 6畫底部时间
			String pageIntervalStr = ActivityAnimUtil.getTime();
			int pagePaddingH = DownloadUtils.getPaddingH();
			canvas.drawText(pageIntervalStr, pagePaddingH,
					this.viewHeight - DownloadUtils.getSmallTextSize(),
					this.chapterPaint);
			// The chapter indicator is centred: with a 720-pixel view and a 120-pixel text width
			// it starts at x = 300.
			if (chapListInfo != null) {
				List chapterInfos = chapListInfo.getChapterinfos();
				if (chapterInfos != null && !chapterInfos.isEmpty()) {
					// 7畫章節頁碼
					int totalChapterSize = chapterInfos.size();
					String chapterPageStr = currentChapter + "/" + totalChapterSize + "章节";
					chapterPaint.getTextBounds(chapterPageStr, 0,chapterPageStr.length(), textBounds);
					canvas.drawText(chapterPageStr,
							(viewWidth - textBounds.width()) / 2, viewHeight
									- DownloadUtils.getSmallTextSize(),
							chapterPaint);
				}
			}
		}
	}

	/**
	 * 上一页
	 */
	public final void prevPage() throws java.io.IOException {
		DownloadUtils.logD("bsmithTest", "prePage----------");
		// Only offset 0 counts as the first page; there the cached lines stay and only the flag is
		// set.
		if (bufBegin > 0) {
			this.isFirstPage = false;
			this.lines.clear();
			DownloadUtils.logD("bsmithTest", "pageUp----------");
			// The previous page starts at the page start recorded before bufBegin, so paging back
			// shows the same pages, with the same numbers, as paging forward.
			Integer prevStart = pageOffsets.lowerKey(bufBegin);
			// With no start recorded before bufBegin, such as when pages were never computed, it
			// falls back to byte 0.
			this.bufBegin = prevStart == null ? 0 : prevStart;
			// Layout runs forward from the new start, refilling lines and bufEnd.
			this.bufEnd = this.bufBegin;
			this.lines = layoutNextPage();
		} else {
			this.bufBegin = 0;
			this.isFirstPage = true;
		}

	}

	/**
	 * 下一页
	 */
	public final void nextPage() throws java.io.IOException {

		// At the end of the file the current lines are kept and only the flag is set.
		if (bufEnd >= bufferLength) {
			isLastPage = true;
		} else {
			isLastPage = false;
			lines.clear();
			// The next page begins at the first byte not shown on this one.
			bufBegin = bufEnd;
			lines = layoutNextPage();
		}

	}

	public final int getBufBegin() {
		return this.bufBegin;
	}

	/**
	 * Maps the file at path and sets the page window to offset; returns false, leaving the
	 * previous state, when the file does not exist. With computePages the whole page table is
	 * built and offset is snapped to a page start, otherwise offset is used as given and
	 * pageOffsets keeps whatever it held.
	 */
	public final boolean openBookFile(String path, int offset,
			boolean computePages) {
		DownloadUtils.logD("jdoe", "openBookFile");
		this.bookFile = new File(path);
		boolean isFileAvaliable = true;
		if (!bookFile.exists()) {
			isFileAvaliable = false;
			DownloadUtils.logD("bsmithTest", "章节文件不存在：" + path);
		} else {
			long length = bookFile.length();
			bufferLength = (int) length;
			DownloadUtils.logD("jdoe", "openBookFile-mBufLength:" + bufferLength);
			try {
				RandomAccessFile raf = new RandomAccessFile(bookFile, "r");
				FileChannel fc = raf.getChannel();
				mappedBuffer = fc.map(FileChannel.MapMode.READ_ONLY, 0, length);
				// The mapping stays valid once the file and its channel are closed.
				raf.close();
			} catch (Exception e) {
				// If mapping fails the error is only printed; mappedBuffer keeps its previous
				// value and the method still returns true.
				e.printStackTrace();
			}

			if (computePages) {
				computePagePositions();
				this.bufBegin = alignToPageStart(offset);
				this.bufEnd = this.bufBegin;
			} else {
				this.bufBegin = offset;
				this.bufEnd = offset;
			}
			// Clearing lines makes the next draw lay out from the new bufEnd.
			this.lines.clear();
		}
		return isFileAvaliable;
	}

	public final void setChapListInfo(QReaderChapListInfo info) {
		this.chapListInfo = info;
	}

	public final void setChapterName(String name) {
		this.chapterName = name;
	}

	public final boolean isFirstPage() {
		return this.isFirstPage;
	}

	public final boolean isLastPage() {
		return this.isLastPage;
	}

	/**
	 * Byte offset where the last page begins, or 0 when no pages were computed.
	 */
	public final int getLastPageOffset() {
		int pageStart = 0;
		if (!pageOffsets.isEmpty()) {
			pageStart = pageOffsets.lastKey();
		}
		return pageStart;
	}

}
