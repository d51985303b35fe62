package com.dalvevia.social;

import com.dalvevia.social.user.User;

/**
 * One comment of a recipe or page with the user who wrote it.
 */
public class SocialComment {

	private String comment;
	private String submitDate;
	private User user;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getSubmitDate() {
		return submitDate;
	}

	public void setSubmitDate(String submitDate) {
		this.submitDate = submitDate;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
