package com.bj.soft.hreader.app;

import com.bj.soft.hreader.db.UserStore;

/**
 * Signing out: forgets the stored user.
 */
public class AccountManager {

	public static void logout() {
		UserStore.clear();
	}
}
