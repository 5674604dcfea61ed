/*
 * Creates and opens the app's SQLite database file "hreader_db" at schema version 1. On first
 * creation it builds the book table from a list of column definitions, then runs create statements
 * supplied by four other classes. Opening, closing and upgrading only log a message besides the
 * default behaviour. Callers get handles through the inherited getWritableDatabase or
 * getReadableDatabase, which trigger onCreate on a new file and onOpen each time.
 */
package com.bj.soft.hreader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bj.soft.hreader.download.DownloadUtils;
import com.bj.soft.hreader.push.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

final class DbHelper extends SQLiteOpenHelper {

    public DbHelper(Context context) {
        // Fixes the file name used by every instance, so all managers share one database file.
        this(context, "hreader_db", 1);
    }

    private DbHelper(Context context, String name, int version) {
        this(context, name, null, 1);
    }

    private DbHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        // A null factory makes SQLite use its default cursor factory.
        super(context, name, null, version);
    }

    @Override
    public final synchronized void close() {
        DownloadUtils.logDebug("dbTest", "close Database.");
        super.close();
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        DownloadUtils.logDebug("dbTest", "Create Database.");

        // Order in this list becomes column order in the book table, with _id as the
        // autoincrementing row key.
        List<ColumnDef> array = new ArrayList<ColumnDef>();
        array.add(new ColumnDef("_id", "integer primary key autoincrement"));
        array.add(new ColumnDef("bookid", "text"));
        array.add(new ColumnDef("bookname", "text"));
        array.add(new ColumnDef("author", "text"));
        array.add(new ColumnDef("describe", "text"));
        array.add(new ColumnDef("bookpublish", "text"));
        array.add(new ColumnDef("booktype", "integer"));
        array.add(new ColumnDef("booktype2", "text"));
        array.add(new ColumnDef("booktype3", "integer"));
        array.add(new ColumnDef("filetype", "integer"));
        array.add(new ColumnDef("bookpath", "text"));
        array.add(new ColumnDef("coverpath", "text"));
        array.add(new ColumnDef("coverurl", "text"));
        array.add(new ColumnDef("chapurl", "text"));
        array.add(new ColumnDef("hasupdate", "integer"));
        array.add(new ColumnDef("finshflag", "integer"));
        array.add(new ColumnDef("lastopentime", "text"));
        array.add(new ColumnDef("addtime", "text"));
        array.add(new ColumnDef("words", "text"));
        array.add(new ColumnDef("chapidlast", "integer"));
        array.add(new ColumnDef("exr1", "text"));
        array.add(new ColumnDef("exr2", "text"));
        array.add(new ColumnDef("exr3", "text"));
        array.add(new ColumnDef("exr4", "text"));
        array.add(new ColumnDef("exr5", "text"));
        array.add(new ColumnDef("exr6", "text"));

        StringBuilder sql = new StringBuilder();
        // "if not exists" stops the statement from failing when a book table is already present.
        sql.append("create table if not exists ");
        sql.append("book");
        sql.append(" (");

        int arraySize = array.size();
        for (int i = 0; i < arraySize; i++) {
            ColumnDef item = array.get(i);
            if (item != null) {
                sql.append(item.name);
                sql.append(" ");
                sql.append(item.type);
                // A comma follows each column except the one at the last index, giving "bookid
                // text,bookname text" in the middle and "exr6 text" right before the closing ");".
                if (i != arraySize - 1) {
                    sql.append(",");
                }
            }
        }
        sql.append(");");

        db.execSQL(sql.toString());

        // The remaining tables come from statements built elsewhere and run in this same
        // first-create call, so they exist before the first onOpen.
        db.execSQL(ResourceUtils.getCreateTableSql());
        db.execSQL(UserStore.getCreateTableSql());
        db.execSQL(ChapterTable.getCreateTableSql());
        db.execSQL(DownloadUtils.getCreateTableSql());
    }

    @Override
    public final void onOpen(SQLiteDatabase db) {
        DownloadUtils.logDebug("dbTest", "open Database.");

        super.onOpen(db);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion,
            int newVersion) {
        // Only logs, so raising the version number alters no table.
        DownloadUtils.logDebug("dbTest", "update Database.");
    }
}
