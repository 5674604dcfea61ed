package com.bj.soft.hreader.db;

/**
 * The chapter table: each book's chapter list as the server gave it.
 */
public final class ChapterTable {
	/**
	 * Rows are keyed only by _id; saveChapterList deletes a book's rows before inserting its new
	 * list, so each list is stored once.
	 */
	public static String getCreateTableSql() {
		return "create table if not exists chapter (_id integer primary key autoincrement, bookid text,"
				+ " chapid integer, chapname text, isvip integer);";
	}
}
