package com.dalvevia.cook;

/**
 * Sort orders for recipe lists. Each constant's comment names its ranking.
 */
public enum SearchType {
    Default,//按发布时间
    Liked,//按点赞
    Read,//按阅读量
    Share,//按分享量
    Comment,//按热评
    Volume//按最少
}
