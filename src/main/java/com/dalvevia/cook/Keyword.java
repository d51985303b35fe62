package com.dalvevia.cook;

/**
 * A search keyword; type is the SocialType name (Cook or Product).
 */
public class Keyword {

	private String keyword;
	private String type;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
