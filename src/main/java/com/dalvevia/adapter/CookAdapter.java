/*
 * Shows a growing list of CookSocial records in a ListView, one item_cook row per record, and
 * counts how many batches have been added. The constructor attaches the adapter to the list.
 * addItems appends and increments page, clear empties the data and resets it, and both call
 * notifyDataSetChanged so the rows are drawn again. getView reuses the ViewHolder kept in a row's
 * tag and calls ViewHolder.init, which fills the row from the record's Cook and connects the like,
 * share and comment clicks to that record's social manager. Like and share results come back
 * through listeners set on the CookSocial and update the same row.
 */
package com.dalvevia.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevia.R;
import com.dalvevia.config.ConfigManager;
import com.dalvevia.cook.Cook;
import com.dalvevia.cook.CookSocial;
import com.dalvevia.social.LikedEntity;
import com.dalvevia.social.ShareEntity;
import com.dalvevia.view.ToastDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class CookAdapter extends BaseAdapter {

	/**
	 * Replaced by a fresh list in the constructor; after that only addItems and clear change its
	 * contents.
	 */
	private List<CookSocial> items = new ArrayList<CookSocial>(); // 数据集合
	/**
	 * Starts true and is read or changed only through isInit and setInit.
	 */
	private boolean isInit = true;
	/**
	 * Counts addItems calls since creation or the last clear; after a clear and two loads it is 2.
	 */
	private int page;
	private Activity context;

	/**
	 * The adapter registers itself on the list right away, while it is still empty, so the list
	 * starts out with a count of 0.
	 */
	public CookAdapter(Activity context, ListView list) {
		this.items = new ArrayList<CookSocial>();
		this.context = context;
		list.setAdapter(this);
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position returns null instead of throwing.
		return items != null && position >= 0 && position < items.size() ? items
				.get(position) : null;
	}

	/**
	 * Uses the same bounds check as getItem, then returns the record's Cook; the result is null
	 * for a bad position or for a record that has no Cook.
	 */
	public Cook getCook(int position) {
		return items != null && position >= 0 && position < items.size() ? items
				.get(position).getCook() : null;
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, and -1 marks an out-of-range position.
		return items != null && position >= 0 && position < items.size() ? position
				: -1;
	}

	/**
	 * Adds to the rows already shown instead of replacing them, so each call adds one batch after
	 * the existing rows.
	 */
	public void addItems(List<CookSocial> items) {
		this.items.addAll(items);
		page++;

		// 刷新数据集合和视图到用户界面
		this.notifyDataSetChanged();
	}

	public void clear() {
		// The page count goes back to 0 here, so the next addItems counts as the first batch
		// again.
		items.clear();
		page = 0;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup group) {

		ViewHolder viewHolder = null;

		// A new row is inflated when there is no view to recycle, or when the recycled view has no
		// holder in its tag.
		if (view == null || view.getTag() == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.item_cook, null);
			viewHolder = new ViewHolder();

			viewHolder.icon = (ImageView) view.findViewById(R.id.icon);
			viewHolder.title = (TextView) view.findViewById(R.id.title);
			viewHolder.des = (TextView) view.findViewById(R.id.des);

			viewHolder.progress = (ProgressBar) view
					.findViewById(R.id.progress);

			viewHolder.comment = (TextView) view.findViewById(R.id.comment);
			viewHolder.share = (TextView) view.findViewById(R.id.share);
			viewHolder.liked = (TextView) view.findViewById(R.id.liked);

			viewHolder.read = (TextView) view.findViewById(R.id.read);

		} else {

			// A reused row keeps its looked-up child views, so findViewById runs only once for
			// each inflated row.
			viewHolder = (ViewHolder) view.getTag();
		}

		// There is no bounds check here; position must be below items.size(), which holds as long
		// as getCount reports the same list.
		viewHolder.init(items.get(position));

		// Storing the holder in the tag is what lets the recycle branch above find it on the next
		// call.
		view.setTag(viewHolder);

		return view;
	}

	/**
	 * Holds one row's child views and the record they show; init binds them again, and replaces
	 * the record's callbacks, each time the row is reused.
	 */
	public class ViewHolder {

		public ImageView icon;
		public TextView title;
		public TextView des;

		public TextView comment;
		public TextView share;
		public TextView liked;
		public TextView read;
		private ProgressBar progress;

		private CookSocial cookSocial;

		public void init(CookSocial item) {

			cookSocial = item;

			// Resets a recycled row that may still show the spinner from a like that was in
			// progress.
			progress.setVisibility(View.GONE);

			liked.setVisibility(View.VISIBLE);

			if (cookSocial != null && cookSocial.getCook() != null) {
				Cook cook = cookSocial.getCook();
				if (cook != null) {
					if (cook.getTitle() != null) {
						title.setText(cook.getTitle());
					} else {
						// Sets empty text instead of skipping, so a recycled row does not keep the
						// previous cook's title; the intro below is handled the same way.
						title.setText("");
					}

					if (cook.getImtro() != null) {
						des.setText(cook.getImtro());
					} else {
						des.setText("");
					}

					if (cook.getAlbums() != null && cook.getAlbums().size() > 0) {

						// Only the first album entry is shown.
						String imgUrl = cook.getAlbums().get(0).getImg();

						if (imgUrl != null && imgUrl.length() > 0) {
							try {

								// The default drawable is used while loading, for an empty URI and
								// on failure; images are cached in memory only and decoded as
								// RGB_565, which takes 2 bytes per pixel against 4 for ARGB_8888.
								DisplayImageOptions options = new DisplayImageOptions.Builder()
										.showImageOnLoading(R.drawable.image_default)
										.showImageForEmptyUri(R.drawable.image_default)
										.showImageOnFail(R.drawable.image_default)
										.cacheInMemory(true).cacheOnDisk(false)
										.bitmapConfig(Bitmap.Config.RGB_565)
										.build();

								ImageLoader.getInstance().displayImage(imgUrl,
										icon, options);
							} catch (Exception ex) {
							}
						} else {
							// Set explicitly so a recycled row does not keep an earlier image.
							icon.setImageResource(R.drawable.image_default);
						}
					} else {
						icon.setImageResource(R.drawable.image_default);
					}

					// Counts below 10000 are shown as they are. Larger counts use integer division
					// and a suffix: 123456 becomes 12 plus the wan string, and 250000000 becomes 2
					// plus the yi string.
					String readCount = "" + cook.getReadCount();
					if (cook.getReadCount() >= 100000000) {
						readCount = (cook.getReadCount() / 100000000)
								+ context.getString(R.string.yi);
					} else if (cook.getReadCount() >= 10000) {
						readCount = (cook.getReadCount() / 10000)
								+ context.getString(R.string.wan);
					}

					read.setText(readCount
							+ context.getString(R.string.read));
					comment.setText("" + cook.getCommentCount());
					share.setText("" + cook.getShareCount());

					liked.setText("" + cook.getLikedCount());
					// The icon is drawn to the left of the count and chosen by getIsLiked.
					if (cook.getIsLiked()) {
						liked.setCompoundDrawablesWithIntrinsicBounds(
								ResourcesCompat.getDrawable(
										context.getResources(), R.drawable.liked,
										null), null, null, null);
					} else {
						liked.setCompoundDrawablesWithIntrinsicBounds(
								ResourcesCompat.getDrawable(
										context.getResources(),
										R.drawable.unliked, null), null, null,
								null);
					}
				}
			}

			// The listener is replaced on every bind and reads the cookSocial field, so a click
			// acts on the record the row currently shows.
			liked.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// 判断网络连接
					if (!ConfigManager.isNetWork(context)) {
						// With no connection, only a toast appears and the count stays visible.
						ToastDialog.show(
								context,
								context.getString(R.string.net_failed),
								Toast.LENGTH_SHORT);
						return;
					}

					// The spinner replaces the like count until the like listener below restores
					// it.
					liked.setVisibility(View.GONE);
					progress.setVisibility(View.VISIBLE);

					cookSocial.getSocialManager().addLiked();
				}
			});

			share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (cookSocial.getCook() != null) {

						Cook cook = cookSocial.getCook();

						// The share text is the title, the intro, the app name and app_url. The
						// link carries the cook id, plus p, which is the id passed through
						// ConfigManager.encrypt and URL-encoded as UTF-8; p stays empty if either
						// call throws.
						String apkName = context.getString(R.string.app_url);
						String p = "";
						try {
							p = URLEncoder.encode(
									ConfigManager.encrypt(cook.getId() + ""),
									"utf-8");
						} catch (Exception e) {
						}
						String cookUrl = "http://www.cook.example/cook.aspx?id="
								+ cook.getId() + "&p=" + p;

						cookSocial.getSocialManager()
								.openShare(
										cook.getTitle(),
										cook.getTitle()
												+ ","
												+ cook.getImtro()
												+ "（ "
												+ context
														.getString(R.string.app_name)
												+ "："
												+ apkName
												+ " ）",
										cookUrl,
										null);
					}
				}
			});

			comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cookSocial.getSocialManager().openComment();
				}
			});

			// 监听分享
			cookSocial.setOnShareListener(new CookSocial.OnShareListener() {
				@Override
				public void Share(ShareEntity entity) {
					// Only a result whose code equals this cook's id as a string updates the
					// count; any other result is ignored.
					if (cookSocial.getCook() != null) {

						Cook cook = cookSocial.getCook();

						// 修改UI
						if (entity != null
								&& entity.code.equals(cook.getId() + "")) {
							share.setText("" + entity.count);
						}
					}
				}
			});

			// 监听点赞
			cookSocial.setOnLikedListener(new CookSocial.OnLikedListener() {
				@Override
				public void Liked(LikedEntity entity) {

					// The count is restored first, so the spinner clears even on failure; a null
					// entity counts as a failure and shows the network toast.
					progress.setVisibility(View.GONE);
					liked.setVisibility(View.VISIBLE);

					if (cookSocial.getCook() != null) {

						Cook cook = cookSocial.getCook();

						if (entity != null) {

							// 修改UI
							if (entity.code.equals(cook.getId() + "")) {
								liked.setText("" + entity.count);

								if (entity.isLiked) {
									liked.setCompoundDrawablesWithIntrinsicBounds(
											ResourcesCompat
													.getDrawable(
															context.getResources(),
															R.drawable.liked,
															null), null, null,
											null);
								} else {
									liked.setCompoundDrawablesWithIntrinsicBounds(
											ResourcesCompat.getDrawable(context
													.getResources(),
													R.drawable.unliked, null),
											null, null, null);
								}
							}
						} else {
							ToastDialog
									.show(context,
											context.getString(R.string.net_failed),
											Toast.LENGTH_SHORT);
						}
					}
				}
			});

			// Called last, after both listeners are attached.
			cookSocial.init(context);
		}
	}

	/**
	 * Starts at 0, so it equals the number of addItems calls since the last clear unless setPage
	 * has overwritten it.
	 */
	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public boolean isInit() {
		return isInit;
	}

	public void setInit(boolean isInit) {
		this.isInit = isInit;
	}

}
