// Stand-in for the Aria ORM's database opener (shaded as downloads.aria.orm):
// open(Context) opens the SQLite database that DbEntity keeps its rows in.
package com.melsaro.sdk.downloads.aria.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DbHelper {

    private static final String DB_NAME = "mery_aria.db";

    static SQLiteDatabase db;

    /**
     * 打开（不存在则创建）该 Context 的数据库
     */
    public static synchronized void open(Context context) {
        String path = context.getDatabasePath(DB_NAME).getPath();
        if (db == null || !db.isOpen() || !path.equals(db.getPath())) {
            if (db != null) {
                db.close();
            }
            db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
    }
}
