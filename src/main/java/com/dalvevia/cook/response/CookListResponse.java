/*
 * A JSON answer carrying a list of recipes in cooks, beside the status inherited from
 * HttpResponse.
 */
package com.dalvevia.cook.response;

import com.dalvevia.cook.Cook;

import java.util.List;

public class CookListResponse extends HttpResponse{

	private List<Cook> cooks;

	public List<Cook> getCooks() {
		return cooks;
	}

	public void setCooks(List<Cook> cooks) {
		this.cooks = cooks;
	}
}
