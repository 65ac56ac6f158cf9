/*
 * Opens a SQLite database named crazy.db at version 1 and creates a teacher table with text
 * columns and numeric columns. The constructor opens the writable database right away, so building
 * the helper also creates the file and, on first use, runs onCreate.
 */
package com.brabeno.jallatix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {

    //定义成员变量
    private SQLiteDatabase mDatabase;
    /**
     * Raising this number makes the platform call onUpgrade, which leaves the teacher table as it
     * is.
     */
    private static final int DATA_VERSION = 1;

    public MySQLiteOpenHelper(Context context, String name,
                         SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        // On first open this call runs onCreate, which stores the same handle in mDatabase before
        // it is assigned here again.
        mDatabase = getWritableDatabase();
    }

    //第二个参数表示数据库的名字
    public MySQLiteOpenHelper(Context context) {
        // The database name is fixed, no cursor factory is used, and the version is DATA_VERSION.
        this(context, "crazy.db", null, DATA_VERSION);
    }

    //创建数据库，即创建teacher表
    @Override
    public void onCreate(SQLiteDatabase db) {

        mDatabase = db;
        //拼接sql语句
        String basicSql = "create table teacher (" +
                            "_id integer primary key autoincrement, " +
                            "url text, "+
                            "name text, " +
                            "course text, " +
                            "teachAge numeric, " +
                            "price numeric, " +
                            "commentNum numeric, " +
                            "score numeric, " +
                            "stuNum numeric" +
                            ")";

        // There is no "if not exists" clause, so this statement relies on onCreate running only
        // for a new database file.
        mDatabase.execSQL(basicSql);
        Log.e("MySQLiteOpenHelper", "创建数据库成功");
    }

    //更改数据库的版本
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
