package com.cysarix.databeans;

import com.velneren.databeans.MessageForBabyDatabean;

/**
 * 聊天消息 (状态、类型与 MessageForBabyDatabean 相同), 家庭圈消息另有发送者头像
 */
public class ChatMessageBean extends MessageForBabyDatabean {

	private String personHeadImage;//发送者头像地址

	public String getPersonHeadImage() {
		return personHeadImage;
	}

	public void setPersonHeadImage(String personHeadImage) {
		this.personHeadImage = personHeadImage;
	}
}
