/*
 * Response body carrying a list of Makert items on top of HttpResponse; the list is null until it
 * is set.
 */
package com.dalvevia.cook.response;

import com.dalvevia.cook.Makert;

import java.util.List;

public class MakertListResponse extends HttpResponse{

	private List<Makert> makerts;

	public List<Makert> getMakerts() {
		return makerts;
	}

	public void setMakerts(List<Makert> makerts) {
		this.makerts = makerts;
	}
	
}
