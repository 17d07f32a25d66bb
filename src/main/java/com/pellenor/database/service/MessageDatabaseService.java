/*
 * Generic service over the Message table; each caller chooses the bean type.
 */
package com.pellenor.database.service;

import android.content.Context;

public class MessageDatabaseService<T> extends AbstractDatabaseService<T> {
	public MessageDatabaseService(Context context) {
		super(context);
		setTableName("Message");
	}
}
