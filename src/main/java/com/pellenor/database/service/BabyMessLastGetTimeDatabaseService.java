/*
 * Service storing BabyMessLastGetTime beans in the BabyMessLastGetTime table; with no synchro
 * override, server responses are not stored.
 */
package com.pellenor.database.service;

import android.content.Context;

import com.velneren.databeans.BabyMessLastGetTime;

public class BabyMessLastGetTimeDatabaseService extends AbstractDatabaseService<BabyMessLastGetTime>{
	
	public BabyMessLastGetTimeDatabaseService(Context context) {
		super(context);
		setTableName("BabyMessLastGetTime");
	}

}
