/*
 * Points DBHelper at "<name>.db" under its directory, then either creates the file and its tables
 * when the file is missing or runs the table upgrade when it exists, in both cases only while
 * external storage reports mounted.
 */
package com.db.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import com.cysarix.main.BipApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DBUtils {


	public static void dataBaseInit(Context ctx,String dbName,String oldVersion,boolean isFromApplication){
		String path=DBHelper.DATABASE_PATH_HEAD+dbName+".db";
		DBHelper.setDBInit(dbName+".db",path);
		File f = new File(path);
		if (!f.exists()) {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File f1 = new File(DBHelper.DATABASE_DIR);
				f1.mkdirs();
				SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
				DBHelper orm = new DBHelper(ctx);
				orm.onCreate(db);
				db.close();
			}
		} else {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
				DBHelper orm = new DBHelper(ctx);
				// An empty stored version counts as 0, so with DATABASE_VERSION 2 every table is
				// dropped and rebuilt; a non-numeric value makes parseInt throw. The new version
				// is cached only when isFromApplication is false.
				orm.onUpgrade(db, Integer.parseInt(TextUtils.isEmpty(oldVersion)?"0":oldVersion),DBHelper.DATABASE_VERSION);
				db.close();
				if(!isFromApplication){
					Map<String, String> tempMap=new HashMap<String, String>();
					tempMap.put("dbVersion",DBHelper.DATABASE_VERSION+"");
					BipApplication.getInstance().putCacheData(tempMap);
				}
			}
		}
	}

	 
}
