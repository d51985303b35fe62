/*
 * Provides a bar of comment, like, share and collect buttons for one item, backed by SocialManager
 * for the social actions and by the local collect database for bookmarks. Every constructor
 * inflates the layout through init(Context). The click behaviour only exists once init(Activity,
 * code, type) has been called, and init(title, icon, ...) supplies the title and counts that the
 * collect action and the labels need. Like requests show a spinner until SocialManager calls back
 * Liked. Share counts arrive through the Share callback.
 */
package com.dalvevia.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevia.R;
import com.dalvevia.config.ConfigManager;
import com.dalvevia.cook.Collect;
import com.dalvevia.cook.database.CollectDBManager;
import com.dalvevia.social.LikedEntity;
import com.dalvevia.social.ShareEntity;
import com.dalvevia.social.SocialManager;
import com.dalvevia.social.SocialType;

public class ActionBarView extends LinearLayout implements SocialManager.OnLikedListener, SocialManager.OnShareListener {

	private TextView commentTv, likedTv, shareTv;
	/**
	 * Receives share-button clicks. The bar only forwards the click and leaves the sharing itself
	 * to this listener.
	 */
	private OnShareListener shareListener;
	private LinearLayout liked, comment, share, collect;

	private SocialManager socialManager;
	private CollectDBManager collectDBManager = new CollectDBManager();

	private ProgressBar likePb;
	private ImageView likedIv;
	private ImageView collectIv;
	/**
	 * title and icon are filled by the display init overload. code and type identify the item to
	 * SocialManager and to the collect table.
	 */
	private String title, icon, code;
	private SocialType type;
	private Activity context;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ActionBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	public ActionBarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public ActionBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ActionBarView(Context context) {
		super(context);
		init(context);
	}

	public SocialManager getSocialManager() {
		return socialManager;
	}

	public void setOnShareListener(OnShareListener mListener) {
		this.shareListener = mListener;
	}

	/**
	 * Called by every constructor. The layout is inflated without a parent and then added with
	 * full width and wrapped height, so the XML root's own layout parameters are replaced.
	 */
	public void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View root = inflater.inflate(R.layout.view_action_bar, null);
		commentTv = (TextView) root.findViewById(R.id.action_comment_tv);
		likedTv = (TextView) root.findViewById(R.id.action_liked_tv);
		shareTv = (TextView) root.findViewById(R.id.action_share_tv);

		comment = (LinearLayout) root.findViewById(R.id.action_comment);
		liked = (LinearLayout) root.findViewById(R.id.action_liked);
		share = (LinearLayout) root.findViewById(R.id.action_share);
		collect = (LinearLayout) root.findViewById(R.id.action_collect);

		likePb = (ProgressBar) root.findViewById(R.id.action_liked_pb);
		likedIv = (ImageView) root.findViewById(R.id.action_liked_iv);

		collectIv = (ImageView) root.findViewById(R.id.action_collect_iv);

		addView(root, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Must run after construction and before the buttons are used, because the click listeners and
	 * socialManager are set up only here. Calling it again replaces socialManager and the
	 * listeners.
	 */
	public void init(Activity context, String code, SocialType type) {
		this.context = context;
		this.code = code;
		this.type = type;
		socialManager = new SocialManager(context, code, type);
		liked.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The inner code reads the field through ActionBarView.this because the method
				// parameter of the same name shadows it.
				if (ConfigManager.isNetWork(ActionBarView.this.context)) {
					// The count and icon are hidden while the spinner shows. Liked restores them
					// whether or not the request succeeded.
					likedTv.setVisibility(View.GONE);
					likedIv.setVisibility(View.GONE);
					likePb.setVisibility(View.VISIBLE);
					socialManager.addLiked();
				} else
					ToastDialog.show(ActionBarView.this.context, ActionBarView.this.context.getString(R.string.net_failed), Toast.LENGTH_SHORT);
			}
		});

		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (shareListener != null)
					shareListener.Share();
			}
		});

		comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				socialManager.openComment();
			}
		});

		collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the bookmark. The icon changes only when the database add or delete
				// reports success, so it stays in step with what is stored.
				if(collectDBManager.isExist(ActionBarView.this.context, ActionBarView.this.code, ActionBarView.this.type.name())){
					if (collectDBManager.deleteCollect(ActionBarView.this.context, ActionBarView.this.code, ActionBarView.this.type.name()))
						collectIv.setImageResource(R.drawable.collect_action);
				}else{
					// An item can only be collected after the display init overload has set a
					// non-empty title. Until then, taps that would add do nothing.
					if(title != null && title.length() > 0){
						Collect collect = new Collect();
						collect.setId(ActionBarView.this.code);
						collect.setName(title);
						collect.setIcon(icon);
						collect.setType(ActionBarView.this.type.name());

						if (collectDBManager.addCollect(ActionBarView.this.context, collect))
							collectIv.setImageResource(R.drawable.collect_action_selected);
					}
				}
			}
		});

		// Registers this view so SocialManager's like and share results arrive at Liked and Share
		// below.
		socialManager.setOnLikedListener(this);
		socialManager.setOnShareListener(this);

		// Sets the initial collect icon from the database, so a previously bookmarked item shows
		// as selected.
		if (collectDBManager.isExist(context, code, type.name())) 
			collectIv.setImageResource(R.drawable.collect_action_selected);		
		else 
			collectIv.setImageResource(R.drawable.collect_action);		

	}

	public interface OnShareListener {
		public void Share();
	}

	/**
	 * A null entry means the like request failed. The spinner is still replaced by the old count
	 * and icon, and a network-failure toast is shown.
	 */
	@Override
	public void Liked(LikedEntity entry) {
		likePb.setVisibility(View.GONE);
		likedTv.setVisibility(View.VISIBLE);
		likedIv.setVisibility(View.VISIBLE);
		if (entry != null) {
			likedTv.setText(entry.count + "");
			if (entry.isLiked)
				likedIv.setImageResource(R.drawable.liked_action);
			else
				likedIv.setImageResource(R.drawable.unliked_action);
		} else
			ToastDialog.show(context, context.getString(R.string.net_failed), Toast.LENGTH_SHORT);
	}

	@Override
	public void Share(ShareEntity entity) {
		if (entity != null)
			shareTv.setText(entity.count + "");
	}

	/**
	 * Sets the labels and like state from already-known counts and stores the title and icon
	 * needed to build a Collect record. It also hides the spinner, ending any pending like
	 * display.
	 */
	public void init(String title, String icon, int shareCount, int commentCount, int likedCount, boolean isLiked) {
		this.title = title;
		this.icon = icon;

		likePb.setVisibility(View.GONE);
		likedTv.setVisibility(View.VISIBLE);
		likedIv.setVisibility(View.VISIBLE);

		shareTv.setText(shareCount + "");
		commentTv.setText(commentCount + "");
		likedTv.setText(likedCount + "");
		if (isLiked)
			likedIv.setImageResource(R.drawable.liked_action);
		else
			likedIv.setImageResource(R.drawable.unliked_action);
	}
}
