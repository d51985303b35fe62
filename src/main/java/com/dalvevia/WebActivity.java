package com.dalvevia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevia.ad.AdBorderType;
import com.dalvevia.ad.AdManager;
import com.dalvevia.config.ClipboardInterface;
import com.dalvevia.social.SocialManager;
import com.dalvevia.social.SocialType;
import com.dalvevia.statusbar.StatusBarCompat;
import com.dalvevia.view.ToastDialog;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends Activity {
    /**
     * Assigned in onCreate and read by every listener and lifecycle method, so all of them rely on
     * onCreate having completed.
     */
    private WebView web;
    private ProgressBar progress;
    private TextView title;
    private Button back, more, webBack, webNext;
    /**
     * Overlay menu toggled by the more button; a tap on the overlay itself or the back key closes
     * it, and each menu action closes it after running.
     */
    private RelativeLayout operationList;
    private TextView refresh, copy, share, browser;
    private ViewGroup ad;
    /**
     * Owns the banner placed inside ad and shows or hides the ad_shadow placeholder as the ad
     * arrives or fails.
     */
    private AdManager adManager;

    @SuppressLint({"ClickableViewAccessibility", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        web = (WebView) findViewById(R.id.web);
        WebSettings setting = web.getSettings();//基本设置
        setting.setJavaScriptEnabled(true);//是否支持Javascript
        setting.setJavaScriptCanOpenWindowsAutomatically(true);//支持打开窗口脚本
        setting.setSupportZoom(true);//支持缩放
        setting.setBuiltInZoomControls(true);//启用内置缩放装置
        setting.setDisplayZoomControls(false);//不显示缩放按钮
        setting.setAllowContentAccess(true);//允许通过URI读取内容
        setting.setDomStorageEnabled(true);//启用DOM存储
        setting.setAllowFileAccess(true);//允许访问文件
        // General file access stays on, but scripts in file: pages may not read other files or
        // content from other origins.
        setting.setAllowFileAccessFromFileURLs(false);
        setting.setAllowUniversalAccessFromFileURLs(false);
        // Together these lay a page out at its declared viewport width and zoom it out so the
        // whole width fits the screen.
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);

        ad = (ViewGroup) findViewById(R.id.ad);
        adManager = new AdManager(this);
        // The placeholder is registered before loadAd so it is already known when the banner
        // callback shows or hides it.
        adManager.setShadow(findViewById(R.id.ad_shadow));
        adManager.loadAd(ad, AdBorderType.none);

        progress = (ProgressBar) findViewById(R.id.progress);
        title = (TextView) findViewById(R.id.title);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between page title and URL: if the bar shows anything other than the
                // current title, such as the URL set in onPageStarted, it switches to the title;
                // otherwise it switches to the URL. For example, "Soup" on screen becomes the URL
                // on one tap and "Soup" again on the next.
                if (title.getText() == null || !title.getText().toString().equals(web.getTitle())) {
                    title.setText(web.getTitle());
                } else {
                    title.setText(web.getUrl());
                }
            }
        });

        back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        operationList = (RelativeLayout) findViewById(R.id.operation_list);
        operationList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operationList.setVisibility(View.GONE);
            }
        });
        more = (Button) findViewById(R.id.more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operationList.getVisibility() == View.VISIBLE) {
                    operationList.setVisibility(View.GONE);
                } else {
                    operationList.setVisibility(View.VISIBLE);
                }
            }
        });
        refresh = (TextView) findViewById(R.id.refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                web.reload();
                operationList.setVisibility(View.GONE);
            }
        });
        copy = (TextView) findViewById(R.id.copy);
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the URL of the page currently shown, not the one the activity was started
                // with.
                ClipboardInterface.setText(web.getUrl(), WebActivity.this);

                ToastDialog.show(WebActivity.this, getResources().getString(R.string.copy_tip), Toast.LENGTH_LONG);
                operationList.setVisibility(View.GONE);
            }
        });
        share = (TextView) findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = web.getUrl();
                String content = "";
                // The share text prefers the page title and falls back to the URL when the title
                // is null or empty.
                if (web.getTitle() != null && web.getTitle().length() > 0) {
                    content = web.getTitle();
                } else {
                    content = web.getUrl();
                }

                SocialManager socialManager = new SocialManager(WebActivity.this, url, SocialType.Url);
                // The message repeats the URL in full-width brackets only when it differs from the
                // content. Title "Soup" with URL u gives "Soup（ u ）". With no title, content
                // equals the URL and is sent alone. A null URL also sends content alone, which
                // short-circuits before content.equals is reached.
                socialManager.openShare(content, (url == null || content.equals(url) ? content : (content + "（ " + url  + " ）")), url, null);

                operationList.setVisibility(View.GONE);
            }
        });
        browser = (TextView) findViewById(R.id.browser);
        browser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // With no URL loaded, a toast is shown and the menu stays open.
                    if (web.getUrl() == null || web.getUrl().length() <= 0) {
                        ToastDialog.show(WebActivity.this, getResources().getString(R.string.url_empty), Toast.LENGTH_SHORT);
                        return;
                    }

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(web.getUrl()));//Url 就是你要打开的网址
                    // resolveActivity checks that some installed app handles ACTION_VIEW for this
                    // URI; without the check, startActivity would throw when none does. The menu
                    // closes only when an app was started.
                    if(intent.resolveActivity(getPackageManager()) != null){
                        startActivity(intent);
                        operationList.setVisibility(View.GONE);
                    } else {
                        ToastDialog.show(WebActivity.this, getResources().getString(R.string.url_no_app), Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    // Covers failures from URI parsing or from starting the other app, reporting
                    // them as a toast instead of crashing.
                    ToastDialog.show(WebActivity.this, getResources().getString(R.string.open_failed), Toast.LENGTH_SHORT);
                }
            }
        });

        webBack = (Button) findViewById(R.id.web_back);
        webBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guarded so a tap at the start of history does nothing. The button stays
                // clickable because onPageFinished only changes its drawable.
                if (web.canGoBack()) {
                    web.goBack();
                }
            }
        });
        webNext = (Button) findViewById(R.id.web_next);
        webNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (web.canGoForward()) {
                    web.goForward();
                }
            }
        });

        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 hides the bar. Any lower value makes it visible again if a previous
                // load hid it, then sets its level, so each new navigation brings the bar back.
                if (newProgress == 100) {
                    progress.setVisibility(View.GONE);
                } else {
                    if (progress.getVisibility() == View.GONE) {
                        progress.setVisibility(View.VISIBLE);
                    }
                    progress.setProgress(newProgress);
                }

                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String s) {
                super.onReceivedTitle(view, s);
                // The document title replaces the URL written by onPageStarted as soon as the page
                // reports it.
                title.setText(s);
            }
        });

        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap icon) {
                // Matches the scheme case-insensitively and ignores null or blank URLs, so only
                // store links leave the web view.
                if (url != null && url.trim().length() > 0 && url.toLowerCase().startsWith("market://")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        if(intent.resolveActivity(getPackageManager()) != null){
                            startActivity(intent);
                        } else {
                            ToastDialog.show(WebActivity.this, getResources().getString(R.string.market_no_app), Toast.LENGTH_SHORT);
                        }
                    } catch (Exception e) {
                        ToastDialog.show(WebActivity.this, getResources().getString(R.string.open_failed), Toast.LENGTH_SHORT);
                    }
                    // The web view cannot load the store's scheme itself.
                    view.stopLoading();
                }

                // Shows the URL while loading. onReceivedTitle or onPageFinished later replaces it
                // with the page title.
                title.setText(url);
                super.onPageStarted(view, url, icon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                title.setText(view.getTitle());

                // The plain drawables mark a direction that has history and the _pressed drawables
                // mark one that has none. The state is recomputed after every load because history
                // changes with each navigation.
                if (view.canGoBack()) {
                    webBack.setBackgroundResource(R.drawable.title_back);
                } else {
                    webBack.setBackgroundResource(R.drawable.title_back_pressed);
                }
                if (view.canGoForward()) {
                    webNext.setBackgroundResource(R.drawable.title_next);
                } else {
                    webNext.setBackgroundResource(R.drawable.title_next_pressed);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Repeats the title and button refresh from onPageFinished, so the buttons still
                // match the history when a page fails to load.
                title.setText(view.getTitle());

                if (view.canGoBack()) {
                    webBack.setBackgroundResource(R.drawable.title_back);
                } else {
                    webBack.setBackgroundResource(R.drawable.title_back_pressed);
                }
                if (view.canGoForward()) {
                    webNext.setBackgroundResource(R.drawable.title_next);
                } else {
                    webNext.setBackgroundResource(R.drawable.title_next_pressed);
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        // The launching Intent must carry a data URI; getData() returning null would throw here
        // before the page loads.
        web.loadUrl(getIntent().getData().toString());
        // Colours the system status bar to match the header.
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.head));
    }

    @Override
    public void onBackPressed() {
        // Back closes in this order: the open menu first, then one step of web history, and only
        // then the activity.
        if (operationList.getVisibility() == View.VISIBLE) {
            operationList.setVisibility(View.GONE);
        } else if (web.canGoBack()) {
            web.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // WebView onResume and onPause exist from API 11. Each call sits in its own try block
            // so that a failure in one does not skip the others.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && web != null) {
                web.onResume();
            }
        } catch (Exception e) {}

        try {
            MobclickAgent.onResume(this);
        } catch (Exception e) {}

        try {
            StatService.onResume(this);
        } catch (Exception e) {}
    }

    @Override
    protected void onPause() {
        // The web view and analytics are paused before super.onPause, mirroring onResume, which
        // calls super first.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && web != null) {
                web.onPause();
            }
        } catch (Exception e) {}

        try {
            MobclickAgent.onPause(this);
        } catch (Exception e) {}

        try {
            StatService.onPause(this);
        } catch (Exception e) {}

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try{
            if(web!=null) {
                // The web view is removed from its parent before destroy, so it is no longer in
                // the view hierarchy when torn down. This runs before super.onDestroy.
                ViewGroup vg = (ViewGroup) (web.getParent());
                if(vg!=null) {
                    vg.removeView(web);
                }
                web.destroy();
            }
        } catch (Exception e) {}
        super.onDestroy();
    }
}
