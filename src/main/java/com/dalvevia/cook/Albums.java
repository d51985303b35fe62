package com.dalvevia.cook;

/**
 * One picture of a recipe.
 */
public class Albums {

	private String img;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
