/*
 * Generic service bound to the ApplicationData table, with all behaviour inherited unchanged.
 */
package com.pellenor.database.service;

import android.content.Context;

public class ApplicationDatabaseService<T> extends AbstractDatabaseService<T>{
	
	public ApplicationDatabaseService(Context context) {
		super(context);
		setTableName("ApplicationData");
	}


	
}
