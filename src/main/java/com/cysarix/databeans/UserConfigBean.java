package com.cysarix.databeans;

/**
 * 用户信息 (家庭圈聊天适配器只保留了这个类型的字段)
 */
public class UserConfigBean {
}
