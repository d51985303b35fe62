/*
 * Plain holder for one recipe placed in the basket, with its id, name, icon and ingredients kept
 * as strings that start as empty strings rather than null. BasketDBManager writes and reads these
 * four fields as the basket table's columns.
 */
package com.dalvevia.cook;

public class Basket {

    private String cookId = "";//菜谱ID
    private String cookName = "";//菜谱名称
    private String cookIcon = "";
    private String ingredients = "";//食材
    /**
     * Not among the fields BasketDBManager saves, so it starts false on every Basket read back
     * from the database.
     */
    private boolean isSelected;

    public String getCookName() {
        return cookName;
    }

    public void setCookName(String cookName) {
        this.cookName = cookName;
    }

    public String getIngredients() {
        return ingredients;
    }

    public void setIngredients(String ingredients) {
        this.ingredients = ingredients;
    }

    public String getCookId() {
        return cookId;
    }

    public void setCookId(String cookId) {
        this.cookId = cookId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getCookIcon() {
        return cookIcon;
    }

    public void setCookIcon(String cookIcon) {
        this.cookIcon = cookIcon;
    }
}
