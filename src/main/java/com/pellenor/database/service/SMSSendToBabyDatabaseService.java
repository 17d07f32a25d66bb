/*
 * Service storing SMSToBabyDatabean beans in the SendSMSToBaby table through the inherited
 * reflection-based mapping only.
 */
package com.pellenor.database.service;

import android.content.Context;

import com.velneren.databeans.SMSToBabyDatabean;

public class SMSSendToBabyDatabaseService extends
		AbstractDatabaseService<SMSToBabyDatabean> {

	public SMSSendToBabyDatabaseService(Context context) {
		super(context);
		setTableName("SendSMSToBaby");
	}
}
