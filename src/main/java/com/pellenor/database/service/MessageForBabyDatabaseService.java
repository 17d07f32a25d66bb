/*
 * Generic service over the MessageForBaby table; the bean type is chosen per instance.
 */
package com.pellenor.database.service;

import android.content.Context;

public class MessageForBabyDatabaseService<T> extends AbstractDatabaseService<T> {
	public MessageForBabyDatabaseService(Context context) {
		super(context);
		setTableName("MessageForBaby");
	}
}
