package com.bj.soft.hreader.bookstore;

import com.bj.soft.hreader.bean.QReaderBookInfo;

import org.json.JSONObject;

/**
 * Parses the book JSON of the store pages and the server: {"bookid","bookname","author","describe","coverurl",
 * "words","finshflag","chapidlast","startchapid"}.
 */
public final class QRBookStoreProtocol {

	/** The book a store page hands to add_booktoshelf; null when it names none. */
	public static QReaderBookInfo parserJson2WebBookInfo(String json) throws Exception {
		// Malformed JSON throws instead of returning null.
		return parserJson2BookInfo(new JSONObject(json));
	}

	/** The "Data" of a web_command; null when it names no book. */
	public static QReaderBookInfo parserJson2BookInfo(JSONObject data) {
		// A missing or empty bookid means no book.
		if (data == null || data.optString("bookid", "").length() == 0) {
			return null;
		}
		QReaderBookInfo info = new QReaderBookInfo();
		fill(info, data);
		info.mStartChapId = data.optInt("startchapid", 0);
		return info;
	}

	/** The server's book details laid over the book the page named; the page's start chapter stays. */
	public static QReaderBookInfo parserJson2GetBookInfo(QReaderBookInfo info, String data) {
		try {
			// Bad JSON throws before fill runs, so info comes back unchanged.
			fill(info, new JSONObject(data));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/** The download address inside a decrypted pay-check resource {"url":..}. */
	public static String parserChapDownloadURL(String res) {
		try {
			// "" when the key is missing or the text is not JSON.
			return new JSONObject(res).optString("url", "");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Each key missing from o keeps the value info already had, which is how the page's data
	 * survives a server overlay.
	 */
	private static void fill(QReaderBookInfo info, JSONObject o) {
		info.mBookId = o.optString("bookid", info.mBookId);
		info.mBookName = o.optString("bookname", info.mBookName);
		info.mAuthor = o.optString("author", info.mAuthor);
		info.mDescribe = o.optString("describe", info.mDescribe);
		info.mCoverUrl = o.optString("coverurl", info.mCoverUrl);
		info.mWords = o.optString("words", info.mWords);
		info.mFinishFlag = o.optInt("finshflag", info.mFinishFlag);
		info.mChapIdlast = o.optInt("chapidlast", info.mChapIdlast);
	}
}
