/*
 * Lists the entity classes that DBHelper creates tables for on first open and drops and recreates
 * on upgrade; their order here is the order in which those table operations run.
 */
package com.db.core;

import com.cysarix.databeans.BabyInfoBean;
import com.cysarix.databeans.BabyListBean;
import com.cysarix.databeans.ChatMessageBean;
import com.cysarix.databeans.FamilyMbBean;
import com.cysarix.databeans.LocationBean;
import com.cysarix.databeans.MessageDataBean;
import com.cysarix.databeans.UserConfigBean;
import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

public class DBConfig extends OrmLiteConfigUtil {

	// 创建表
	public static final Class<?>[] tabeClasses = new Class[] {
			BabyListBean.class, 
			UserConfigBean.class,
			BabyInfoBean.class,
			FamilyMbBean.class,
			ChatMessageBean.class,
			MessageDataBean.class,
			LocationBean.class
			};

}
