/*
 * A JSON answer carrying search keywords; its status comes from HttpResponse and starts as
 * StatusCode.successed.
 */
package com.dalvevia.cook.response;

import com.dalvevia.cook.Keyword;

import java.util.List;

public class KeywordListResponse extends HttpResponse{

	private List<Keyword> keywords;

	public List<Keyword> getKeywords() {
		return keywords;
	}

	public void setKeywords(List<Keyword> keywords) {
		this.keywords = keywords;
	}
}
