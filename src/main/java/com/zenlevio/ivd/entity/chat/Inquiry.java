/*
 * Holds one text inquiry: who asked, which expert, the question text and when it was sent, each
 * with a getter and setter.
 */
package com.zenlevio.ivd.entity.chat;

import com.lornenia.entity.BaseEntity;
import com.zenlevio.ivd.entity.base.Expert;
import com.zenlevio.ivd.entity.base.Person;

/**
 * 图文问诊单
 */
public class Inquiry extends BaseEntity {

	//提问人
	private Person person;
	//问诊专家
	private Expert expert;
	//问诊内容
	private String content;
	//提交时间
	private String createDate;

	public Person getPerson() {
		return person;
	}

	public void setPerson(Person person) {
		this.person = person;
	}

	public Expert getExpert() {
		return expert;
	}

	public void setExpert(Expert expert) {
		this.expert = expert;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * The submission time is kept as a string, so its format is whatever the sender supplied.
	 */
	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
