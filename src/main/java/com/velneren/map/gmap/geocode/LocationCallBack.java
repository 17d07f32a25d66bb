package com.velneren.map.gmap.geocode;

/**
 * 使用到地址查询的回调
 */

public interface LocationCallBack {

	/**
	 * 地址查询失败
	 * @param defAddress 默认地址
	 */
	public void geoCodeFailure(String defAddress);

	/**
	 * 地址查询成功
	 * @param address 所在地址
	 */
	public void geoCodeSuccess(String address);

}
