/*
 * A profile screen fragment that inflates its layout, wires tap handlers for other activities,
 * feedback, cart and order views, a rating dialog, an update check, sharing and image-cache
 * clearing, and shows the current user's name and avatar. The user display is filled once the
 * activity is created and refreshed when the user-center activity returns RESULT_OK. Update checks
 * run twice: silently when the view is created, toggling only a badge icon, and on tap behind a
 * progress overlay that is hidden when the check finds no update or when the SDK's update UI
 * completes.
 */
package com.dalvevia.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.dalvevia.AboutActivity;
import com.dalvevia.BasketActivity;
import com.dalvevia.CollectActivity;
import com.dalvevia.R;
import com.dalvevia.UserCenterActivity;
import com.dalvevia.config.ConfigManager;
import com.dalvevia.cook.product.TaoBaoManager;
import com.dalvevia.image.ImageHandler;
import com.dalvevia.social.SocialManager;
import com.dalvevia.social.SocialType;
import com.dalvevia.social.user.User;
import com.dalvevia.view.ToastDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class SelfFragment extends Fragment {

	/**
	 * Request code matched in onActivityResult to tell the user-center result apart from other
	 * results.
	 */
	private static int USER_LOGIN = 1;
	private RelativeLayout user;
	private ImageView userLogo;
	private TextView userName;
	
	private RelativeLayout progressDialog;
	/**
	 * Started and stopped together with the progressDialog overlay by showProgress and
	 * hideProgress.
	 */
	private AnimationDrawable progress;
	/**
	 * Badge shown when an update check reports update info, hidden when it reports none.
	 */
	private ImageView updateIcon;
	private LinearLayout update;
	
	private Button basket;
	private Button collect;
	private LinearLayout feedback;
	private LinearLayout cart;
	private LinearLayout order;
	private LinearLayout praise;
	private LinearLayout recommend;
	private LinearLayout clear;
	private LinearLayout about;
	
	/**
	 * Turns the loaded avatar bitmap into a circle in initUser's load listener.
	 */
	private ImageHandler imageHandler = new ImageHandler();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_self,container, false);
		
		progressDialog = (RelativeLayout) view.findViewById(R.id.progress_dialog);
		// The progress view's background must be an AnimationDrawable, or this cast throws
		// ClassCastException.
		progress = (AnimationDrawable) view.findViewById(R.id.progress).getBackground();
		// 用户
		user = (RelativeLayout) view.findViewById(R.id.user);
		user.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), UserCenterActivity.class);
				// Started from the fragment, so the result comes back to this fragment's
				// onActivityResult with USER_LOGIN.
				startActivityForResult(intent, USER_LOGIN);
			}
		});

		userLogo = (ImageView) view.findViewById(R.id.user_logo);
		userName = (TextView) view.findViewById(R.id.user_name);
		// 我管理的
		basket = (Button) view.findViewById(R.id.basket);
		basket.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isAdded()) {
					Intent intent = new Intent(getActivity(), BasketActivity.class);
					startActivity(intent);
				}
			}
		});

		collect = (Button) view.findViewById(R.id.collect);
		collect.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isAdded()) {
					Intent intent = new Intent(getActivity(), CollectActivity.class);
					startActivity(intent);
				}
			}
		});

		feedback = (LinearLayout) view.findViewById(R.id.self_feedback);
		feedback.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isAdded()) {
					// Without a connection the feedback screen is not opened and a net_failed
					// toast is shown instead.
					if (ConfigManager.isNetWork(getActivity())) {
						FeedbackAPI.openFeedbackActivity();
					} else {
						ToastDialog.show(getActivity(),getResources().getString(R.string.net_failed),Toast.LENGTH_SHORT);
					}
				}
			}
		});

		// The cart and order listeners below call this field, so it must be set before they run;
		// it is assigned only while the fragment is attached.
		if (isAdded()) {
			taoBaoManager = new TaoBaoManager(getActivity());
		}

		// 淘宝
		cart = (LinearLayout) view.findViewById(R.id.self_cart);
		cart.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				taoBaoManager.showMyCarts();
			}
		});
		order = (LinearLayout) view.findViewById(R.id.self_order);
		order.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				taoBaoManager.showMyOrders();
			}
		});

		praise = (LinearLayout) view.findViewById(R.id.self_praise);
		praise.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isAdded() && !getActivity().isFinishing()) {
					// Inflated with no parent because it becomes the dialog window's whole content
					// below.
					View alertLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_praise, null);
					
					final AlertDialog alert =  new AlertDialog.Builder(getActivity()).create();
					alert.setCanceledOnTouchOutside(true);
					// The layout is set on the window only after show(), because the dialog's own
					// content setup runs when it is first shown and would otherwise replace it;
					// the findViewById calls on win then find views in alertLayout.
					alert.show();
					Window win = alert.getWindow();
					win.setContentView(alertLayout);

					TextView dialogPraise = (TextView) win.findViewById(R.id.dialog_praise);
					dialogPraise.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							try {
								String marketUrl = "market://details?id=" + getActivity().getPackageName();
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(marketUrl));
								// If no installed app handles the market URI, a market_no_app
								// toast is shown and the dialog stays open.
								if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
									startActivity(intent);
									alert.dismiss();
								} else {
									ToastDialog.show(getActivity(),getResources().getString(R.string.market_no_app),Toast.LENGTH_SHORT);
								}
							} catch (Exception e) {
								// Any exception while building or starting the intent ends here
								// with an open_failed toast.
								ToastDialog.show(getActivity(),getResources().getString(R.string.open_failed),Toast.LENGTH_SHORT);
							}
						}
					});

					TextView dialogComplaints = (TextView) win.findViewById(R.id.dialog_complaints);
					dialogComplaints.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							if (ConfigManager.isNetWork(getActivity())) {
								FeedbackAPI.openFeedbackActivity();
								alert.dismiss();
							} else {
								ToastDialog.show(getActivity(),getResources().getString(R.string.net_failed),Toast.LENGTH_SHORT);
							}
						}
					});
				}
			}
		});

		updateIcon = (ImageView) view.findViewById(R.id.self_update_icon);
		update = (LinearLayout) view.findViewById(R.id.self_update);
		update.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isAdded()) {
					if (ConfigManager.isNetWork(getActivity())) {
						// The overlay shown here is hidden either by SettingCPCheckUpdateCallback
						// when no update is found or by SettingUICheckUpdateCallback after the
						// update UI ends.
						showProgress();
						BDAutoUpdateSDK.cpUpdateCheck(getActivity(), new SettingCPCheckUpdateCallback());
					} else {
						ToastDialog.show(getActivity(),getString(R.string.net_failed),Toast.LENGTH_SHORT);
					}
				}
			}
		});

		recommend = (LinearLayout) view.findViewById(R.id.self_recommend);
		recommend.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isAdded()) {
					String url = getString(R.string.app_url);
					String name = getString(R.string.app_name);
					SocialManager manager = new SocialManager(getActivity(), url, SocialType.Url);
					// Share text is the summary followed by the name and URL in full-width
					// brackets, e.g. summary "S", name "N", url "U" gives "S（ N：U ）".
					manager.openShare(name,getString(R.string.app_summary)+"（ "+name+"："+url+" ）", url, BitmapFactory.decodeResource(getResources(), R.drawable.logo_share));
				}
			}
		});
		clear = (LinearLayout) view.findViewById(R.id.self_clear);
		clear.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only the loader's disk cache is cleared; images held in its memory cache stay.
				ImageLoader.getInstance().clearDiskCache();
				ToastDialog.show(getActivity(),getString(R.string.clear_finished),Toast.LENGTH_SHORT);
			}
		});

		about = (LinearLayout) view.findViewById(R.id.self_about);
		about.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isAdded()) {
					Intent intent = new Intent(getActivity(), AboutActivity.class);
					startActivity(intent);
				}
			}
		});
		
		// Background check on view creation; its callback only toggles the update badge, with no
		// overlay or toast.
		if (isAdded() && ConfigManager.isNetWork(getActivity())) {
			BDAutoUpdateSDK.cpUpdateCheck(getActivity(), new NewCPCheckUpdateCallback());
		}
		return view;
	}

	private void showProgress(){
		progressDialog.setVisibility(View.VISIBLE);
		progress.start();
	}

	private void hideProgress(){
		progressDialog.setVisibility(View.GONE);
		progress.stop();
	}
	
	/**
	 * A cancelled or other result leaves the displayed name and avatar as they were.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == USER_LOGIN && resultCode == Activity.RESULT_OK) {
			initUser();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so userName and userLogo are already bound.
		if (isAdded()) {
			init();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void init() {
		initUser();
	}

	private void initUser() {
		// The gender-based icon serves as loading, empty-URI and failure image, and as the
		// fallback when there is no logo or setup throws.
		User user = User.getUser();
		int icon;
		if (user.isMale()) {
			icon = R.drawable.user_male;
		} else {
			icon = R.drawable.user_female;
		}
		userName.setText(user.getName());
		try {
			// A logo that is only whitespace counts as missing and shows the default icon.
			if (user.getLogo() != null && user.getLogo().trim().length() > 0) {
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(icon)
						.showImageForEmptyUri(icon)
						.showImageOnFail(icon)
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().displayImage(user.getLogo().trim(),userLogo, options,new ImageLoadingListener() {
							public void onLoadingStarted(String imageUri, View view) {
							}
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							}
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								if (loadedImage != null) {
									// Replaces the square image the loader displayed with a
									// circular copy.
									userLogo.setImageBitmap(imageHandler.makeCircle(loadedImage));
								}
							}
							public void onLoadingCancelled(String imageUri,View view) {
							}
						});
			} else {
				userLogo.setImageResource(icon);
			}
		} catch (Exception e) {
			// Any exception while setting up the load leaves the default icon in place.
			userLogo.setImageResource(icon);
		}
	}

	/**
	 * Ends the on-tap check by hiding the overlay once the SDK's update UI completes.
	 */
	private class SettingUICheckUpdateCallback implements UICheckUpdateCallback {
		@Override
		public void onCheckComplete() {
			hideProgress();
		}

	}

	private class SettingCPCheckUpdateCallback implements CPCheckUpdateCallback {
		@Override
		public void onCheckUpdateCallback(AppUpdateInfo appUpdateInfo, AppUpdateInfoForInstall appUpdateInfoForInstall) {
			// Both values null means no update: badge and overlay are hidden and an up-to-date
			// toast is shown.
			if (appUpdateInfo==null && appUpdateInfoForInstall==null) {
				updateIcon.setVisibility(View.GONE);
				hideProgress();
				// An answer that comes after the fragment left its activity shows no toast.
				if (isAdded()) {
					ToastDialog.show(getActivity(),getString(R.string.app_new_version),Toast.LENGTH_SHORT);
				}
			}else {
				updateIcon.setVisibility(View.VISIBLE);
				// The overlay stays visible here until SettingUICheckUpdateCallback hides it.
				BDAutoUpdateSDK.uiUpdateAction(getActivity(), new SettingUICheckUpdateCallback());
			}
		}
		
	}
	
	/**
	 * Used only by the check in onCreateView; it sets the badge and leaves the overlay and toasts
	 * alone.
	 */
	private class NewCPCheckUpdateCallback implements CPCheckUpdateCallback {
		@Override
		public void onCheckUpdateCallback(AppUpdateInfo appUpdateInfo, AppUpdateInfoForInstall appUpdateInfoForInstall) {
			if (appUpdateInfo==null && appUpdateInfoForInstall==null) {
				updateIcon.setVisibility(View.GONE);
			}else {
				updateIcon.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	/**
	 * Assigned in onCreateView and read by the cart and order click listeners.
	 */
	private TaoBaoManager taoBaoManager;
}
