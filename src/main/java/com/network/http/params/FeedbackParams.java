/*
 * Holds a fixed type and content pair for a feedback submission, read through getters when
 * serialized.
 */
package com.network.http.params;

/**
 * 意见反馈参数，以JSON形式提交
 */
public class FeedbackParams {
	private String type;
	private String content;

	public FeedbackParams(String type, String content) {
		this.type = type;
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}
}
