/*
 * Pairs a column name with its SQL type text for table creation.
 */
package com.bj.soft.hreader.db;

public final class ColumnDef {
    public String name = "";

    public String type = "";

    public ColumnDef(String name, String type) {
        this.name = name;
        this.type = type;
    }
}
