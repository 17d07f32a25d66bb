/*
 * Defines the SQLite schema as CREATE TABLE strings and applies it through SQLiteOpenHelper, which
 * calls onCreate when the database file has no schema yet and onUpgrade when the stored version is
 * lower than dataBaseVersion. Each account opens its own database file, so tables never mix data
 * from different accounts. An upgrade does not migrate anything: it drops the eight tables that
 * onCreate builds and creates them again from the current strings.
 */
package com.pellenor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.velneren.application.VelnerenWatchApplication;

/**
 * 数据库表结构创建
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Log tag taken from the class's simple name, "DatabaseHelper".
	 */
	private String TAG = DatabaseHelper.class.getSimpleName();
	/**
	 * Raising this number makes the framework call onUpgrade on existing installs, which deletes
	 * every stored row, including the saved token and password in ApplicationData.
	 */
	private static final int dataBaseVersion = 1;
	/**
	 * Suffix appended to the account number to form the file name, so changing it points every
	 * account at a new, empty database.
	 */
	private static final String dataBaseSaveName = "-CysaRixWatch10.db";
	/**
	 * 便宝对应家长消息中心表
	 */
	public static final String MessageForBaby = "create table if not exists MessageForBaby("
			+ "ApplicationDataId integer NOT NULL PRIMARY KEY AUTOINCREMENT DEFAULT 0,"
			+ "messageId text,"
			+ "babyId text,"
			+ "sendTime long,"
			+ "showTime text,"
			+ "messageTitle text,"
			+ "status text,"
			+ "senderId text,"
			+ "messageType text,"
			+ "messageContent text,"
			+ "messageContentMore text,"
			+ "chatType text,url text"
			+ ");";
	/**
	 * 设备绑定表
	 */
	public static final String BindWatch = "create table if not exists BindWatch("
			+ "BindWatchId integer NOT NULL PRIMARY KEY AUTOINCREMENT DEFAULT 0,"
			+ "BindWatchNo text, "
			+ "BindWatchBabyId integer, "
			+ "BindTime  NOT NULL DEFAULT (datetime('now','localtime')),"
			+ "BindWatchBabyRemark text,"
			+ "FullPhone text,"
			+ "BabyLikeName text,"
			+ "HeadImage text,"
			+ "BabyBirthdy date,"
			+ "BabySex integer,"
			+ "BabyHigh float,"
			+ "BabyWeith float,"
			+ "BabyClassType integer,"
			+ "BabyAddress text,"
			+ "BabyAdminUserId text,"
			+ "headImgLocalPath text,"
			+ "FlowerIndex integer,"
			+ "FlowerCount integer,"
			+ "Rewards text,"
			+ "Version text"
			+ ");";
	/**
	 * 历史轨迹表
	 */
	public static final String HistroyTrace = "create table if not exists HistroyTrace("
			+ "ApplicationDataId integer NOT NULL PRIMARY KEY AUTOINCREMENT DEFAULT 0,"
			+ "HistroyTraceTime datetime, Latitude double, "
			+ "Longitude double,Location text ,babyId integer,"
			+ "PositionType text,"
			+ "Accuracy text,"
			+ "StepCount integer"
			+ ");";

	/**
	 * 宝宝消息最后获取时间表
	 */
	public static final String BabyMessLastGetTime = "create table if not exists BabyMessLastGetTime("
			+ "BabyId text," + "LastMessGetTime text  default 0," + "BabyLikeName text default BABY,"
			+ "HasNewMessage integer default 0" + ");";

	/**
	 * 短信发送列表
	 */
	public static final String SendSMSToBaby = "create table if not exists SendSMSToBaby("
			+ "BabyId text," + "SendTime long default 0,"
			+ "SmsTitle text default bpbip," + "SmsType text default 0,"
			+ "SmsContent text" + ");";

	/**
	 * 消息中心表
	 */
	public static final String MessageCenterList = "create table if not exists MessageCenterList("
			+ "Id long,"
			+ "PositionTime long, "
			+ "MessageType integer,"
			+ "MessageDetail text,"
			+ "PositionType text,"
			+ "Accuracy text,"
			+ "Latitude double, "
			+ "Longitude double,"
			+ "Location text,"
			+ "BabyId text,"

			+ "ReadFlag integer DEFAULT 0" + ");";

	/**
	 * 安全区域表
	 */
	public static final String SafeAreaList = "create table if not exists SafeAreaList("
			+ "SafeAreaId integer,"
			+ "SafeAreaName text, "
			+ "Latitude double, "
			+ "Longitude double,"
			+ "Address text ,"
			+ "SafeAreaRadius integer, "
			+ "SafeAreaMangerName text,"
			+ "SafeAreaMangerRemark text, "
			+ "SafeAreaInTime time,"
			+ "SafeAreaOutTime time,"
			+ "BabyId text,"
			+ "SafeAreaMangerUseId text,"
			+ "SafeAreaEDate text" + ");";

	/**
	 * 个人信息表
	 * 重点
	 */
	public static final String ApplicationData = "create table if not exists ApplicationData("
			+ "ApplicationDataId integer NOT NULL PRIMARY KEY AUTOINCREMENT DEFAULT 0,"
			+ "AccountNum text default 0,"
			+ "AreaCode integer default 1," +
			"FamilyUserId integer default 0,"
			+ "ReceiveMessOn integer default 1,"
			+ "ReceiveMessByVoice integer default 1,"
			+ "ReceiveMessByShock integer default 1,"
			+ "FollowByMode integer default 1,"
			+ "CurrentBabyId integer,"
			+ "CurrentMap integer default 1,"
			+ "Token text,Pwd   text,"
			+ "CommonParam text,"
			+ "OperateLastTime integer default 0"
			+ ");";

	/**
	 * 家庭成员表
	 */
	public static final String FamilyMember = "create table if not exists FamilyMember("
			+ "FamilyMbId integer NOT NULL PRIMARY KEY AUTOINCREMENT DEFAULT 0,"
			+ "FamilyMbRelation text, "
			+ "FamilyAdmin integer,"
			+ "FamilyUserID integer,"
			+ "FamilyMbPhone text,"
			+ "State integer," + "BabyId text" + ");";

	/**
	 * 创建表构造函数
	 * 
	 * @param context
	 */
	public DatabaseHelper(Context context) {
		// Each account gets its own database file: account number "abc" opens
		// "abc-CysaRixWatch10.db". A null account number gives "null-CysaRixWatch10.db".
		super(context, VelnerenWatchApplication.getInstance().getAccountNum()
				+ dataBaseSaveName, null, dataBaseVersion);
	}

	/**
	 * Each statement uses "if not exists", so running it again over existing tables does nothing.
	 * The order does not matter because the shown tables declare no references to one another.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SendSMSToBaby);
		// This table has no key, so several rows for the same BabyId can coexist; readers must
		// pick one.
		db.execSQL(BabyMessLastGetTime);

		// There is no primary key on Id, so inserting the same message twice stores two rows.
		// ReadFlag starts at 0 for new rows.
		db.execSQL(MessageCenterList);
		db.execSQL(SafeAreaList);
		// Defaults fill unspecified columns: a row inserted with only Token gets AreaCode 1, the
		// three ReceiveMess flags 1, FollowByMode 1, CurrentMap 1, FamilyUserId 0 and
		// OperateLastTime 0.
		db.execSQL(ApplicationData);
		db.execSQL(FamilyMember);

		// BindTime is filled with the device's local time at insert when the caller leaves it out,
		// and BindWatchId is assigned automatically.
		db.execSQL(BindWatch);
		
		db.execSQL(MessageForBaby);
	}

	/**
	 * The old and new version numbers are ignored; every upgrade, whatever its size, throws away
	 * all data in these tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
		Log.e(TAG, "onUpgrade......");
		Log.e(TAG, "onUpgrade......");
		// Each drop uses "if exists", so a table that is already missing does not abort the
		// upgrade.
		db.execSQL("drop table if exists SendSMSToBaby");
		 
		db.execSQL("drop table if exists BabyMessLastGetTime");
		
		db.execSQL("drop table if exists MessageCenterList");
		db.execSQL("drop table if exists SafeAreaList");
		db.execSQL("drop table if exists ApplicationData");
		db.execSQL("drop table if exists BindWatch");
		db.execSQL("drop table if exists FamilyMember");
		db.execSQL("drop table if exists MessageForBaby");
		// Recreating through onCreate keeps the rebuilt schema identical to a fresh install.
		onCreate(db);
	}

}
