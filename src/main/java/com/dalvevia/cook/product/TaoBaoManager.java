/*
 * Opens Taobao trade pages (the cart, the order list and a product's detail page) through the
 * Alibaba Baichuan trade SDK, always from the Activity passed to the constructor. Each method
 * builds a page object, show parameters with OpenType.Auto and taoke parameters, then hands them
 * to AlibcTrade.show with a callback. Only the detail page reacts to failure. It then opens the
 * product's own URL in the app's WebActivity instead, showing a toast when that is impossible.
 * Opening a detail page also records a "product" event with two analytics services.
 */
package com.dalvevia.cook.product;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyCartsPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyOrdersPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.dalvevia.R;
import com.dalvevia.cook.Product;
import com.dalvevia.view.ToastDialog;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

public class TaoBaoManager {

	/**
	 * Activity used both to launch SDK pages and to start intents and show toasts from the failure
	 * callback.
	 */
	private Activity context;
	
	public TaoBaoManager(Activity context) {
		this.context = context;
	}
	
	public void showMyCarts() {
		AlibcBasePage page = new AlibcMyCartsPage();
		AlibcShowParams showparams = new AlibcShowParams(OpenType.Auto,false);
		AlibcTaokeParams params=new AlibcTaokeParams("YOUR_TAOKE_PID", null, "YOUR_TAOKE_PID");

		AlibcTrade.show(context, page, showparams, params, null, new AlibcTradeCallback() {

			@Override
			public void onTradeSuccess(AlibcTradeResult tradeResult) {
			}

			@Override
			public void onFailure(int code, String msg) {
			}});
	}
	
	public void showMyOrders() {
		AlibcBasePage page = new AlibcMyOrdersPage(0, false);
		AlibcShowParams showparams = new AlibcShowParams(OpenType.Auto,false);
		AlibcTaokeParams params=new AlibcTaokeParams("YOUR_TAOKE_PID", null, "YOUR_TAOKE_PID");

		AlibcTrade.show(context, page, showparams, params, null, new AlibcTradeCallback() {

			@Override
			public void onTradeSuccess(AlibcTradeResult tradeResult) {
			}

			@Override
			public void onFailure(int code, String msg) {
			}});
	}
	
	public void showProductDetail(Product product) {
		// Captured as a final local so the anonymous failure callback can still read it after this
		// method returns.
		final String url = product.getUrl();
		
		final AlibcShowParams showparams = new AlibcShowParams(OpenType.Auto,false);
		
		// The detail page is addressed by the product's open iid, while the URL is used only by
		// the fallback.
		AlibcBasePage page = new AlibcDetailPage(product.getOpenIid());
		AlibcTaokeParams params=new AlibcTaokeParams("YOUR_TAOKE_PID", null, "YOUR_TAOKE_PID");

		AlibcTrade.show(context, page, showparams, params, null, new AlibcTradeCallback() {

			@Override
			public void onTradeSuccess(AlibcTradeResult tradeResult) {
			}

			@Override
			public void onFailure(int code, String msg) {
				// Fall back to the in-app web page when the trade page cannot be shown
				try {
					// A null, empty or whitespace-only URL skips the fallback and shows the
					// url_empty message.
					if(url != null && url.trim().length() > 0) {
						Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
						// An explicit component makes the VIEW intent go to the app's WebActivity
						// rather than to any browser that handles the URL.
						i.setClassName("com.dalvevia", "com.dalvevia.WebActivity");
						// If no activity matches the explicit component, the url_no_app toast is
						// shown instead of calling startActivity.
						if (i.resolveActivity(context.getPackageManager()) != null) {
							context.startActivity(i);
						}else {
							ToastDialog.show(context, context.getString(R.string.url_no_app), Toast.LENGTH_SHORT);
						}
						
					}else {
						ToastDialog.show(context, context.getResources().getString(R.string.url_empty), Toast.LENGTH_SHORT);
					}
				}catch(Exception e) {
					ToastDialog.show(context, context.getResources().getString(R.string.open_failed), Toast.LENGTH_SHORT);
				}
			}
		});
		
		// Runs right after show is called, so the event is counted whatever the trade outcome.
		// Each analytics call has its own try, so a failure in one does not skip the other.
		try {
			MobclickAgent.onEvent(context,"product");
		}catch(Exception e) {}
		try {
			StatService.trackCustomEvent(context,"product");
		}catch(Exception e) {}
	}
}
