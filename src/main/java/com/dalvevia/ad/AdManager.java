/*
 * Places a Tencent GDT banner ad inside a caller-supplied container and shows or hides its border
 * lines and an outside placeholder view as the ad arrives or fails. loadAd stores the container
 * and border style, inflates view_ad around a new banner, and requests an ad. The listener then
 * calls showView and logs Umeng events whose names start with the guangdiantong prefix. topLine
 * and bottomLine are only set by addAd, so showView called before loadAd affects only the
 * placeholder.
 */
package com.dalvevia.ad;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalvevia.R;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

/**
 * <p>
 * <b>Package</b> com.dalvevia.ad <br>
 * <p>
 * <b>Project</b> Cook <br>
 * <p>
 * <b>Description</b> <br>
 * 广点通广告控制类：<br>
 */
public class AdManager {

    private Activity context;
    private ViewGroup ad;//广告控件父组件
    /**
     * Read only by showView when an ad arrives; none shows no border line.
     */
    private AdBorderType type = AdBorderType.none;//广告边框风格
    private View topLine;//顶部线
    private View bottomLine;//底部线
    /**
     * Optional; every use is null-checked, so without setShadow only the border lines react.
     */
    private View shadow;//广告占位view

    /**
     * Event names are this prefix plus "_ad_failed", "_ad" or "_ad_click".
     */
    public static final String guangdiantong = "guangdiantong";//友盟广点通事件名前缀

    public AdManager(Activity context) {
        this.context = context;
    }

    /**
     * 加载广告<br>
     * @param ad 广告控件父组件
     * @param type 广告边框风格
     */
    public void loadAd(ViewGroup ad, AdBorderType type) {
        // Stored before addAd because addAd writes into this.ad, and the type is read later by the
        // listener through showView.
        this.ad = ad;
        this.type = type;

        //创建广告
        final BannerView banner = new BannerView(context, ADSize.BANNER, GdtAd.APPID, GdtAd.BannerPosID);
        //添加广告
        addAd(banner);

        //设置广告轮播时间
        banner.setRefresh(30);
        //设置广告回调
        banner.setADListener(new AbstractBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                // Logging errors are swallowed so analytics cannot break hiding the ad.
                showView(false);

                try {
                    MobclickAgent.onEvent(context, guangdiantong + "_" + "ad_failed");
                } catch (Exception e){}
            }

            @Override
            public void onADReceiv() {
                showView(true);

                try {
                    MobclickAgent.onEvent(context, guangdiantong + "_" + "ad");
                } catch (Exception e){}
            }

            @Override
            public void onADClicked() {
                try {
                    MobclickAgent.onEvent(context, guangdiantong + "_" + "ad_click");
                } catch (Exception e){}
            }
        });
        //加载广告
        banner.loadAD();
    }

    /**
     * add广告
     *
     * @param view
     */
    private void addAd(View view) {
        // Clearing first means a second loadAd replaces the earlier banner instead of stacking
        // another one.
        ad.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the explicit LayoutParams passed to ad.addView supply the
        // full-width, wrap-content size.
        View v = inflater.inflate(R.layout.view_ad, null);
        LinearLayout adView = (LinearLayout) v.findViewById(R.id.ad_view);
        adView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        topLine = v.findViewById(R.id.ad_top);
        bottomLine = v.findViewById(R.id.ad_bottom);

        ad.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 广告是否显示<br>
     *
     * @param isShow true：显示；false：不显示
     */
    public void showView(boolean isShow) {
        // Showing only turns on the lines chosen by type: for top, the top line becomes visible
        // and the bottom line keeps its current state. Hiding turns off both lines and the
        // placeholder whatever the type.
        if (isShow) {
            if (type == AdBorderType.all) {
                if (topLine != null) {
                    topLine.setVisibility(View.VISIBLE);
                }
                if (bottomLine != null) {
                    bottomLine.setVisibility(View.VISIBLE);
                }
            } else if (type == AdBorderType.top) {
                if (topLine != null) {
                    topLine.setVisibility(View.VISIBLE);
                }
            } else if (type == AdBorderType.bottom) {
                if (bottomLine != null) {
                    bottomLine.setVisibility(View.VISIBLE);
                }
            }
            if (shadow != null) {
                shadow.setVisibility(View.VISIBLE);
            }

        } else {
            if (topLine != null) {
                topLine.setVisibility(View.GONE);
            }
            if (bottomLine != null) {
                bottomLine.setVisibility(View.GONE);
            }
            if (shadow != null) {
                shadow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置广告占位view
     *
     * @param shadow 广告占位view，随广告显示或隐藏
     */
    public void setShadow(View shadow) {
        // Should be called before loadAd so the first ad callback can already toggle the
        // placeholder.
        this.shadow = shadow;
    }
}
