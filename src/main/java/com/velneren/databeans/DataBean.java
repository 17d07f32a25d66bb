package com.velneren.databeans;

/**
 * 标记接口
 */
public interface DataBean {

}
