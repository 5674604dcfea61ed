package com.bj.soft.hreader.download;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Keys of the downloads running now: a book id while its chapter list loads, bookId + "_downloadChap" for a
 * chapter download, bookId + "_downloadChap_advance" for a prefetch.
 */
public final class ActiveDownloads {
	/**
	 * Synchronized because the download threads and the UI thread use it together.
	 * downloadChapters removes its prefetch key even when it fails.
	 */
	public static final Set<String> activeKeys = Collections.synchronizedSet(new HashSet<String>());
}
