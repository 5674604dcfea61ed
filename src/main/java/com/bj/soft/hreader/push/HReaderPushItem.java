/*
 * Serializable push message that PushNotifier turns into a notification. The action and id fields
 * are decimal strings that PushNotifier parses as integers.
 */
package com.bj.soft.hreader.push;

import java.io.Serializable;

public class HReaderPushItem implements Serializable {
	public static final int ACTION_LINK_OUTSIDE = 1;
	public static final int ACTION_LINK_WITHIN = 2;

	public HReaderPushItem() {
		super();
	}

	/**
	 * Leaves mPushData null; set it separately when the action needs data.
	 */
	public HReaderPushItem(String pushID, String pushTitle, String pushContent, String pushAction) {
		this.mPushID = pushID;
		this.mPushTitle = pushTitle;
		this.mPushContent = pushContent;
		this.mPushAction = pushAction;
	}

	private static final long serialVersionUID = 6884880080924702285L;
	public String mPushID;
	public String mPushTitle;
	public String mPushContent;
	/**
	 * Stored as a string such as "2"; a value that is not a decimal integer makes PushNotifier
	 * drop the item.
	 */
	public String mPushAction; // ACTION_LINK_OUTSIDE / ACTION_LINK_WITHIN
	public String mPushData;
}
