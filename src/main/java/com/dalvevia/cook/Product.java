/*
 * A bean whose prices are kept as strings, so ProductAdapter's ViewHolder compares them as text
 * and puts the currency sign in front.
 */
package com.dalvevia.cook;

/**
 * A Taobao product; openIid opens it in the trade page and url is the fallback web page.
 */
public class Product {

	private String id;
	private String title;
	private String icon;
	/**
	 * The list price, shown struck through beside the promotion price when the two strings differ.
	 */
	private String price;
	/**
	 * May be null or empty; the list price is then shown in its place.
	 */
	private String promotionPrice;
	/**
	 * An int, shown after the search_volume string; 0 until set.
	 */
	private int volume;
	private String url;
	private String openIid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPromotionPrice() {
		return promotionPrice;
	}

	public void setPromotionPrice(String promotionPrice) {
		this.promotionPrice = promotionPrice;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getOpenIid() {
		return openIid;
	}

	public void setOpenIid(String openIid) {
		this.openIid = openIid;
	}
}
