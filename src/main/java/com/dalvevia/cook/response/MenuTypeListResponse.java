/*
 * A JSON answer carrying the menu groups in menuTypes, with the status from HttpResponse; the list
 * is null until set.
 */
package com.dalvevia.cook.response;

import com.dalvevia.cook.MenuType;

import java.util.List;

public class MenuTypeListResponse extends HttpResponse{

	private List<MenuType> menuTypes;

	public List<MenuType> getMenuTypes() {
		return menuTypes;
	}

	public void setMenuTypes(List<MenuType> menuTypes) {
		this.menuTypes = menuTypes;
	}
}
