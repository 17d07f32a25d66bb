package com.pellenor.database.service;

import java.util.List;

/**
 * listSynchro calls loadedLocalData first, then loadedServerData after a successful request.
 */
public interface SynchronizedFinishCallBack<T> {
	
	/**
	 * 加载本地数据完成回调
	 * @param localData
	 */
	void loadedLocalData(List<T> localData);

	/**
	 * 加载服务器数据完成回调
	 * @param serverData
	 */
	void loadedServerData(List<T> serverData);
	
}
