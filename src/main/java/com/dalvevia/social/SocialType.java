/*
 * Kinds of content item; the chosen name is sent with comments, shares and likes.
 */
package com.dalvevia.social;

public enum SocialType {

    Cook,
    Product,
    Url,
    None;
}
