/*
 * Service mapping BabyDataBean rows to the BindWatch table, using only the inherited CRUD and
 * reflection code.
 */
package com.pellenor.database.service;

import android.content.Context;

import com.velneren.databeans.BabyDataBean;

public class BindedWatchDatabaseService extends AbstractDatabaseService<BabyDataBean>{
	
	public BindedWatchDatabaseService(Context context) {
		super(context);
		setTableName("BindWatch");
	}
}
