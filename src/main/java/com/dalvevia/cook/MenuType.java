/*
 * A bean with id, name and num, each with a getter and setter; num is 0 until set.
 */
package com.dalvevia.cook;

/**
 * A group of menus in the menu manager.
 */
public class MenuType {

	private int id;
	private String name;
	private int num;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
