package com.bj.soft.hreader.download;

import com.bj.soft.hreader.bean.QReaderChapPayStatus;

/**
 * Gets the server's pay check of a chapter; null when the server could not be asked.
 */
public interface PayStatusCallback {
	/**
	 * payStatus may be null, so check it before reading any field.
	 */
	void result(QReaderChapPayStatus payStatus);
}
