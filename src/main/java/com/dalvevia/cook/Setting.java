package com.dalvevia.cook;

/**
 * Holds a version ID and separate category and kitchen versions.
 */
public class Setting {
    public int id;//版本ID
    public int menuTypeVersion;//分类版本
    public int menuVersion;//厨房版本
}
