/*
 * A JSON answer carrying the kitchen menus; the list is null until set.
 */
package com.dalvevia.cook.response;

import com.dalvevia.cook.Menu;

import java.util.List;

public class MenuListResponse extends HttpResponse{

	private List<Menu> menus;

	public List<Menu> getMenus() {
		return menus;
	}

	public void setMenus(List<Menu> menus) {
		this.menus = menus;
	}
}
