/*
 * A plain bean with one getter and one setter per field and no logic; the lists and counters are
 * held as set, without checks.
 */
package com.dalvevia.cook;

import java.util.List;

/**
 * A recipe. ingredients and burden hold "name,count;name,count".
 */
public class Cook {

	private int id;
	private String title;
	private String imtro;
	private String ingredients;
	private String burden;
	/**
	 * The recipe's pictures, each an Albums holding one image address; null until set.
	 */
	private List<Albums> albums;
	/**
	 * The cooking steps in order; StepsAdapter numbers them from 1 by their list position.
	 */
	private List<Steps> steps;
	/**
	 * The read, comment, share and like counters are 0 until set.
	 */
	private int readCount;
	private int commentCount;
	private int shareCount;
	private int likedCount;
	/**
	 * False until set; its accessors are named getIsLiked and setIsLiked.
	 */
	private boolean isLiked;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImtro() {
		return imtro;
	}

	public void setImtro(String imtro) {
		this.imtro = imtro;
	}

	public String getIngredients() {
		return ingredients;
	}

	public void setIngredients(String ingredients) {
		this.ingredients = ingredients;
	}

	public String getBurden() {
		return burden;
	}

	public void setBurden(String burden) {
		this.burden = burden;
	}

	public List<Albums> getAlbums() {
		return albums;
	}

	public void setAlbums(List<Albums> albums) {
		this.albums = albums;
	}

	public List<Steps> getSteps() {
		return steps;
	}

	public void setSteps(List<Steps> steps) {
		this.steps = steps;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getShareCount() {
		return shareCount;
	}

	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}

	public int getLikedCount() {
		return likedCount;
	}

	public void setLikedCount(int likedCount) {
		this.likedCount = likedCount;
	}

	public boolean getIsLiked() {
		return isLiked;
	}

	public void setIsLiked(boolean isLiked) {
		this.isLiked = isLiked;
	}
}
