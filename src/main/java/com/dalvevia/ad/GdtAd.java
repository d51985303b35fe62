package com.dalvevia.ad;

/**
 * <p>
 * <b>Package</b> com.dalvevia.ad <br>
 * <p>
 * <b>Project</b> Cook <br>
 * <p>
 * <b>Description</b> <br>
 * 广点通广告类：<br>
 */
public class GdtAd {
    public static final String APPID = "YOUR_GDT_APP_ID";

    public static final String BannerPosID = "YOUR_GDT_BANNER_POS_ID";

    public static final String SplashPosID = "YOUR_GDT_SPLASH_POS_ID";
}
