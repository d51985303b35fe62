/*
 * Shows the comment thread for one item, named by the intent extras "code" and "type", and lets
 * the user post to it. The refresh gesture, load-more, taps on the empty view, the refresh button
 * and the first layout pass all call load(). load() runs a LoadTask, which fetches one page as a
 * JSON array and then replaces or appends the adapter's rows. The send button and the keyboard's
 * send action check for non-blank text and call addComment(), which runs a CommentTask and puts
 * the returned comment at the top. The adapter's init flag is the shared state: refresh paths set
 * it, and a load that leaves rows in the list clears it.
 */
package com.dalvevia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevia.adapter.CommentAdapter;
import com.dalvevia.config.ConfigManager;
import com.dalvevia.http.HttpHelper;
import com.dalvevia.social.SocialComment;
import com.dalvevia.social.SocialType;
import com.dalvevia.social.user.User;
import com.dalvevia.statusbar.StatusBarCompat;
import com.dalvevia.view.ToastDialog;
import com.dalvevia.view.refresh.RefreshListViewLayout;
import com.dalvevia.view.refresh.RefreshListViewLayout.OnLoadListener;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentActivity extends Activity {

	/**
	 * Parsed from the "type" extra. It falls back to SocialType.None when valueOf throws, as it
	 * does for a missing extra or an unknown name.
	 */
	private SocialType type;
	private String code;
	private RelativeLayout emptyDialog;
	private EditText comment;
	private CommentAdapter adapter;
	private Button send;
	private Button back;
	private ListView list;
	/**
	 * Copy of the edit text taken on the UI thread in addComment, so CommentTask's background
	 * thread reads this string and not the EditText.
	 */
	private String commentTxt = "";//评论内容
	private AnimationDrawable progress;
	private RelativeLayout progressDialog;
	private Button refresh;
	private RefreshListViewLayout pullRefreshListView;
	/**
	 * The latest load. It is kept so a new load can cancel the one before it; a cancelled
	 * AsyncTask gets onCancelled instead of onPostExecute, so only the newest result reaches the
	 * adapter.
	 */
	private LoadTask loadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);

		// 获取配置信息
		Intent intent = getIntent();
		code = intent.getStringExtra("code");
		try {
			type = SocialType.valueOf(intent.getStringExtra("type"));
		} catch (Exception e) {
			type = SocialType.None;
		}
		progressDialog = (RelativeLayout) this
				.findViewById(R.id.progress_dialog);
		progress = (AnimationDrawable) this.findViewById(R.id.progress)
				.getBackground();

		pullRefreshListView = (RefreshListViewLayout) this
				.findViewById(R.id.pull_refresh_listview);
		pullRefreshListView.setColorSchemeResources(R.color.holo_green_dark,
				R.color.holo_green_light, R.color.holo_blue_dark,
				R.color.holo_blue_light);
		pullRefreshListView
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Setting init before loading makes LoadTask ask for page 1 and clear the
						// old rows once results arrive.
						adapter.setInit(true);
						load();
					}
				});
		pullRefreshListView.setOnLoadListener(new OnLoadListener() {

			@Override
			public void onLoad() {
				// Load-more leaves the init flag alone, so LoadTask asks for the page after
				// adapter.getPage().
				load();

			}
		});

		emptyDialog = (RelativeLayout) this.findViewById(R.id.empty_dialog);
		emptyDialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				adapter.setInit(true);
				pullRefreshListView.setRefreshing(true);
				load();

			}
		});
		list = (ListView) this.findViewById(R.id.list);
		adapter = new CommentAdapter(this, list);

		comment = (EditText) this.findViewById(R.id.comment);

		send = (Button) this.findViewById(R.id.send);
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (comment.getText() != null
						&& comment.getText().toString().trim().length() > 0) {
					addComment();
				} else {
					ToastDialog.show(CommentActivity.this,
							getString(R.string.comment_empty),
							Toast.LENGTH_SHORT);
				}
			}
		});

		back = (Button) this.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommentActivity.this.finish();
			}
		});
		refresh = (Button) this.findViewById(R.id.refresh);
		refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.setInit(true);
				pullRefreshListView.setRefreshing(true);
				load();
			}
		});

		// 设置开始加载中
		pullRefreshListView.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The listener removes itself first, so the start-up load runs once and
						// not on every later layout. Waiting for layout lets setRefreshing show
						// the spinner; before Jelly Bean the removal method has the older name.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							pullRefreshListView.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						} else {
							pullRefreshListView.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}
						adapter.setInit(true);
						pullRefreshListView.setRefreshing(true);
						load();
					}
				});

		comment.setOnEditorActionListener(new EditText.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The return value reports whether the action was consumed: the offline case and
				// the empty-text toast return true, while a started send returns false, as
				// addComment does.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					if (comment.getText() != null
							&& comment.getText().toString().trim().length() > 0) {
						return addComment();
					} else {
						ToastDialog.show(CommentActivity.this,
								getString(R.string.comment_empty),
								Toast.LENGTH_SHORT);
						return true;
					}
				}
				return false;
			}
		});

		// 设置状态栏
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(
				R.color.head));

		// 统计代码
		try {
			MobclickAgent.onEvent(this, "comment");
		} catch (Exception ex) {
		}
		try {
			StatService.trackCustomEvent(this, "comment");
		} catch (Exception ex) {
		}
	}

	private void showProgress() {
		progressDialog.setVisibility(View.VISIBLE);
		progress.start();
	}

	private void hideProgress() {
		progressDialog.setVisibility(View.GONE);
		progress.stop();
	}

	private void load() {
		// When offline, the empty view is shown only if the adapter holds no rows, so rows already
		// on screen stay visible. Both spinners are stopped because no task will stop them.
		if (ConfigManager.isNetWork(this)) {
			emptyDialog.setVisibility(View.GONE);
			if (loadTask != null) {
				loadTask.cancel(true);
			}
			loadTask = new LoadTask();
			// From Honeycomb on, plain execute() runs tasks one after another on a shared serial
			// executor; here each call gets its own cached thread pool instead.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				loadTask.execute();
			} else {
				loadTask.executeOnExecutor(Executors.newCachedThreadPool());
			}
		} else {
			if (adapter.getCount() <= 0) {
				emptyDialog.setVisibility(View.VISIBLE);
			} else {
				emptyDialog.setVisibility(View.GONE);
			}
			pullRefreshListView.setRefreshing(false);
			pullRefreshListView.setLoading(false);
			ToastDialog.show(this, getString(R.string.net_failed),
					Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 加载评论
	 * 
	 */
	class LoadTask extends AsyncTask<Void, Integer, List<SocialComment>> {

		@Override
		protected List<SocialComment> doInBackground(Void... params) {
			List<SocialComment> comments = null;
			try {
				comments = new ArrayList<SocialComment>();
				String page = "1";
				// Page choice: an init load asks for "1"; otherwise, with getPage() at 2, the
				// request asks for "3".
				if (adapter.isInit()) {
					page = "1";
				} else {
					page = (adapter.getPage() + 1) + "";
				}

				// 通信交互
				String p = "";
				// p is the encrypted "code_type" string, URL-encoded. If encryption or encoding
				// throws, p stays empty and the request is still sent.
				try {
					p = URLEncoder.encode(
							ConfigManager.encrypt(code + "_" + type.name()),
							"utf-8");
				} catch (Exception ex) {
				}
				CharSequence sb = HttpHelper
						.downloadViaHttp(
								"https://www.recipes.example/CookBookService.svc/getComments?code="
										+ URLEncoder.encode(code, "utf-8")
										+ "&p="
										+ p
										+ "&type="
										+ URLEncoder.encode(type.name(),
												"utf-8") + "&page=" + page
										+ "&time="
										+ URLEncoder.encode(
												adapter.getTime(), "utf-8"), HttpHelper.ContentType.TEXT);
				// A blank response leaves an empty list, which onPostExecute reports as
				// load_finished and not as a failure.
				if (sb != null && sb.toString().trim().length() > 0) {
					JSONArray array = new JSONArray(sb.toString());
					if (array != null && array.length() > 0) {
						// Each element becomes one comment. Fields that are missing or JSON null
						// stay unset, and a User object is attached even when "user" is absent.
						for (int i = 0; i < array.length(); i++) {
							JSONObject jo = array.getJSONObject(i);
							SocialComment item = new SocialComment();
							User user = new User();

							if (jo.has("comment")&&!jo.isNull("comment")) {
								item.setComment(jo.getString("comment"));
							}
							if (jo.has("submitDate")&&!jo.isNull("submitDate")) {
								item.setSubmitDate(jo.getString("submitDate"));
							}
							if (jo.has("user")&&!jo.isNull("user")) {
								JSONObject _jo = jo.getJSONObject("user");
								if (_jo.has("name")&&!_jo.isNull("name")) {
									user.setName(_jo.getString("name"));
								}
								if (_jo.has("logo")&&!_jo.isNull("logo")) {
									user.setLogo(_jo.getString("logo"));
								}
								if (_jo.has("uid")&&!_jo.isNull("uid")) {
									user.setUid(_jo.getString("uid"));
								}
								if (_jo.has("type")&&!_jo.isNull("type")) {
									user.setType(_jo.getString("type"));
								}
								if (_jo.has("isMale")&&!_jo.isNull("isMale")) {
									user.setMale(_jo.getBoolean("isMale"));
								}
							}
							item.setUser(user);

							comments.add(item);
						}
					}
				}
			} catch (Exception ex) {
				// Any exception, such as malformed JSON or a null code in URLEncoder, returns
				// null, which onPostExecute tells apart from an empty list and reports as
				// net_failed.
				comments = null;
			}
			return comments;
		}

		@Override
		protected void onPostExecute(List<SocialComment> result) {
			// Three outcomes: rows arrived (clear first if this was an init load, then append), an
			// empty list (toast that loading is finished), or null (network failure toast).
			if (result != null) {
				if (result.size() > 0) {
					if(adapter.isInit()){
						adapter.clear();
					}
					adapter.addItems(result);					
				} else {
					ToastDialog.show(CommentActivity.this,
							getString(R.string.load_finished),
							Toast.LENGTH_SHORT);
				}
			} else {
				ToastDialog.show(CommentActivity.this,
						getString(R.string.net_failed), Toast.LENGTH_SHORT);
			}
			// init is cleared only when the list has rows, so after a first load that failed or
			// came back empty, the next load-more still asks for page 1.
			if (adapter.getCount() > 0) {
				adapter.setInit(false);
			}
			if (adapter.getCount() <= 0) {
				emptyDialog.setVisibility(View.VISIBLE);
			} else {
				emptyDialog.setVisibility(View.GONE);
			}
			pullRefreshListView.setRefreshing(false);
			pullRefreshListView.setLoading(false);
			super.onPostExecute(result);
		}

	}

	/**
	 * 提交评论任务
	 * 
	 * 
	 */
	class CommentTask extends AsyncTask<Void, Integer, SocialComment> {

		@Override
		protected SocialComment doInBackground(Void... arg0) {
			// Posts the new comment along with the current user's identity and returns the comment
			// as the server sends it back, or null on any failure.
			SocialComment comment = null;
			try {
				User user = User.getUser();
				// 通信交互
				String p = "";
				// p here is the encrypted "uid_type" of the current user. As in LoadTask, it stays
				// empty if that step throws.
				try {
					p = URLEncoder.encode(
							ConfigManager
									.encrypt(user.getUid() + "_" + user.getType()), "utf-8");
				} catch (Exception ex) {
				}
				// Each user field is URL-encoded and isMale is appended as "true" or "false". A
				// null uid, name, logo or type makes URLEncoder throw, and the task then returns
				// null.
				CharSequence sb = HttpHelper
						.downloadViaHttp(
								"https://www.recipes.example/CookBookService.svc/addComment?code="
										+ URLEncoder.encode(code, "utf-8")
										+ "&type="
										+ URLEncoder.encode(type.name(),
												"utf-8") + "&uid="
										+ URLEncoder.encode(user.getUid(), "utf-8")
										+ "&p=" + p + "&userName="
										+ URLEncoder.encode(user.getName(), "utf-8") + "&userLogo="
										+ URLEncoder.encode(user.getLogo(),"utf-8") + "&userType="
										+ URLEncoder.encode(user.getType(), "utf-8") + "&isMale="
										+ user.isMale() + "&comment="
										+ URLEncoder.encode(commentTxt, "utf-8"),
								HttpHelper.ContentType.JSON);

				// The reply is parsed as a single JSON object and mapped with the same field rules
				// LoadTask uses for each array element.
				if (sb != null && sb.toString().trim().length() > 0) {
					JSONObject jo = new JSONObject(sb.toString());
					if (jo != null) {
						comment = new SocialComment();
						User _user = new User();

						if (jo.has("comment")&&!jo.isNull("comment")) {
							comment.setComment(jo.getString("comment"));
						}
						if (jo.has("submitDate")&&!jo.isNull("submitDate")) {
							comment.setSubmitDate(jo.getString("submitDate"));
						}
						if (jo.has("user")&&!jo.isNull("user")) {
							JSONObject _jo = jo.getJSONObject("user");
							if (_jo.has("name")&&!_jo.isNull("name")) {
								_user.setName(_jo.getString("name"));
							}
							if (_jo.has("logo")&&!_jo.isNull("logo")) {
								_user.setLogo(_jo.getString("logo"));
							}
							if (_jo.has("uid")&&!_jo.isNull("uid")) {
								_user.setUid(_jo.getString("uid"));
							}
							if (_jo.has("type")&&!_jo.isNull("type")) {
								_user.setType(_jo.getString("type"));
							}
							if (_jo.has("isMale")&&!_jo.isNull("isMale")) {
								_user.setMale(_jo.getBoolean("isMale"));
							}
						}
						comment.setUser(_user);
					}
				}
			} catch (Exception ex) {
			}
			return comment;
		}

		/**
		 * 任务执行完成后回调
		 */
		@Override
		protected void onPostExecute(SocialComment result) {
			// The comment box is cleared only on success, so the text stays in place to resend
			// after a failure.
			if (result != null) {
				adapter.addTopItem(result);
				comment.setText("");
				if (adapter.getCount() <= 0) {
					emptyDialog.setVisibility(View.VISIBLE);
				} else {
					emptyDialog.setVisibility(View.GONE);
				}
			} else {
				ToastDialog.show(CommentActivity.this,
						getString(R.string.net_failed), Toast.LENGTH_SHORT);
			}
			// The progress overlay shown by addComment is hidden in both branches.
			hideProgress();
			super.onPostExecute(result);
		}
	}

	// 提交评论
	private boolean addComment() {
		// Stays false when a task was started and is set to true only in the offline branch.
		// onEditorAction returns this value.
		boolean flag = false;
		if (ConfigManager.isNetWork(this)) {
			// The text is taken here, before the background work starts.
			commentTxt = comment.getText().toString();
			CommentTask commentTask = new CommentTask();
			// The overlay stays up until CommentTask.onPostExecute hides it.
			showProgress();
			// 统计代码
			try {
				MobclickAgent.onEvent(this, "commentAdd");
			} catch (Exception ex) {
			}
			try {
				StatService.trackCustomEvent(this, "commentAdd");
			} catch (Exception ex) {
			}
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				commentTask.execute();
			} else {
				commentTask.executeOnExecutor(Executors.newCachedThreadPool());
			}
		} else {
			ToastDialog.show(this, getString(R.string.net_failed),
					Toast.LENGTH_SHORT);
			flag = true;
		}
		return flag;
	}

	public void onResume() {
		super.onResume();
		// Each analytics call has its own try block, so a failure in one service skips neither the
		// other service nor the lifecycle call.
		try {
			MobclickAgent.onResume(this);
		} catch (Exception ex) {
		}
		try {
			StatService.onResume(this);
		} catch (Exception ex) {
		}
	}

	public void onPause() {
		// The analytics pause calls run before super.onPause(), in the reverse order of onResume.
		try {
			MobclickAgent.onPause(this);
		} catch (Exception ex) {
		}
		try {
			StatService.onPause(this);
		} catch (Exception ex) {
		}
		super.onPause();
	}
}
