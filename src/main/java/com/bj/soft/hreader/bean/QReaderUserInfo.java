package com.bj.soft.hreader.bean;

/**
 * The signed-in user, as the server's login answer gives it.
 */
public class QReaderUserInfo {
	public String mUserId;
	public String mToken;
	public String mNickName;
}
