/*
 * Response body that carries a single Cook on top of whatever HttpResponse holds.
 */
package com.dalvevia.cook.response;

import com.dalvevia.cook.Cook;

public class CookResponse extends HttpResponse{

	private Cook cook;

	public Cook getCook() {
		return cook;
	}

	public void setCook(Cook cook) {
		this.cook = cook;
	}
}
