package com.cysarix.databeans;

/**
 * 个推透传消息: {"locKey":..,"locArgs":"[..]","payload":{"did":..,"time":..,"lat":..,"lng":..,"addr":..}}
 */
public class PushMessDataBean {

	private String locKey;//消息类型, 也是标题字符串的名字
	private String locArgs;//内容参数, JSON数组文本
	private Payload payload;

	public String getLocKey() {
		return locKey;
	}

	public void setLocKey(String locKey) {
		this.locKey = locKey;
	}

	public String getLocArgs() {
		return locArgs;
	}

	public void setLocArgs(String locArgs) {
		this.locArgs = locArgs;
	}

	public Payload getPayload() {
		return payload;
	}

	public void setPayload(Payload payload) {
		this.payload = payload;
	}

	/**
	 * 消息所属的宝贝(设备)和位置
	 */
	public static class Payload {
		private String did;//设备ID
		private long time;//时间, 单位秒
		private double lat;
		private double lng;
		private String addr;

		public String getDid() {
			return did;
		}

		public void setDid(String did) {
			this.did = did;
		}

		public long getTime() {
			return time;
		}

		public void setTime(long time) {
			this.time = time;
		}

		public double getLat() {
			return lat;
		}

		public void setLat(double lat) {
			this.lat = lat;
		}

		public double getLng() {
			return lng;
		}

		public void setLng(double lng) {
			this.lng = lng;
		}

		public String getAddr() {
			return addr;
		}

		public void setAddr(String addr) {
			this.addr = addr;
		}
	}
}
