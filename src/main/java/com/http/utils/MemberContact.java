/*
 * Immutable contact record built through its nested Builder, where the name is the only value the
 * Builder constructor demands and every other field is optional.
 */
package com.http.utils;

/**
 * 联系人
 * 
 */
public class MemberContact {
	private final int age;
	private final int safeID;

	private final String name;
	private final String address;
	private final String phone;

	// 在这个静态内部类中建立各个字段的属性值
	public static class Builder {
		private String name = null;
		private String phone = null;
		private int age = 0;
		private int safeID = 0;
		private String address = null;

		// 所有必须的字段在这里设置
		public Builder(String name) {
			this.name = name;
		}

		/**
		 * Fields never set keep their defaults: null for phone and address, 0 for age and safeID.
		 */
		public MemberContact build() {
			return new MemberContact(this);
		}

		// 在此设置其余各个非必须字段的内容

		public Builder phone(String val) {
			phone = val;
			return this;
		}

		public Builder age(int val) {
			age = val;
			return this;
		}

		public Builder safeID(int val) {
			safeID = val;
			return this;
		}

		public Builder address(String val) {
			address = val;
			return this;
		}
	}

	// 在构造方法中传入Builder对象，然后初始化各个属性值
	private MemberContact(Builder builder) {
		age = builder.age;
		safeID = builder.safeID;
		name = builder.name;
		address = builder.address;
		phone = builder.phone;
	}

}
