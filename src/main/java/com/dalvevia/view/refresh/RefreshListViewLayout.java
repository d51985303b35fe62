/*
 * Adds pull-up "load more" to a SwipeRefreshLayout whose first child is a RefreshListView. After
 * the first layout it finds that list and makes sure its footer is attached. dispatchTouchEvent
 * measures the upward drag from ACTION_DOWN; at the bottom of the list it shows the footer with a
 * pull label past the system touch slop and a release label past the app's touch_slop dimension.
 * Lifting past that second distance calls OnLoadListener.onLoad. The caller must end each load
 * with setLoading(false), which hides the footer and resets the drag.
 */
package com.dalvevia.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dalvevia.R;

/**
 * 加入footer的listview，需要swiperefreshLayout支持
 * 
 * 
 */
public class RefreshListViewLayout extends SwipeRefreshLayout {
	/**
	 * Raw screen Y values in pixels; an upward drag makes mYDown - mLastY positive.
	 */
	private int mYDown;
	private int mLastY;
	private int mTouchSlop;
	private int mSlop;
	private RefreshListView mListView;

	private OnLoadListener mOnLoadListener;
	private boolean isLoading;
	/** 能否加载 */
    private boolean isCanLoading = true;

	public RefreshListViewLayout(Context context) {
		super(context);
		init(context);
	}

	public RefreshListViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// mSlop, read from resources, decides a load on release, while mTouchSlop only decides
		// whether the footer appears during the drag.
		mSlop = getResources().getDimensionPixelSize(R.dimen.touch_slop);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Looked up lazily because the children are added after construction; until then mListView
		// is null and every footer call does nothing.
		if (mListView == null) {
			getListView();
		}
	}

	private void getListView() {
		int childs = getChildCount();
		if (childs > 0) {
			View childView = getChildAt(0);
			if (childView instanceof RefreshListView) {
				mListView = (RefreshListView) childView;
				mListView.addFooterView();//先让listview有footer
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// getAction is not masked, so pointer actions and ACTION_CANCEL fall to default and hide
		// the footer. While a load runs, showFooter(false) leaves the footer shown.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mYDown = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			mLastY = (int) event.getRawY();
			if (canLoad()) {
				// showFooter(true) always resets the label to the pull text, so the release label
				// has to be set after it.
				showFooter(true);
				if(mListView != null){
					mListView.setLoadingLabel(getResources().getString(R.string.pull_to_refresh_from_bottom_release_label));
				}
			}else if(canStartLoad()){
				showFooter(true);
				if(mListView != null){
					mListView.setLoadingLabel(getResources().getString(R.string.pull_to_refresh_from_bottom_pull_label));
				}
			}else{
				// Neither condition holds here. Below the touch slop the footer hides; past it,
				// for example while not at the bottom, the footer is left as it is.
				if(!isStartUp()){
					showFooter(false);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// ACTION_UP does not update mLastY, so this check uses the Y position from the last
			// MOVE event.
			if (canLoad()) {
				loadData();
			}else{
				showFooter(false);
			}
			break;
		default:
			showFooter(false);
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	private boolean canLoad() {
		return isCanLoading && isBottom() && !isRefreshing() && !isLoading
				&& isPullUp();
	}
	
	private boolean canStartLoad()
	{
		return isCanLoading && isBottom() && !isRefreshing() && !isLoading
				&& isStartUp();
	}

    public boolean isCanLoading() 
    {
        return isCanLoading;
    }

    public void setCanLoading(boolean isCanLoading) 
    {
        this.isCanLoading = isCanLoading;
    }
    
	private boolean isBottom() {
		if (mListView != null && mListView.getAdapter() != null) {
			// getAdapter returns the header/footer-wrapped adapter, so the count includes the
			// footer row. With 10 items the count is 11, and isBottom is true only when position
			// 10, the footer, is the last visible row.
			return mListView.getLastVisiblePosition() == (mListView
					.getAdapter().getCount() - 1);
		}
		return false;
	}

	private boolean isPullUp() {
		// Example: down at 900 and last at 840 gives 60 pixels, which triggers a load when mSlop
		// is 60 or less.
		return (mYDown - mLastY) >= mSlop;
	}
	
	private boolean isStartUp()
	{
		return (mYDown - mLastY) >= mTouchSlop;
	}

	private void loadData() {
		if (mOnLoadListener != null) {
			// isLoading is set before onLoad, so a listener that finishes at once by calling
			// setLoading(false) leaves the footer hidden.
			setLoading(true);
			mOnLoadListener.onLoad();
		} else {
			showFooter(false);
		}
	}

	/**
	 * Passing false hides the footer and zeroes both Y values, so the old drag distance reads as 0
	 * until the next touch.
	 */
	public void setLoading(boolean loading) {
		isLoading = loading;
		if (isLoading) {
			showFooter(true);
			if(mListView != null){
				mListView.setLoadingLabel(getResources().getString(R.string.loading));
			}
		} else {
			showFooter(false);
			mYDown = 0;
			mLastY = 0;
		}
	}

	/**
	 * showFooter(false) does nothing while a load is running, which keeps the footer visible until
	 * setLoading(false).
	 */
	private void showFooter(boolean isShow) {
		if (mListView != null) {
			if (isShow) {
				mListView.showFooterView();
				mListView.setLoadingLabel(getResources().getString(R.string.pull_to_refresh_from_bottom_pull_label));
			}else if (!isLoading)
			{
				mListView.hideFooterView();
			}
		}
	}


	public void setOnLoadListener(OnLoadListener loadListener) {
		mOnLoadListener = loadListener;
	}

	public interface OnLoadListener {
		/**
		 * Called once per release that passes canLoad, while loading is enabled and no refresh or
		 * load is running.
		 */
		public void onLoad();
	}

}
