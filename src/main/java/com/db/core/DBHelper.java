/*
 * Opens the app's SQLite database through OrmLite, builds its tables from DBConfig, and hands out
 * one cached DAO per entity. setDBInit must run before a DBHelper is built, since the constructor
 * takes the stored name and both database getters open the stored full path directly. close
 * releases the helper and clears the cached DAOs, so the next getter builds fresh ones.
 */
package com.db.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.cysarix.databeans.BabyInfoBean;
import com.cysarix.databeans.BabyListBean;
import com.cysarix.databeans.ChatMessageBean;
import com.cysarix.databeans.FamilyMbBean;
import com.cysarix.databeans.LocationBean;
import com.cysarix.databeans.MessageDataBean;
import com.cysarix.databeans.UserConfigBean;
import com.cysarix.main.BipApplication;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.logcat.logger.LogUtil;

import java.sql.SQLException;

public class DBHelper extends OrmLiteSqliteOpenHelper {

	
	  public static final int DATABASE_VERSION = 2; 
      /**
       * Computed once when the class loads, so the application instance must already exist by
       * then; the directory lies under the app's internal files directory.
       */
      public static final String DATABASE_DIR= BipApplication.getInstance().getFilesDir() + "/cysarix_new/DB1";
      public static final String DATABASE_PATH_HEAD=DATABASE_DIR+"/";
      private static String DATABASE_NAME = "";
      private static String DATABASE_PATH = "";


    /**
     * Static state shared by every instance; calling it again changes which database later helpers
     * and later database getters open.
     */
    public static void setDBInit(String dbName,String path){
		  DATABASE_NAME=dbName;
		  DATABASE_PATH=path;
	  }

	  private String TAG=DBHelper.class.getSimpleName();
	  public DBHelper(Context context) {
		// An empty name is only logged, not rejected.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		if(TextUtils.isEmpty(DATABASE_NAME)){
			  Log.e(TAG, "DATABASE_NAME   is  empty  !!!!!!!!!");
		}
		Log.e(TAG, "public DBHelper(Context context) {   Called  ... ");
	}

	/**
	 * 创建表
	 */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
		// Tables are created in DBConfig order; the first SQLException ends the loop and is
		// rethrown unchecked, and any tables already made stay in place.
		try {
			Log.i(TAG, "onCreate");
			for (int i = 0, len = DBConfig.tabeClasses.length; i < len; i++) {
				TableUtils.createTable(connectionSource, DBConfig.tabeClasses[i]);
			}
		} catch (SQLException e) {
			Log.e(TAG, "Can't create database", e);
			throw new RuntimeException(e);
		}

	}

	/**
	 * Upgrading drops every listed table, ignoring errors for ones that are missing, then
	 * recreates them, so all stored rows are lost; an equal or lower new version leaves the schema
	 * untouched.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase,ConnectionSource connectionSource, int oldVersion, int newVersion) {
	    Log.e(TAG, "\n\n\n oldVersion:"+oldVersion+"   newVersion"+newVersion);
		try {
			if(newVersion>oldVersion){
				Log.i(TAG, "升级数据库 onUpgrade");
				  for (int i = 0, len = DBConfig.tabeClasses.length; i < len; i++) {
					  TableUtils.dropTable(connectionSource, DBConfig.tabeClasses[i], true);
				  }
		        onCreate(sqLiteDatabase, connectionSource);
			}
		} catch (SQLException e) {
			Log.e(DBHelper.class.getName(), "Can't drop databases", e);
			throw new RuntimeException(e);
		}

	}



	/**
	 * Opens the file at DATABASE_PATH in read-write mode on every call, bypassing
	 * SQLiteOpenHelper's name-based open and version handling; an empty path is only logged before
	 * the open is tried.
	 */
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		 LogUtil.e(TAG, "获取 Writable 数据库  ");
		 if(TextUtils.isEmpty(DATABASE_PATH)){
			 Log.e(TAG, "DATABASE_NAME   is  empty  !!!!!!!!!");
		 }
	     return SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * Same as the writable variant but opened read-only, so writes through the returned handle
	 * fail.
	 */
	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		LogUtil.e(TAG, "获取 Readable 数据库");
		if(TextUtils.isEmpty(DATABASE_PATH)){
			Log.e(TAG, "DATABASE_NAME   is  empty  !!!!!!!!!");
		}
		return SQLiteDatabase.openDatabase(DATABASE_PATH, null, SQLiteDatabase.OPEN_READONLY);
	}

	/**
	 * DAO cache, filled lazily by the matching getters and cleared in close.
	 */
	private RuntimeExceptionDao<BabyListBean, Long> babyListDao;
	private RuntimeExceptionDao<UserConfigBean, Long> userConfigDao;
	private RuntimeExceptionDao<BabyInfoBean, Long> babyInfoDao;
	private RuntimeExceptionDao<FamilyMbBean, Long> familyMbDao;
	private RuntimeExceptionDao<ChatMessageBean, Long> messageForBabyDao;
	private RuntimeExceptionDao<MessageDataBean, Long> messageDataDao;
	private RuntimeExceptionDao<LocationBean, Long> locationDao;

	/**
	 * Each getter builds its DAO on first use and returns that same instance until close; these
	 * DAOs wrap SQLExceptions in runtime exceptions, so callers need no checked handling.
	 */
	public RuntimeExceptionDao<BabyListBean, Long> getBabyListDao() {
		if (babyListDao == null) {
			babyListDao = getRuntimeExceptionDao(BabyListBean.class);
		}
		return babyListDao;
	}
	
	public RuntimeExceptionDao<UserConfigBean, Long> getUserConfigDao() {
		if (userConfigDao == null) {
			userConfigDao = getRuntimeExceptionDao(UserConfigBean.class);
		}
		return userConfigDao;
	}
	
	public RuntimeExceptionDao<BabyInfoBean, Long> getBabyInfoDao() {
		if (babyInfoDao == null) {
			babyInfoDao = getRuntimeExceptionDao(BabyInfoBean.class);
		}
		return babyInfoDao;
	}
	
	public RuntimeExceptionDao<FamilyMbBean, Long> getFamilyMbDao() {
		if (familyMbDao == null) {
			familyMbDao = getRuntimeExceptionDao(FamilyMbBean.class);
		}
		return familyMbDao;
	}
	
	public RuntimeExceptionDao<ChatMessageBean, Long> getMessageForBabyDao() {
		if (messageForBabyDao == null) {
			messageForBabyDao = getRuntimeExceptionDao(ChatMessageBean.class);
		}
		return messageForBabyDao;
	}
	
	public RuntimeExceptionDao<MessageDataBean, Long> getMessageDataDao() {
		if (messageDataDao == null) {
			messageDataDao = getRuntimeExceptionDao(MessageDataBean.class);
		}
		return messageDataDao;
	}
	
	public RuntimeExceptionDao<LocationBean, Long> getLocationBeanDao() {
		if (locationDao == null) {
			locationDao = getRuntimeExceptionDao(LocationBean.class);
		}
		return locationDao;
	}
	
	/**
	 * Clearing the fields after super.close makes any later getter create a new DAO instead of
	 * reusing one built on the closed helper.
	 */
	@Override
	public void close() {
		super.close();
		babyListDao = null;
		userConfigDao = null;
		babyInfoDao = null;
		familyMbDao = null;
		messageForBabyDao = null;
		messageDataDao = null;
		locationDao = null;
	}

	
	
}
