/*
 * Raw-typed service over the SafeAreaList table, using the base class's empty synchro.
 */
package com.pellenor.database.service;

import android.content.Context;

public class SimpleDatabaseService extends AbstractDatabaseService {

	public SimpleDatabaseService(Context context) {
		super(context);
		setTableName("SafeAreaList");
	}

}
