/*
 * Holds one share reply: the new share count and the code of the item that was shared.
 */
package com.dalvevia.social;

public class ShareEntity {
    public int count;
    public String code;
}
