/*
 * Models one chat message between a parent and a watch as a flat row of String and long fields.
 * Status, message type and chat kind are stored as the string codes of the three nested enums, not
 * as enum constants. Writers therefore store getStatus() or getType(), and readers compare the
 * stored strings against those codes.
 */
package com.velneren.databeans;

/**
 * 家长与宝贝之间的留言 (对应 MessageForBaby 表)
 * 字段名与表的列名一致, AbstractDatabaseService 通过反射读写.
 * 不要添加其他字段: 每个字段都会被当成一列.
 */
public class MessageForBabyDatabean implements DataBean {

	/**
	 * 消息状态
	 */
	public enum MessageStatus {
		/**
		 * Codes run from "0" to "5" in declaration order, and the stored status field holds one of
		 * these strings. Renumbering them would change the meaning of rows already saved, because
		 * each field is stored as a column.
		 */
		STATUS_UNSENT("0"), //未发送
		STATUS_SENDING("1"), //发送中
		STATUS_SEND_FAILED("2"), //发送失败
		STATUS_SEND_SUCCESSFUL("3"), //发送成功
		STATUS_UNREAD("4"), //未读
		STATUS_MARKREAD("5"); //已读

		/**
		 * A String because the status field, and so its column, is a String.
		 */
		private final String status;

		private MessageStatus(String status) {
			this.status = status;
		}

		public String getStatus() {
			return status;
		}
	}

	/**
	 * 消息类型, "2" 为语音 (MessageAdapter 直接比较 "2")
	 */
	public enum MessageType {
		/**
		 * Codes run from "1" to "6". The string, not the enum constant, is what goes into
		 * messageType.
		 */
		TEXT("1"), //文字
		VOICE("2"), //语音
		PICTURE("3"), //图片
		CALL("4"), //通话
		VIDEO("5"), //视频
		MAP("6"); //位置

		private final String type;

		private MessageType(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}
	}

	/**
	 * 会话类型
	 */
	public enum ChatType {
		/**
		 * Only one chat kind is defined. Adding another also needs a new string code.
		 */
		TYPE_BABY_AND_AMDIM("1"); //宝贝与管理员(家长)

		private final String type;

		private ChatType(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}
	}

	private String messageId;//消息ID, 服务器ID或本地生成的数字串
	private String babyId;//宝贝设备ID
	/**
	 * Milliseconds, whereas MessageNetDataBean.sendTime is in seconds, so a server time is
	 * multiplied by 1000 when it is copied here.
	 */
	private long sendTime;//发送时间, 毫秒
	/**
	 * A String rather than a boolean, so readers must test for the exact text "true".
	 */
	private String showTime;//是否显示时间 "true"/"false"
	private String messageTitle;//标题
	private String status;//MessageStatus
	private String senderId;//发送者ID
	private String messageType;//MessageType
	/**
	 * How to read this field depends on messageType: for voice it is a file path, not displayable
	 * text.
	 */
	private String messageContent;//文字内容, 语音时为本地文件路径
	private String messageContentMore;//语音秒数
	private String chatType;//ChatType
	private String url;//语音在服务器上的相对路径

	/**
	 * Takes no arguments, so an instance can exist before its fields are filled one by one through
	 * the setters.
	 */
	public MessageForBabyDatabean() {
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getBabyId() {
		return babyId;
	}

	public void setBabyId(String babyId) {
		this.babyId = babyId;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public String getShowTime() {
		return showTime;
	}

	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}

	public String getMessageTitle() {
		return messageTitle;
	}

	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public String getMessageContentMore() {
		return messageContentMore;
	}

	public void setMessageContentMore(String messageContentMore) {
		this.messageContentMore = messageContentMore;
	}

	public String getChatType() {
		return chatType;
	}

	public void setChatType(String chatType) {
		this.chatType = chatType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "MessageForBabyDatabean [messageId=" + messageId + ", babyId="
				+ babyId + ", sendTime=" + sendTime + ", showTime=" + showTime
				+ ", messageTitle=" + messageTitle + ", status=" + status
				+ ", senderId=" + senderId + ", messageType=" + messageType
				+ ", messageContent=" + messageContent
				+ ", messageContentMore=" + messageContentMore
				+ ", chatType=" + chatType + ", url=" + url + "]";
	}
}
