package com.dalvevia.cook;

/**
 * A collected recipe or page; type is its SocialType name. selected is only used while editing
 * the list and is never stored.
 */
public class Collect {

	private String id = "";
	private String name = "";
	private String icon = "";
	private String type = "";
	private boolean selected;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
