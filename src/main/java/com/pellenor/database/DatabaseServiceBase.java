package com.pellenor.database;

import android.content.ContentValues;
import android.content.Context;

import com.pellenor.database.service.SynchronizedFinishCallBack;
import com.velneren.databeans.DataBean;
import com.network.http.HttpURLConstant;
import com.network.http.params.Params;

import java.util.List;
import java.util.Map;

/**
 * 数据库操作基类
 * @param <T> 某个JavaBean
 */
public interface DatabaseServiceBase<T> {

	/**
	 * 加载一条数据，用Map的容器
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	public Map<String, String> GetSingleRecord(String selection, String... selectionArgs);
	
	/**
	 * 加载一批数据，用Map列表容器
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	public List<Map<String, String>> GetListRecord(String selection, String... selectionArgs);
	
	/**
	 * 删除一条数据
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	public boolean deleteRecord(String selection, String... selectionArgs);
	
	/**
	 * 增加一条数据[javaBean模式]
	 * @param data
	 * @return
	 */
	public boolean addRecord(DataBean data);
	
	/**
	 * 增加一条数据[ContentValues模式]
	 * @param cv
	 * @return
	 */
	public boolean addRecord(ContentValues cv);
	
	/**
	 * 批量增加数据
	 * @param list
	 */
	public void addRecords(List<? extends DataBean> list);
	
	/**
	 * 更新一条数据
	 * @param cv
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public boolean updateRecord(ContentValues cv, String whereClause, String... whereArgs);
	
	/**
	 * 判断数据是否为空
	 * @param whereClause -- like 'select count(*) as c from Table where 1 and NAME=?' 中?前的部分
	 * @param whereArgs -- 格式化数组
	 * @return
	 */
	public boolean isEmpty(String whereClause, String... whereArgs);
	
	/**
	 * 加载一条数据
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	public T getSingleRecord(Class<T> clazz, String selection, String... selectionArgs);
	
	/**
	 * 加载一批数据
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	public List<T> getListRecord(Class<T> clazz,String selection, String... selectionArgs);
	
	/**
	 * 单个同步(同步方式)
	 * @param params 请求参数
	 * @param callBack 回调
	 * @param url 地址
	 * @param args 要改变返回值的url子串
	 */
	public void synchro(Map<String, Object> params, SynchronizedFinishCallBack<T> callBack, String url, String[] args);
	
	/**
	 * 批量同步(异步方式)
	 * @param callBack 回调函数
	 * @param params 请求参数
	 * @param url 地址
	 * @param context 上下文，用于加载数据到UI使用
	 */
	public void listSynchro(SynchronizedFinishCallBack<T> callBack, Params params, HttpURLConstant.RequestUrl url, Context context, Class<T> clazz, String style, String... sessionId);
}
