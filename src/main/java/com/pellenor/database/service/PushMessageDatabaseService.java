/*
 * Raw-typed service over the MessageCenterList table, so callers get no generic type checking.
 */
package com.pellenor.database.service;

import android.content.Context;

public class PushMessageDatabaseService extends AbstractDatabaseService {

	public PushMessageDatabaseService(Context context) {
		super(context);
		setTableName("MessageCenterList");
	}

}
