package com.pellenor.database.service;

import android.content.Context;
import android.text.TextUtils;

import com.data.json.JsonUtil;
import com.velneren.databeans.FamilyMemberDataBean;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FamilyMemberDatabaseService extends
		AbstractDatabaseService<FamilyMemberDataBean> {

	public FamilyMemberDatabaseService(Context context) {
		super(context);
		setTableName("FamilyMember");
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
			SynchronizedFinishCallBack<FamilyMemberDataBean> callback,
			String selection, String[] selectionArgs) {
		// Old rows are deleted only after parsing. If the response is empty, the table is left
		// without these rows; if it fails to parse, the old rows are kept.

		List<FamilyMemberDataBean> list = new ArrayList<FamilyMemberDataBean>();
		// The server list is read from the "invites" entry and converted to JSON text so it can be
		// re-read as typed beans.
		String json = JsonUtil.objectToJson(data.get("invites"));
		if (!TextUtils.isEmpty(json)) {
			TypeFactory tf = JsonUtil.getMapper().getTypeFactory();
			JavaType jt = tf.constructParametricType(List.class,
					FamilyMemberDataBean.class);
			List<FamilyMemberDataBean> lists = null;
			try {
				lists = (List<FamilyMemberDataBean>) JsonUtil.getMapper()
						.readValue(json, jt);
			} catch (JsonParseException e) {
				e.printStackTrace();
				return;
			} catch (JsonMappingException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			// Empty input leaves list empty, so the callback receives an empty list, never null.
			// Parse errors return early and leave the stored rows untouched.
			if (lists != null && !lists.isEmpty()) {
				list.addAll(lists);
			}
		}
		deleteRecord(selection, selectionArgs);
		addRecords(list);

		callback.loadedServerData(list);
	}
}
