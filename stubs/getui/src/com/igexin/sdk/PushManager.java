/*
 * Stand-in for Getui's push SDK (com.getui:sdk is not served here; the push service is a
 * server), written for this project. It hands the app's push receiver what the service would:
 * on initialize a client id (action 10002 with "clientid"), and on push(...) a pass-through
 * message (action 10001 with "payload", "taskid", "messageid"). The broadcast action is
 * "com.igexin.sdk.action." + the PUSH_APPID meta-data of the manifest, as the receiver's
 * intent filter declares it.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PushManager {
	private static final PushManager instance = new PushManager();
	private Context context;
	private String clientId;
	private int taskCount;
	private final List<String> feedback = new ArrayList<String>();

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		this.context = context.getApplicationContext();
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
		}
		Intent intent = new Intent(action(this.context));
		intent.setPackage(this.context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", clientId);
		this.context.sendBroadcast(intent);
	}

	public String getClientid(Context context) {
		return clientId;
	}

	/** Delivers one pass-through message to the app, as the push service would. */
	public void push(byte[] payload) {
		taskCount++;
		Intent intent = new Intent(action(context));
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10001);
		intent.putExtra("payload", payload);
		intent.putExtra("taskid", "task" + taskCount);
		intent.putExtra("messageid", "msg" + taskCount);
		context.sendBroadcast(intent);
	}

	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		feedback.add(taskid + "/" + messageid + "/" + actionid);
		return true;
	}

	/** The receipts the app sent back, "taskid/messageid/actionid". */
	public List<String> getFeedback() {
		return feedback;
	}

	private static String action(Context context) {
		String appId = "";
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("PUSH_APPID") != null) {
				appId = info.metaData.get("PUSH_APPID").toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			// the app's own package is always there
		}
		return "com.igexin.sdk.action." + appId;
	}
}
