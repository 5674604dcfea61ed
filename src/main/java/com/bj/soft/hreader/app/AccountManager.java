package com.bj.soft.hreader.app;

import com.nostra13.universalimageloader.core.a;

/**
 * Signing out: forgets the stored user.
 */
public class AccountManager {

	public static void logout() {
		a.clear();
	}
}
