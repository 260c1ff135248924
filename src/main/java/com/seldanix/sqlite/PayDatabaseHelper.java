package com.seldanix.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens one database holding one table whose create SQL and name the caller supplies.
 */
public class PayDatabaseHelper extends SQLiteOpenHelper
{
    private String mCreateTableSql;
    private String mTableName;

    public PayDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
            String createTableSql, String tableName)
    {
        super(context, name, factory, version);
        mCreateTableSql = createTableSql;
        mTableName = tableName;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(mCreateTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Any version change drops the table and recreates it empty, so stored pay rows are lost
        // on upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + mTableName);
        onCreate(db);
    }
}
