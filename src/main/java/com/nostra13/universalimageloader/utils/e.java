package com.nostra13.universalimageloader.utils;

/**
 * The chapter table: each book's chapter list as the server gave it.
 */
public final class e {
	public static String b() {
		return "create table if not exists chapter (_id integer primary key autoincrement, bookid text,"
				+ " chapid integer, chapname text, isvip integer);";
	}
}
