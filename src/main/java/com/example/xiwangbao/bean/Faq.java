/*
 * JSON reply for FAQs with a code but no message field; result lists entries, each with a question
 * and its answer, which FAQAdapter displays.
 */
package com.example.xiwangbao.bean;

import java.util.List;

/**
 * 常见问题
 */
public class Faq {
	private String code;
	private List<Faq> result;
	private String question; // 问题
	private String answer; // 解答

	public String getCode() {
		return code;
	}

	public List<Faq> getResult() {
		return result;
	}

	public String getQuestion() {
		return question;
	}

	public String getAnswer() {
		return answer;
	}
}
