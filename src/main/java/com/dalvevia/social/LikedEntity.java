/*
 * Holds one like reply: the like count, whether this user has liked the item, and the item's code.
 */
package com.dalvevia.social;

public class LikedEntity {

    public int count;
    public boolean isLiked;
    public String code;
}
