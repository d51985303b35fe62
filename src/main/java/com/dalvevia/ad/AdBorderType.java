package com.dalvevia.ad;

/**
 * <p>
 * <b>Package</b> com.dalvevia.ad <br>
 * <p>
 * <b>Project</b> Cook <br>
 * <p>
 * <b>Description</b> <br>
 * 广点通广告边框类型:<br>
 */
public enum AdBorderType {
    bottom,//下边框
    top,//上边框
    none,//无边框
    all,//上下
}
