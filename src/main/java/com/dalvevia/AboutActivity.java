/*
 * Builds an about screen whose rows each react to a tap: the qq and weixin rows copy a string
 * resource to the clipboard, show a toast and then try to open another app's launcher activity,
 * the email rows open a mailto link, and the remaining rows send a URL resource to WebActivity in
 * this package. Every handler asks the package manager whether something can handle its intent
 * before starting it, and otherwise shows a toast or does nothing. The scanning, weather, light
 * and cook rows also report a named event to two analytics libraries. onResume and onPause bracket
 * the screen's visible time for those same libraries.
 */
package com.dalvevia;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevia.config.ClipboardInterface;
import com.dalvevia.config.ConfigManager;
import com.dalvevia.statusbar.StatusBarCompat;
import com.dalvevia.view.ToastDialog;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于界面
 */
public class AboutActivity extends Activity {

	private TextView version;			// 版本号
	private Button back;				// 返回按钮
	/**
	 * The row and its text view qqTxt get identical listeners, so a tap on either one produces the
	 * same clipboard copy, toast and launch attempt; the weixin, email and url pairs work the same
	 * way.
	 */
	private RelativeLayout qq;			// QQ按钮
	private RelativeLayout weixin;		// 微信按钮
	private TextView qqTxt;				// QQ文字按钮
	private TextView weixinTxt;			// 微信文字按钮
	private RelativeLayout email;		// 邮件按钮
	private TextView emailTxt;			// 邮件文字按钮
	private RelativeLayout url;			// 网址按钮
	private TextView urlTxt;			// 网址文字按钮
	private RelativeLayout scanning;	// 扫码按钮
	private RelativeLayout weather;		// 天气按钮
	private RelativeLayout light;		// 手电按钮
	private RelativeLayout cook;		// 厨易按钮

	/**
	 * Adds nothing beyond the base behaviour; the analytics sessions are closed in onPause
	 * instead.
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	/**
	 * The layout is inflated first because every findViewById below looks up views in it and would
	 * return null before it exists; then each row is wired, and the status bar is tinted last.
	 */
	@Override
    protected void onCreate(Bundle b){
        super.onCreate(b);

        // 设置视图
        setContentView(R.layout.activity_about);

        // 版本号
        version = (TextView)findViewById(R.id.cook_version);
        // Joins the localized label, one space and the version name from ConfigManager, so a label
        // "Version" and a name "2.1" display as "Version 2.1".
        version.setText(getString(R.string.app_version) + " " + ConfigManager.getVersionName(this));

        // 返回键
        back = (Button)this.findViewById(R.id.back);
        // Finishing returns to whatever screen started this one; no result is set.
        back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0){
				AboutActivity.this.finish();
			}
		});

		// 加入QQ群
		qq = (RelativeLayout)findViewById(R.id.qq);
		// The copy and the toast come before the launch, so the number is already on the clipboard
		// and the toast is queued before the other app takes the foreground.
		qq.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0){
				ClipboardInterface.setText(AboutActivity.this.getString(R.string.qq_group_number), AboutActivity.this);
				ToastDialog.show(AboutActivity.this, AboutActivity.this.getResources().getString(R.string.qq_group_number_copy), Toast.LENGTH_LONG);
				try{
					// 跳转到QQ
					Intent intent = new Intent();
					// An explicit component naming the other app's entry activity; together with
					// ACTION_MAIN and CATEGORY_LAUNCHER it acts like a tap on that app's launcher
					// icon.
					ComponentName cmp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity");
					intent.setAction(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					// NEW_TASK starts the other app in its own task instead of stacking it on this
					// activity's task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setComponent(cmp);
					// 检查是否存在这个组件
					if (intent.resolveActivity(AboutActivity.this.getPackageManager()) != null){ 
						// Request code 1 marks this launch, while the weixin launches pass 0.
						AboutActivity.this.startActivityForResult(intent, 1);
					}
				}catch (Exception e){}
			}
		});

		// 加入微信公众号
		weixin = (RelativeLayout)findViewById(R.id.weixin);
		// Same sequence as the qq row, but with the weixin string resources and the other app's
		// launcher component.
		weixin.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0){
				ClipboardInterface.setText(AboutActivity.this.getString(R.string.weixin_number), AboutActivity.this);
				ToastDialog.show(AboutActivity.this, AboutActivity.this.getResources().getString(R.string.weixin_number_copy), Toast.LENGTH_LONG);
				try{
					// 跳转到微信
					Intent intent = new Intent();
					ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
					intent.setAction(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setComponent(cmp);
					// 检查是否存在这个组件
					if(intent.resolveActivity(AboutActivity.this.getPackageManager()) != null){ 
						AboutActivity.this.startActivityForResult(intent, 0);
					}
				}catch (Exception e){}
			}
        });

        // 加入QQ群组
		qqTxt = (TextView)findViewById(R.id.qq_txt);
		// Duplicates the qq row's handler, so a change to one must be repeated here to keep both
		// views behaving alike.
		qqTxt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0){
				ClipboardInterface.setText(AboutActivity.this.getString(R.string.qq_group_number), AboutActivity.this);
				ToastDialog.show(AboutActivity.this, AboutActivity.this.getResources().getString(R.string.qq_group_number_copy), Toast.LENGTH_LONG);
				try{
					// 跳转到QQ
					Intent intent = new Intent();
					ComponentName cmp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity");
					intent.setAction(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setComponent(cmp);
					// 检查是否存在这个组件
					if (intent.resolveActivity(AboutActivity.this.getPackageManager()) != null){ 
						AboutActivity.this.startActivityForResult(intent, 1);
					}
				}catch (Exception e){}
			}
		});

		// 加入微信公众号
		weixinTxt = (TextView)findViewById(R.id.weixin_txt);
		// Duplicates the weixin row's handler; keep the two in step.
		weixinTxt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0){
				ClipboardInterface.setText(AboutActivity.this.getString(R.string.weixin_number), AboutActivity.this);
				ToastDialog.show(AboutActivity.this, AboutActivity.this.getResources().getString(R.string.weixin_number_copy), Toast.LENGTH_LONG);
				try{
					// 跳转到微信
					Intent intent = new Intent();
					ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
					intent.setAction(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setComponent(cmp);
					// 检查是否存在这个组件
					if(intent.resolveActivity(AboutActivity.this.getPackageManager()) != null){ 
						AboutActivity.this.startActivityForResult(intent, 0);
					}
				}catch (Exception e){}
			}
        });

        // 加入邮件按钮
		email = (RelativeLayout)findViewById(R.id.email);
		// Unlike the chat rows, this handler tells the user when the link cannot be opened.
		email.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0){
				try{
					// 检测是否有界面可以识别
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);    
					// Prefixing the stored address with the mailto scheme is what lets installed
					// mail clients match this ACTION_VIEW intent.
					Uri content_url = Uri.parse("mailto:" + AboutActivity.this.getString(R.string.app_email));   
					intent.setData(content_url);
					// 检查是否存在这个组件
					if (intent.resolveActivity(AboutActivity.this.getPackageManager()) != null){ 
						AboutActivity.this.startActivity(intent);
					}else{ // 没有对应的应用程序
						ToastDialog.show(AboutActivity.this, AboutActivity.this.getResources().getString(R.string.email_no_app), Toast.LENGTH_SHORT);
					}
				}catch(Exception e){
		        	ToastDialog.show(AboutActivity.this, AboutActivity.this.getResources().getString(R.string.open_failed), Toast.LENGTH_SHORT);
				}
			}
		});

        // 邮件
		emailTxt = (TextView)findViewById(R.id.email_txt);
		// Duplicates the email row's handler; keep the two in step.
		emailTxt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0){
				try{
					// 检测是否有界面可以识别
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);    
					Uri content_url = Uri.parse("mailto:" + AboutActivity.this.getString(R.string.app_email));   
					intent.setData(content_url); 
					// 检查是否存在这个组件
					if (intent.resolveActivity(AboutActivity.this.getPackageManager()) != null){ 
						AboutActivity.this.startActivity(intent);
					}else{ // 没有对应的应用程序
						ToastDialog.show(AboutActivity.this, AboutActivity.this.getResources().getString(R.string.email_no_app), Toast.LENGTH_SHORT);
					}
				}catch(Exception e){
		        	ToastDialog.show(AboutActivity.this, AboutActivity.this.getResources().getString(R.string.open_failed), Toast.LENGTH_SHORT);
				}
			}
		});

		// 加入网址按钮
		url = (RelativeLayout)findViewById(R.id.url);
		// The stored URL is opened in this app's own WebActivity and not in an external browser.
		url.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0){
				try{
					// 检测是否有界面可以识别
					// 打开网页
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);    
					Uri content_url = Uri.parse(AboutActivity.this.getString(R.string.app_url));  
					intent.setData(content_url);
					// setClassName makes the intent explicit, so the URI is only data for
					// WebActivity, and the check below succeeds only if that activity is
					// registered in the installed package.
					intent.setClassName("com.dalvevia", "com.dalvevia.WebActivity");					
					// 检查是否存在这个组件
					if(intent.resolveActivity(AboutActivity.this.getPackageManager()) != null){ 
						AboutActivity.this.startActivity(intent);
					}else{ // 没有对应的应用程序
						ToastDialog.show(AboutActivity.this, AboutActivity.this.getResources().getString(R.string.url_no_app), Toast.LENGTH_SHORT);
					}
				}catch(Exception e){
		        	ToastDialog.show(AboutActivity.this, AboutActivity.this.getResources().getString(R.string.open_failed), Toast.LENGTH_SHORT);
				}
			}
		});
		// 网址
		urlTxt = (TextView)findViewById(R.id.url_txt);
		// Duplicates the url row's handler; keep the two in step.
		urlTxt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0){
				try{
					// 检测是否有界面可以识别
					// 打开网页
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);    
					Uri content_url = Uri.parse(AboutActivity.this.getString(R.string.app_url));  
					intent.setData(content_url);
					intent.setClassName("com.dalvevia", "com.dalvevia.WebActivity");					
					// 检查是否存在这个组件
					if(intent.resolveActivity(AboutActivity.this.getPackageManager()) != null){ 
						AboutActivity.this.startActivity(intent);
					}else{ // 没有对应的应用程序
						ToastDialog.show(AboutActivity.this, AboutActivity.this.getResources().getString(R.string.url_no_app), Toast.LENGTH_SHORT);
					}
				}catch(Exception e){
		        	ToastDialog.show(AboutActivity.this, AboutActivity.this.getResources().getString(R.string.open_failed), Toast.LENGTH_SHORT);
				}
			}
		});

		// 加入扫码按钮
		scanning = (RelativeLayout)findViewById(R.id.scanning);
		// The events are recorded after the launch block, so "scanning" is reported whether the
		// launch succeeded, showed a toast or failed.
		scanning.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0){
				try{
					// 检测是否有界面可以识别
					// 打开网页
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);    
					Uri content_url = Uri.parse(AboutActivity.this.getString(R.string.app_scanning_url));  
					intent.setData(content_url);
					intent.setClassName("com.dalvevia", "com.dalvevia.WebActivity");					
					// 检查是否存在这个组件
					if(intent.resolveActivity(AboutActivity.this.getPackageManager()) != null){ 
						AboutActivity.this.startActivity(intent);
					}else{ // 没有对应的应用程序
						ToastDialog.show(AboutActivity.this, AboutActivity.this.getResources().getString(R.string.url_no_app), Toast.LENGTH_SHORT);
					}
				}catch(Exception e){
		        	ToastDialog.show(AboutActivity.this, AboutActivity.this.getResources().getString(R.string.open_failed), Toast.LENGTH_SHORT);
				}
				// 友盟信息
				try{
					// Each analytics call has its own try block, so an error in one library does
					// not stop the other from recording the event.
					MobclickAgent.onEvent(AboutActivity.this, "scanning");
				}catch (Exception e){}
				// 腾讯信息
				try{
					StatService.trackCustomEvent(AboutActivity.this, "scanning");
				}catch (Exception e){}
			}
		});

		// 加入天气按钮
		weather = (RelativeLayout)findViewById(R.id.weather);
		// Same pattern as the scanning row, with the weather URL resource and the event name
		// "weather".
		weather.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0){
				try{
					// 检测是否有界面可以识别
					// 打开网页
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);    
					Uri content_url = Uri.parse(AboutActivity.this.getString(R.string.app_weather_url));  
					intent.setData(content_url);
					intent.setClassName("com.dalvevia", "com.dalvevia.WebActivity");					
					// 检查是否存在这个组件
					if(intent.resolveActivity(AboutActivity.this.getPackageManager()) != null){ 
						AboutActivity.this.startActivity(intent);
					}else{ // 没有对应的应用程序
						ToastDialog.show(AboutActivity.this, AboutActivity.this.getResources().getString(R.string.url_no_app), Toast.LENGTH_SHORT);
					}
				}catch(Exception e){
		        	ToastDialog.show(AboutActivity.this, AboutActivity.this.getResources().getString(R.string.open_failed), Toast.LENGTH_SHORT);
				}
				// 友盟信息
				try{
					MobclickAgent.onEvent(AboutActivity.this, "weather");
				}catch (Exception e){}
				// 腾讯信息
				try{
					StatService.trackCustomEvent(AboutActivity.this, "weather");
				}catch (Exception e){}
			}
		});

		// 加入闪光灯按钮
		light = (RelativeLayout)findViewById(R.id.light);
		// Same pattern again, with the light URL resource and the event name "light".
		light.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0){
				try{
					// 检测是否有界面可以识别
					// 打开网页
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);    
					Uri content_url = Uri.parse(AboutActivity.this.getString(R.string.app_light_url));  
					intent.setData(content_url);
					intent.setClassName("com.dalvevia", "com.dalvevia.WebActivity");					
					// 检查是否存在这个组件
					if(intent.resolveActivity(AboutActivity.this.getPackageManager()) != null){ 
						AboutActivity.this.startActivity(intent);
					}else{ // 没有对应的应用程序
						ToastDialog.show(AboutActivity.this, AboutActivity.this.getResources().getString(R.string.url_no_app), Toast.LENGTH_SHORT);
					}
				}catch(Exception e){
		        	ToastDialog.show(AboutActivity.this, AboutActivity.this.getResources().getString(R.string.open_failed), Toast.LENGTH_SHORT);
				}
				// 友盟信息
				try{
					MobclickAgent.onEvent(AboutActivity.this, "light");
				}catch (Exception e){}
				// 腾讯信息
				try{
					StatService.trackCustomEvent(AboutActivity.this, "light");
				}catch (Exception e){}
			}
		});

        // 加入厨易按钮
		cook = (RelativeLayout)findViewById(R.id.cook);
		// Loads the same app_url resource as the url row, but unlike that row it also reports an
		// event, named "app".
		cook.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0){
				try{
					// 检测是否有界面可以识别
					// 打开网页
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);    
					Uri content_url = Uri.parse(AboutActivity.this.getString(R.string.app_url));  
					intent.setData(content_url);
					intent.setClassName("com.dalvevia", "com.dalvevia.WebActivity");					
					// 检查是否存在这个组件
					if(intent.resolveActivity(AboutActivity.this.getPackageManager()) != null){ 
						AboutActivity.this.startActivity(intent);
					}else{ // 没有对应的应用程序
						ToastDialog.show(AboutActivity.this, AboutActivity.this.getResources().getString(R.string.url_no_app), Toast.LENGTH_SHORT);
					}
				}catch(Exception e){
		        	ToastDialog.show(AboutActivity.this, AboutActivity.this.getResources().getString(R.string.open_failed), Toast.LENGTH_SHORT);
				}
				// 友盟信息
				try{
					MobclickAgent.onEvent(AboutActivity.this, "app");
				}catch (Exception e){}
				// 腾讯信息
				try{
					StatService.trackCustomEvent(AboutActivity.this, "app");
				}catch (Exception e){}
			}
		});

		// 设置状态栏颜色
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.head));
    }
	
	/**
	 * Resumes the base class first, then starts this screen's session in both analytics libraries,
	 * each one guarded separately so a failure cannot break resuming.
	 */
	@Override
	public void onResume(){
		super.onResume();
		// 友盟信息
		try{
			MobclickAgent.onResume(this);
		}catch (Exception e){}
		// 腾讯信息
		try{
			StatService.onResume(this);
		}catch (Exception e){}
	}

	/**
	 * The order is the reverse of onResume: both libraries end their sessions first, and the base
	 * class pauses last.
	 */
	@Override
	public void onPause(){
		// 友盟信息
		try{
			MobclickAgent.onPause(this);
		}catch (Exception e){}
		// 腾讯信息
		try{
			StatService.onPause(this);
		}catch (Exception e){}
		super.onPause();
	}
}
