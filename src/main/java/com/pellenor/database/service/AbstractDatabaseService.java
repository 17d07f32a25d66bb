/*
 * Gives subclasses a SQLite access layer bound to one table, named through setTableName, which
 * must run before any record method because every statement reads that field. Each CRUD call opens
 * a database from the shared helper, runs one statement and closes it in finally; failures are
 * swallowed or printed and come back as false, an empty result or null. Reads return rows as
 * string maps, and the typed variants turn those maps into beans by reflection through setters,
 * while bean inserts read values through getters. listSynchro hands local rows to the callback,
 * then fetches from the server and passes the response to synchro, which is empty here and
 * overridden per table.
 */
package com.pellenor.database.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pellenor.database.DatabaseHelper;
import com.pellenor.database.DatabaseServiceBase;
import com.velneren.databeans.DataBean;
import com.velneren.util.DataConvertUtils;
import com.network.http.DefaultHttpCallback;
import com.network.http.HttpURLConstant;
import com.network.http.HttpUtils;
import com.network.http.params.Params;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public abstract class AbstractDatabaseService<T> implements
		DatabaseServiceBase<T> {
	/**
	 * Shared by every method; each call opens its own database from it and closes that database
	 * before returning.
	 */
	private DatabaseHelper DbHelper = null;
	/**
	 * Target of every statement; it stays null until setTableName runs.
	 */
	private String signImgTableName = null;
	private String TAG;

	public AbstractDatabaseService(Context context) {
		// 创建HelperClass
		DbHelper = new DatabaseHelper(context);
	}

	/**
	 * 设置TableName和TAG
	 */
	public void setTableName(String tableName) {
		// Subclasses call this from their constructors, so the table is set before any query runs.
		this.signImgTableName = tableName;
		TAG = tableName;
	}

	@Override
	public boolean addRecord(ContentValues values) {
		Log.e(TAG, "addRecord");
		SQLiteDatabase database = null;
		boolean flag = false;

		try {
			database = DbHelper.getWritableDatabase();
			// insert returns the new row id or -1, and any thrown exception also leaves flag false
			// because the catch is empty.
			long index = database.insert(signImgTableName, null, values);
			if (index != -1) {
				flag = true;
			} else {
				flag = false;
			}
		} catch (Exception e) {
		} finally {
			// Closing in finally releases the handle on both the success path and the exception
			// path.
			if (database != null)
				database.close();
		}
		return flag;
	}

	@Override
	public boolean deleteRecord(String clause, String... values) {
		SQLiteDatabase database = null;
		boolean flag = false;
		try {
			database = DbHelper.getWritableDatabase();

			// The values bind in order to the ? placeholders in clause, so clause "id=?" with "5"
			// removes rows whose id is 5. The result is true only if at least one row went, so a
			// delete that matches nothing reports false.
			int rowAffected = database
					.delete(signImgTableName, clause, values);
			if (rowAffected > 0) {
				flag = true;
			} else {
				flag = false;
			}

		} catch (Exception e) {
		} finally {
			if (database != null)
				database.close();
		}
		return flag;
	}

	@Override
	public boolean updateRecord(ContentValues values, String clause,
			String... value) {
		SQLiteDatabase database = null;
		boolean flag = false;
		try {
			database = DbHelper.getWritableDatabase();

			// The result is false both when no row matched and when the update threw.
			int rowAffected = database.update(signImgTableName, values, clause,
					value);

			if (rowAffected > 0) {
				flag = true;
			} else {
				flag = false;
			}

		} catch (Exception e) {
		} finally {
			if (database != null)
				database.close();
		}
		return flag;
	}

	@Override
	public Map<String, String> GetSingleRecord(String clause,
			String... signImgName) {
		Map<String, String> map = new HashMap<String, String>();
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = DbHelper.getReadableDatabase();

			// 取一行结果
			cursor = database.query(true, signImgTableName, null,
					clause, signImgName, null, null, null, null);
			int cols_len = cursor.getColumnCount();
			while (cursor.moveToNext()) {
				for (int i = 0; i < cols_len; i++) {
					String cols_name = cursor.getColumnName(i);
					String cols_values = cursor.getString(cursor
							.getColumnIndex(cols_name));
					// REAL列按double读：getString只有六位有效数字
					if (cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT)
						cols_values = String.valueOf(cursor.getDouble(i));
					// A SQL NULL becomes "", so callers cannot tell NULL apart from an empty
					// string.
					if (cols_values == null) {
						cols_values = "";
					}
					map.put(cols_name, cols_values);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (database != null)
				database.close();
		}
		Log.e(TAG, "GetSingleRecord:" + map);
		return map;
	}

	@Override
	public List<Map<String, String>> GetListRecord(String clause,
			String... signImgName) {
		List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = DbHelper.getReadableDatabase();

			// 取多行
			cursor = database.query(false, signImgTableName, null,
					clause, signImgName, null, null, null, null);
			int cols_len = cursor.getColumnCount();
			while (cursor.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				for (int i = 0; i < cols_len; i++) {
					String cols_name = cursor.getColumnName(i);
					String cols_values = cursor.getString(cursor
							.getColumnIndex(cols_name));
					// REAL列按double读：getString只有六位有效数字
					if (cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT)
						cols_values = String.valueOf(cursor.getDouble(i));
					if (cols_values == null) {
						cols_values = "";
					}
					map.put(cols_name, cols_values);
				}
				listMap.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (database != null)
				database.close();
		}
		return listMap;
	}

	@Override
	public boolean isEmpty(String clause, String... signImgName) {
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = DbHelper.getReadableDatabase();

			cursor = database.query(true, signImgTableName, null,
					clause, signImgName, null, null, null, null);
			// Any row makes the table non-empty for this clause.
			int count = cursor.getCount();
			if (count > 0) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (database != null)
				database.close();
		}
		// This line is reached only after an exception, so a failed query reports the table as
		// empty.
		return true;
	}

	@Override
	public boolean addRecord(DataBean bean) {
		if (bean == null) {
			throw new RuntimeException("Bean can't empty!");
		}
		Class<? extends DataBean> beanClass = bean.getClass();

		// getDeclaredFields sees only fields declared on the bean's own class, not inherited ones.
		Field[] fields = beanClass.getDeclaredFields();

		ContentValues cv = new ContentValues();
		for (int i = 0; i < fields.length; i++) {
			String filedName = fields[i].getName();
			// The capitalized name serves as both getter suffix and column key: field "name" gives
			// getName and key "Name", which SQLite matches case-insensitively.
			filedName = firstUpperCase(filedName);
			String getMethodName = "get" + filedName;
			Object getMethodValue = null;
			try {
				// getMethod also finds inherited public getters; a field without one is logged and
				// skipped rather than failing the insert.
				Method getMethod = beanClass.getMethod(getMethodName);
				getMethodValue = getMethod.invoke(bean);
			} catch (Exception e) {
				Log.w(TAG, "插入数据库异常：" + e);
				continue;
			}
			// Every value is stored as its toString text, and null getter results are stored as
			// SQL NULL.
			cv.put(filedName,
					getMethodValue == null ? null : getMethodValue.toString());
		}
		return addRecord(cv);
	}

	@Override
	public List<T> getListRecord(Class<T> clazz, String clause,
			String... signImgName) {
		List<Map<String, String>> originList = GetListRecord(clause,
				signImgName);

		// An exception stops the loop, so the beans converted before the failure are still
		// returned.
		List<T> newList = new ArrayList<T>(originList.size());

		try {
			for (Map<String, String> map : originList) {
				T t = mapToT(map, clazz);
				newList.add(t);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newList;
	}

	@Override
	public T getSingleRecord(Class<T> clazz, String clause,
			String... signImgName) {
		Map<String, String> map = GetSingleRecord(clause, signImgName);
		T t = null;

		// The result is null when no row matched or when conversion threw.
		if (map != null && !map.isEmpty()) {
			try {
				t = mapToT(map, clazz);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return t;
	}

	private static <T> T mapToT(Map<String, String> map, Class<T> clazz)
			throws Exception {
		// newInstance needs an accessible no-argument constructor on clazz.
		T t = clazz.newInstance();

		Set<String> ks = map.keySet();
		Iterator<String> ksit = ks.iterator();
		while (ksit.hasNext()) {
			String key = ksit.next();

			Field filed = null;
			Class<?> fieldType = null;
			try {
				// The column name with a lowered first letter names the field, so "Name" maps to
				// field "name". Columns with no such field are skipped.
				filed = clazz.getDeclaredField(firstLowerCase(key));
			} catch (NoSuchFieldException e) {
				Log.w("mapToT",
						"Field:" + firstLowerCase(key) + " not found in Class "
								+ clazz.getSimpleName() + "!");
				continue;
			}
			fieldType = filed.getType();

			String setMethodName = "set" + firstUpperCase(filed.getName());
			// The setter must be declared on clazz itself and take exactly the field's type. A
			// missing setter throws out of mapToT and aborts the whole bean.
			Method m = clazz.getDeclaredMethod(setMethodName, fieldType);
			// Only String, long, int, float and double fields (boxed or primitive) are assigned;
			// other field types keep their default values.
			if ("String".equals(fieldType.getSimpleName())) {
				m.invoke(t, map.get(key).toString());
			} else if ("Long".equals(fieldType.getSimpleName())
					|| "long".equals(fieldType.getSimpleName())) {
				m.invoke(t, DataConvertUtils.toLong(map.get(key)));
			} else if ("Integer".equals(fieldType.getSimpleName())
					|| "int".equals(fieldType.getSimpleName())) {
				m.invoke(t, DataConvertUtils.toInteger(map.get(key)));
			} else if ("Float".equals(fieldType.getSimpleName())
					|| "float".equals(fieldType.getSimpleName())) {
				m.invoke(t, DataConvertUtils.toFloat(map.get(key)));
			} else if ("Double".equals(fieldType.getSimpleName())
					|| "double".equals(fieldType.getSimpleName())) {
				m.invoke(t, DataConvertUtils.toDouble(map.get(key)));
			} else {
				// 仅完成以上数据类型转换，请补充转换其他类型
			}
		}

		return t;
	}

	@Override
	public void addRecords(List<? extends DataBean> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		// Each bean goes through addRecord(DataBean), which opens and closes the database per
		// element, and each insert's result is ignored.
		for (int i = 0; i < list.size(); i++) {
			addRecord(list.get(i));
		}
		return;
	}

	/**
	 * 首字母大写
	 * 
	 * @param s
	 * @return
	 */
	public static String firstUpperCase(String s) {
		// s must be non-null and non-empty, because substring(0, 1) throws on "".
		return s.substring(0, 1).toUpperCase(Locale.ENGLISH) + s.substring(1);
	}

	/**
	 * 首字母小写
	 * 
	 * @param s
	 * @return
	 */
	public static String firstLowerCase(String s) {
		return s.substring(0, 1).toLowerCase(Locale.ENGLISH) + s.substring(1);
	}

	@Override
	public void listSynchro(final SynchronizedFinishCallBack<T> callback,
			Params params, HttpURLConstant.RequestUrl requestUrl,
			final Context context, final Class<T> clazz,
			final String selection, final String... selectionArgs) {
		Log.d("listSynchro", "loading localData.");
		// Local rows are read synchronously and delivered before any network request starts.
		List<T> localData = getListRecord(clazz, selection, selectionArgs);
		callback.loadedLocalData(localData);
		Log.d("listSynchro", "loaded localData.");

		// Only success is overridden here. The response map goes to synchro, where a subclass
		// replaces the stored rows and calls loadedServerData.
		HttpUtils.httpCall(requestUrl, params, new DefaultHttpCallback(context,
				true, null) {
			@Override
			public void success(Map<String, Object> data) {
				Log.d("listSynchro", "loading serverData.");
				// The qualified this reaches the outer service, so a subclass's synchro override
				// is what runs.
				AbstractDatabaseService.this.synchro(data, callback, selection,
						selectionArgs);
				Log.d("listSynchro", "loaded serverData.");
			}

		});
	}

	/**
	 * 同步至本地数据库
	 * 
	 * @param data
	 * @param callback
	 * @param selection
	 *            删除旧数据时使用的where语句
	 * @param selectionArgs
	 *            删除旧数据时使用的where值
	 */
	@Override
	public void synchro(Map<String, Object> data,
			SynchronizedFinishCallBack<T> callback, String selection,
			String[] selectionArgs) {
	}

}
