/*
 * Shows the current user's name and avatar, plus one row per social platform whose check icon
 * mirrors whether UMShareAPI holds an authorization for that platform. Tapping a row either
 * deletes that authorization or starts one. The WEIXIN, QQ and SINA rows start it through addUser,
 * which also stores the platform profile in User. The other rows call doOauthVerify alone. Auth
 * callbacks lead to updateAuth, either directly or via the handler, which redraws the icon and,
 * for WEIXIN, QQ and SINA, drops the matching local user once authorization is gone.
 */
package com.dalvevia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvevia.image.ImageHandler;
import com.dalvevia.social.user.User;
import com.dalvevia.social.user.UserType;
import com.dalvevia.statusbar.StatusBarCompat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class UserCenterActivity extends Activity {
	private ImageView userLogo;
	private TextView userName;
	private Button back;

	private RelativeLayout weixin;
	private ImageView weixinSwitch;

	private RelativeLayout qq;
	private ImageView qqSwitch;

	/**
	 * The row and switch named weibo are driven by SHARE_MEDIA.TENCENT, both in onCreate and in
	 * updateAuth.
	 */
	private RelativeLayout weibo;
	private ImageView weiboSwitch;

	private RelativeLayout sina;
	private ImageView sinaSwitch;

	private RelativeLayout renren;
	private ImageView renrenSwitch;

	private RelativeLayout douban;
	private ImageView doubanSwitch;

	/**
	 * Used only to turn the loaded avatar bitmap into a circular copy.
	 */
	private ImageHandler imageHandler = new ImageHandler();

	/**
	 * Assigned in onCreate before any row listener is attached; the listeners, updateAuth and
	 * onActivityResult all read it.
	 */
	private UMShareAPI shareAPI;

	/**
	 * Built without an explicit Looper, so it binds to the thread that constructs the activity,
	 * normally the main thread. Messages whose obj is a SHARE_MEDIA become updateAuth calls there;
	 * any other message is ignored.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg != null && msg.obj instanceof SHARE_MEDIA){
				updateAuth((SHARE_MEDIA)msg.obj);
			}
		}
	};

	/**
	 * Listener for doOauthVerify. Only success is acted on; errors and cancels leave the icon as
	 * it was.
	 */
	private final UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onStart(SHARE_MEDIA share_media) {
		}

		@Override
		public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> stringStringMap) {
			// Posts the platform through the handler instead of calling updateAuth here, so the
			// view change runs on the handler's thread.
			Message msg = new Message();
			msg.obj = share_media;
			handler.sendMessage(msg);
		}

		@Override
		public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
		}

		@Override
		public void onCancel(SHARE_MEDIA share_media, int i) {
		}
	};

	/**
	 * Listener for deleteOauth. On success updateAuth finds the platform unauthorized, shows the
	 * empty check and, for WEIXIN, QQ and SINA, removes the local user.
	 */
	private final UMAuthListener umdelAuthListener = new UMAuthListener() {
		@Override
		public void onStart(SHARE_MEDIA share_media) {
		}
		@Override
		public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> stringStringMap) {
			Message msg = new Message();
			msg.obj = share_media;
			handler.sendMessage(msg);
		}

		@Override
		public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
		}

		@Override
		public void onCancel(SHARE_MEDIA share_media, int i) {
		}
	};

	@Override
	protected void onDestroy() {
		// Releases what UMShareAPI holds for this context before the activity is torn down.
		UMShareAPI.get(this).release();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);
		userLogo = (ImageView) findViewById(R.id.user_logo);
		userName = (TextView) findViewById(R.id.user_name);
		back  = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserCenterActivity.this.finish();
			}
		});

		shareAPI = UMShareAPI.get(this);
		weixin = (RelativeLayout) findViewById(R.id.weixin);
		weixinSwitch = (ImageView) findViewById(R.id.weixin_switch);

		// The initial icon comes from the SDK's stored authorization, not from User.
		if(shareAPI.isAuthorize(this, SHARE_MEDIA.WEIXIN)){
			weixinSwitch.setImageResource(R.drawable.setting_check_selected);
		}else{
			weixinSwitch.setImageResource(R.drawable.setting_check);
		}

		weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SHARE_MEDIA share_media = SHARE_MEDIA.WEIXIN;
				// Re-checked at tap time because authorization may have changed since onCreate.
				// Unauthorized WEIXIN goes through addUser, so the profile is stored before the
				// icon is redrawn.
				if(shareAPI.isAuthorize(UserCenterActivity.this, share_media)){
					shareAPI.deleteOauth(UserCenterActivity.this,share_media, umdelAuthListener);
				}else{
					addUser(share_media);
				}
			}
		});

		qq = (RelativeLayout) findViewById(R.id.qq);
		qqSwitch = (ImageView) findViewById(R.id.qq_switch);

		if(shareAPI.isAuthorize(this, SHARE_MEDIA.QQ)){
			qqSwitch.setImageResource(R.drawable.setting_check_selected);
		}else{
			qqSwitch.setImageResource(R.drawable.setting_check);
		}

		qq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SHARE_MEDIA share_media = SHARE_MEDIA.QQ;
				if(shareAPI.isAuthorize(UserCenterActivity.this, share_media)){
					shareAPI.deleteOauth(UserCenterActivity.this,share_media, umdelAuthListener);
				}else{
					addUser(share_media);
				}
			}
		});

		weibo = (RelativeLayout) findViewById(R.id.weibo);
		weiboSwitch = (ImageView) findViewById(R.id.weibo_switch);

		if(shareAPI.isAuthorize(this, SHARE_MEDIA.TENCENT)){
			weiboSwitch.setImageResource(R.drawable.setting_check_selected);
		}else{
			weiboSwitch.setImageResource(R.drawable.setting_check);
		}

		weibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SHARE_MEDIA share_media = SHARE_MEDIA.TENCENT;
				if(shareAPI.isAuthorize(UserCenterActivity.this, share_media)){
					shareAPI.deleteOauth(UserCenterActivity.this,share_media, umdelAuthListener);
				}else{
					// The OAuth flow needs a live activity, so it is skipped once this one is
					// finishing.
					if (!isFinishing()) {
						shareAPI.doOauthVerify(UserCenterActivity.this, share_media, umAuthListener);
					}
				}
			}
		});

		sina = (RelativeLayout) findViewById(R.id.sina);
		sinaSwitch = (ImageView) findViewById(R.id.sina_switch);

		if(shareAPI.isAuthorize(this, SHARE_MEDIA.SINA)){
			sinaSwitch.setImageResource(R.drawable.setting_check_selected);
		}else{
			sinaSwitch.setImageResource(R.drawable.setting_check);
		}

		sina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SHARE_MEDIA share_media = SHARE_MEDIA.SINA;
				if(shareAPI.isAuthorize(UserCenterActivity.this, share_media)){
					shareAPI.deleteOauth(UserCenterActivity.this,share_media, umdelAuthListener);
				}else{
					addUser(share_media);
				}
			}
		});

		renren = (RelativeLayout) findViewById(R.id.renren);
		renrenSwitch = (ImageView) findViewById(R.id.renren_switch);

		if(shareAPI.isAuthorize(this, SHARE_MEDIA.RENREN)){
			renrenSwitch.setImageResource(R.drawable.setting_check_selected);
		}else{
			renrenSwitch.setImageResource(R.drawable.setting_check);
		}

		renren.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SHARE_MEDIA share_media = SHARE_MEDIA.RENREN;
				// Like TENCENT and DOUBAN, RENREN only authorizes here: nothing is added to User,
				// and updateAuth removes no local user for it.
				if(shareAPI.isAuthorize(UserCenterActivity.this, share_media)){
					shareAPI.deleteOauth(UserCenterActivity.this,share_media, umdelAuthListener);
				}else{
					if (!isFinishing()) {
						shareAPI.doOauthVerify(UserCenterActivity.this, share_media, umAuthListener);
					}
				}
			}
		});

		douban = (RelativeLayout) findViewById(R.id.douban);
		doubanSwitch = (ImageView) findViewById(R.id.douban_switch);

		if(shareAPI.isAuthorize(this, SHARE_MEDIA.DOUBAN)){
			doubanSwitch.setImageResource(R.drawable.setting_check_selected);
		}else{
			doubanSwitch.setImageResource(R.drawable.setting_check);
		}

		douban.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SHARE_MEDIA share_media = SHARE_MEDIA.DOUBAN;
				if(shareAPI.isAuthorize(UserCenterActivity.this, share_media)){
					shareAPI.deleteOauth(UserCenterActivity.this,share_media, umdelAuthListener);
				}else{
					if (!isFinishing()) {
						shareAPI.doOauthVerify(UserCenterActivity.this, share_media, umAuthListener);
					}
				}
			}
		});

		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.head));

		// Runs last, so userName and userLogo are already bound.
		initUser();
	}

	/**
	 * Refreshes the name and avatar from User.getUser(). It runs at startup and after each add or
	 * remove, so the header follows the current user. The gender drawable is the fallback for an
	 * absent, blank or failing logo.
	 */
	private void initUser(){
		User user = User.getUser();
		int resId = (user.isMale() ? R.drawable.user_male : R.drawable.user_female);
		userName.setText(user.getName());
		try {
			// A null logo or one of only whitespace, e.g. "  ", trims to length 0 and shows the
			// gender drawable without touching the loader.
			if(user.getLogo() == null || user.getLogo().trim().length() <= 0){
				userLogo.setImageResource(resId);
			}else {
				// The gender drawable covers loading, empty-URI and failure states. RGB_565 uses 2
				// bytes per pixel instead of 4 for ARGB_8888, so a 200x200 avatar takes 80,000
				// bytes rather than 160,000.
				DisplayImageOptions logoOptions = new DisplayImageOptions.Builder()
						.showImageOnLoading(resId)
						.showImageForEmptyUri(resId)
						.showImageOnFail(resId)
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build();

				ImageLoader.getInstance().displayImage(user.getLogo().trim(), userLogo, logoOptions, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// Replaces the square bitmap the loader just set with a circular copy; a
						// null bitmap leaves the loader's result in place.
						if (loadedImage != null) {
							userLogo.setImageBitmap(imageHandler.makeCircle(loadedImage));
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			}
		}catch (Exception e){
			// Any exception thrown while building the options or starting the load falls back to
			// the gender drawable.
			userLogo.setImageResource(resId);
		}
	}

	/**
	 * Requests the platform profile. On success it stores the returned map in User, reports
	 * RESULT_OK, refreshes the header and redraws that platform's icon. Errors and cancels change
	 * nothing.
	 */
	private void addUser(SHARE_MEDIA share_media){
		shareAPI.getPlatformInfo(this, share_media, new UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA share_media) {

			}

			@Override
			public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

				// User is updated before initUser reads it back. setResult(RESULT_OK) tells the
				// launching activity that the account set changed.
				User.addUser(map, share_media);
				setResult(RESULT_OK);
				initUser();
				updateAuth(share_media);
			}

			@Override
			public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

			}

			@Override
			public void onCancel(SHARE_MEDIA share_media, int i) {

			}
		});
	}

	/**
	 * Removes the User entry keyed by the enum constant's name, e.g. UserType.Wechat becomes
	 * "Wechat", then reports RESULT_OK and refreshes the header. Only updateAuth calls it.
	 */
	private void removeUser(UserType userType){
		User.removeUser(userType.name());
		setResult(RESULT_OK);
		initUser();
	}

	/**
	 * Re-queries the SDK rather than trusting the callback, so the icon matches the stored state.
	 * Only WEIXIN, QQ and SINA map to a UserType and can remove a user. For TENCENT, RENREN and
	 * DOUBAN only the icon changes, and any other SHARE_MEDIA is ignored.
	 */
	private void updateAuth(SHARE_MEDIA share_media){
		if(share_media == SHARE_MEDIA.WEIXIN) {
			if(shareAPI.isAuthorize(this, SHARE_MEDIA.WEIXIN)){
				weixinSwitch.setImageResource(R.drawable.setting_check_selected);
			}else{
				weixinSwitch.setImageResource(R.drawable.setting_check);
				// Losing WEIXIN authorization also drops the local Wechat user, which re-runs
				// initUser.
				removeUser(UserType.Wechat);
			}
		}else if(share_media == SHARE_MEDIA.QQ){
			if(shareAPI.isAuthorize(this, SHARE_MEDIA.QQ)){
				qqSwitch.setImageResource(R.drawable.setting_check_selected);
			}else{
				qqSwitch.setImageResource(R.drawable.setting_check);
				removeUser(UserType.QQ);
			}
		}else if(share_media == SHARE_MEDIA.SINA){
			if(shareAPI.isAuthorize(this, SHARE_MEDIA.SINA)){
				sinaSwitch.setImageResource(R.drawable.setting_check_selected);
			}else{
				sinaSwitch.setImageResource(R.drawable.setting_check);
				removeUser(UserType.Sina);
			}
		}else if(share_media == SHARE_MEDIA.TENCENT){
			if(shareAPI.isAuthorize(this, SHARE_MEDIA.TENCENT)){
				weiboSwitch.setImageResource(R.drawable.setting_check_selected);
			}else{
				weiboSwitch.setImageResource(R.drawable.setting_check);
			}
		} else if (share_media == SHARE_MEDIA.RENREN) {
			if(shareAPI.isAuthorize(this, SHARE_MEDIA.RENREN)){
				renrenSwitch.setImageResource(R.drawable.setting_check_selected);
			}else{
				renrenSwitch.setImageResource(R.drawable.setting_check);
			}
		}else if(share_media == SHARE_MEDIA.DOUBAN){
			if(shareAPI.isAuthorize(this, SHARE_MEDIA.DOUBAN)){
				doubanSwitch.setImageResource(R.drawable.setting_check_selected);
			}else{
				doubanSwitch.setImageResource(R.drawable.setting_check);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each analytics call has its own try, so a failure in one still lets the other run and
		// never interrupts resume.
		try {
			MobclickAgent.onResume(this);
		}catch (Exception e){

		}
		try {
			StatService.onResume(this);
		}catch (Exception e){

		}
	}

	@Override
	public void onPause() {
		// Analytics pause is recorded before super.onPause(), mirroring onResume, which records
		// after super.onResume().
		try {
			MobclickAgent.onPause(this);
		}catch (Exception e){

		}
		try {
			StatService.onPause(this);
		}catch (Exception e){

		}
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The SDK needs the result returned from the platform's login screen to finish an
		// authorization and invoke the listeners above.
		shareAPI.onActivityResult(requestCode, resultCode, data);
	}
}
