package com.dalvevia.cook;

/**
 * One ingredient and its amount, parsed from "name,count".
 */
public class Ingredients {

	private String name;
	private String count;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
