package com.dalvevia.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevia.R;
import com.dalvevia.image.ImageHandler;
import com.dalvevia.social.SocialComment;
import com.dalvevia.social.user.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists the comments of one recipe or page. It binds itself to the list on construction. page
 * counts addItems calls since the last clear. time is the moment the first page was asked for;
 * every page request sends it, so comments written later do not shift the pages.
 */
public class CommentAdapter extends BaseAdapter {

	private List<SocialComment> items = new ArrayList<SocialComment>();
	private boolean isInit = true;
	private int page;
	private String time;
	private Activity context;

	public CommentAdapter(Activity context, ListView list) {
		this.items = new ArrayList<SocialComment>();
		this.context = context;
		this.time = now();
		list.setAdapter(this);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
				.format(new Date());
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null && position >= 0 && position < items.size() ? items
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return items != null && position >= 0 && position < items.size() ? position
				: -1;
	}

	/**
	 * Appends one page and counts it in page. A null list makes addAll throw.
	 */
	public void addItems(List<SocialComment> items) {
		this.items.addAll(items);
		page++;
		this.notifyDataSetChanged();
	}

	/**
	 * Puts a comment just written at the top. It is not counted as a page.
	 */
	public void addTopItem(SocialComment item) {
		items.add(0, item);
		this.notifyDataSetChanged();
	}

	public void clear() {
		items.clear();
		page = 0;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup group) {
		ViewHolder viewHolder = null;
		if (view == null || view.getTag() == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_comment, null);
			viewHolder = new ViewHolder();
			viewHolder.userLogo = (ImageView) view.findViewById(R.id.user_logo);
			viewHolder.userName = (TextView) view.findViewById(R.id.user_name);
			viewHolder.submitDate = (TextView) view.findViewById(R.id.submit_date);
			viewHolder.comment = (TextView) view.findViewById(R.id.comment);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.init(items.get(position));

		view.setTag(viewHolder);
		return view;
	}

	public class ViewHolder {
		public ImageView userLogo;
		public TextView userName;
		public TextView submitDate;
		public TextView comment;

		/**
		 * A user without a logo shows the male or female icon, which also stands in while the
		 * logo loads or when it fails.
		 */
		public void init(SocialComment item) {
			comment.setText(item.getComment() != null ? item.getComment() : "");
			submitDate.setText(item.getSubmitDate() != null ? item.getSubmitDate() : "");

			User user = item.getUser();
			int icon = R.drawable.user_male;
			if (user != null && user.isMale() == false) {
				icon = R.drawable.user_female;
			}
			userName.setText(user != null && user.getName() != null ? user.getName() : "");

			if (user != null && user.getLogo() != null && user.getLogo().trim().length() > 0) {
				try {
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showImageOnLoading(icon)
							.showImageForEmptyUri(icon)
							.showImageOnFail(icon)
							.cacheInMemory(true).cacheOnDisk(true)
							.bitmapConfig(Bitmap.Config.RGB_565)
							.build();
					ImageLoader.getInstance().displayImage(user.getLogo().trim(), userLogo,
							options, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {}
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// The view is the row's logo the image was loaded for.
							if (loadedImage != null) {
								((ImageView) view).setImageBitmap(ImageHandler.makeCircle(loadedImage));
							}
						}
						@Override
						public void onLoadingCancelled(String imageUri, View view) {}
					});
				} catch (Exception ex) {
					userLogo.setImageResource(icon);
				}
			} else {
				userLogo.setImageResource(icon);
			}
		}
	}

	public int getPage() {
		return page;
	}

	/**
	 * The time the next first page counts from, as "yyyy-MM-dd HH:mm:ss".
	 */
	public String getTime() {
		return time;
	}

	public boolean isInit() {
		return isInit;
	}

	/**
	 * Setting it true means a first page is asked for next, so time is taken again.
	 */
	public void setInit(boolean isInit) {
		this.isInit = isInit;
		if (isInit) {
			time = now();
		}
	}
}
