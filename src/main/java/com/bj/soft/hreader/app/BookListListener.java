package com.bj.soft.hreader.app;

import java.util.ArrayList;

/**
 * Receives the shelf books (QReaderBookInfo) that CheckUpParser.loadShelfBooks read, on the UI thread.
 */
public interface BookListListener {
	/**
	 * books is never null; it is empty when the book table could not be read or holds no books.
	 */
	void onBooksLoaded(ArrayList books);
}
