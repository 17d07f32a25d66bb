package com.cysarix.findmoment;

/**
 * 一条评论 (评论列表 topicComments 的一项)
 */
public class CommontData {

	private Long id;
	private String content;//评论内容
	private int parentId;//回复的评论ID, 0 为直接评论
	private int level;
	private long commentTime;//评论时间, 单位秒
	private String commentPerson;//评论人昵称
	private String commentPersonHeadImage;//评论人头像

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public long getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(long commentTime) {
		this.commentTime = commentTime;
	}

	public String getCommentPerson() {
		return commentPerson;
	}

	public void setCommentPerson(String commentPerson) {
		this.commentPerson = commentPerson;
	}

	public String getCommentPersonHeadImage() {
		return commentPersonHeadImage;
	}

	public void setCommentPersonHeadImage(String commentPersonHeadImage) {
		this.commentPersonHeadImage = commentPersonHeadImage;
	}
}
