package com.velneren.databeans;

/**
 * 
 * 应用设置信息项持久化对象
 * 
 * 该持久化对象实现标记接口{@link DataBean}. 
 *
 */
public class ApplicationDataBean implements DataBean {

}
