/*
 * Keeps the SafeAreaList table in step with the server: synchro takes the region list from the
 * response, parses it into beans, then replaces the stored rows and reports them to the callback.
 */
package com.pellenor.database.service;

import android.content.Context;

import com.data.json.JsonUtil;
import com.velneren.databeans.SafeAreaDataBean;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SafeAreaListDatabaseService extends
		AbstractDatabaseService<SafeAreaDataBean> {

	public SafeAreaListDatabaseService(Context context) {
		super(context);
		setTableName("SafeAreaList");
	}

	@Override
	public void synchro(Map<String, Object> data,
			SynchronizedFinishCallBack<SafeAreaDataBean> callback,
			String selection, String[] selectionArgs) {
		// The response must hold a "regions" map; without one the next line throws, because map
		// would be null.
		LinkedHashMap<String, Object> map = (LinkedHashMap<String, Object>) data
				.get("regions");
		// The "content" part is serialized back to JSON so that Jackson can parse it as a typed
		// list of beans.
		String json = JsonUtil.objectToJson(map.get("content"));
		TypeFactory tf = JsonUtil.getMapper().getTypeFactory();
		JavaType jt = tf.constructParametricType(List.class,
				SafeAreaDataBean.class);
		List<SafeAreaDataBean> safeAreaDataBeans = null;
		try {
			safeAreaDataBeans = (List<SafeAreaDataBean>) JsonUtil.getMapper()
					.readValue(json, jt);
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If parsing fails, the list is null and the old rows are kept.
		if (safeAreaDataBeans == null) {
			return;
		}
		// Old rows are deleted only after the response has been parsed.
		deleteRecord(selection, selectionArgs);
		// An empty parsed list still clears the old rows and adds none.
		addRecords(safeAreaDataBeans);

		callback.loadedServerData(safeAreaDataBeans);
	}

}
