/*
 * A bean of the step text and its picture address; StepsAdapter shows empty text or the default
 * picture when either is null.
 */
package com.dalvevia.cook;

/**
 * One cooking step with its picture.
 */
public class Steps {

	private String step;
	private String img;

	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
