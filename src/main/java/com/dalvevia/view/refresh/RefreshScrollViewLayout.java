/*
 * Adds the same pull-up "load more" gesture as the list version, for a RefreshScrollView child.
 * Here the layout owns the footer itself. init inflates the footer hidden, and it shows on screen
 * only after the caller passes a LinearLayout to setLoadingLayout. dispatchTouchEvent compares the
 * upward drag against two slops: past the system slop it shows a pull label, past the app's
 * touch_slop dimension a release label, and lifting there calls OnLoadListener.onLoad. The caller
 * ends each load with setLoading(false).
 */
package com.dalvevia.view.refresh;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevia.R;

/**
 * RefreshScrollView和下拉刷新控件
 * 
 *
 */
public class RefreshScrollViewLayout extends SwipeRefreshLayout {
    /**
     * Raw screen Y values; an upward drag makes mYDown - mLastY positive.
     */
    private int mYDown;
    private int mLastY;
    private int mTouchSlop;
    private int mSlop;
    private RefreshScrollView mScrollView;
    private OnLoadListener mOnLoadListener;
    private boolean isLoading;
    /** 能否加载 */
    private boolean isCanLoading = true;

    /**
     * Inflated with no parent, so it stays off screen until setLoadingLayout attaches it.
     */
    private View refreshFooterView;
    private TextView refreshFooterMore;
    /** 加载动画 */
    private AnimationDrawable progress;
    public RefreshScrollViewLayout(Context context)
    {
        super(context);
        init(context);
    }

    public RefreshScrollViewLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) 
    {
        refreshFooterView = LayoutInflater.from(context).inflate(R.layout.view_refresh_footer, null, false);
        // The progress view's background must be an AnimationDrawable, or this cast throws.
        progress = (AnimationDrawable) refreshFooterView.findViewById(R.id.view_refresh_footer_progress).getBackground();
        refreshFooterMore = (TextView) refreshFooterView.findViewById(R.id.view_refresh_footer_more);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mSlop = getResources().getDimensionPixelSize(R.dimen.touch_slop);
        refreshFooterView.setVisibility(View.GONE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // Looked up lazily after the first layout. If the first child is not a RefreshScrollView,
        // mScrollView stays null, isBottom is always false and no load can start.
        if (mScrollView == null)
        {
            getScrollView();
        }
    }

    private void getScrollView()
    {
        int childs = getChildCount();
        if (childs > 0)
        {
            View childView = getChildAt(0);
            if (childView instanceof RefreshScrollView)
            {
                mScrollView = (RefreshScrollView) childView;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                mYDown = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                mLastY = (int) event.getRawY();

                if (canLoad())
                {
                    // showFooter(true) writes the pull label, so the release label must follow it.
                    showFooter(true);
                    setLoadingLabel(getResources().getString(R.string.pull_to_refresh_from_bottom_release_label));
                }
                else if (canStartLoad())
                {
                    showFooter(true);
                    setLoadingLabel(getResources().getString(R.string.pull_to_refresh_from_bottom_pull_label));
                }
                else
                {
                    // Below the touch slop the footer hides; past it, but without the other
                    // conditions, the footer keeps its current state.
                    if (!isStartUp())
                    {
                        showFooter(false);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // mLastY still holds the last MOVE position, because ACTION_UP does not update it.
                if (canLoad())
                {
                    loadData();
                }
                else
                {
                    showFooter(false);
                }
                break;
            // getAction is not masked, so pointer actions and ACTION_CANCEL land here and hide the
            // footer. While a load runs, showFooter(false) leaves the footer shown.
            default:
                showFooter(false);
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 忽略父类触摸处理中抛出的异常
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            // Returning false reports the event as not handled by this view.
            return false;
        }
    }

    private boolean canLoad()
    {
        // canLoad and canStartLoad differ only in the slop they compare against.
        return isCanLoading && isBottom() && !isRefreshing() && !isLoading && isPullUp();
    }

    private boolean canStartLoad()
    {
        return isCanLoading && isBottom() && !isRefreshing() && !isLoading && isStartUp();
    }

    public boolean isCanLoading() 
    {
        return isCanLoading;
    }

    public void setCanLoading(boolean isCanLoading) 
    {
        this.isCanLoading = isCanLoading;
    }

    private boolean isBottom()
    {
        boolean res = false;
        if (mScrollView != null)
        {
            View child = mScrollView.getChildAt(0);
            // The bottom is reached when the content's height fits within this layout's height
            // plus the scroll offset. Example: content 2000, height 800 and scrollY 1200 gives
            // 2000 ≤ 2000, which is true. The scroll view needs a content child for this check.
            if ((child.getMeasuredHeight()) <= getHeight() + mScrollView.getScrollY())
            {
                res = true;
            }
        }
        return res;
    }

    private boolean isPullUp()
    {
        // Example: down at 900 and last at 850 gives 50 pixels, which is a pull-up when mSlop is
        // 50 or less.
        return (mYDown - mLastY) >= mSlop;
    }

    private boolean isStartUp()
    {
        return (mYDown - mLastY) >= mTouchSlop;
    }

    private void loadData()
    {
        if (mOnLoadListener != null)
        {
            // isLoading is set first, so a listener that calls setLoading(false) inside onLoad
            // ends with the footer hidden.
            setLoading(true);
            mOnLoadListener.onLoad();
        }
        else
        {
            showFooter(false);
        }
    }

    private void setLoadingLabel(String label)
    {
        if (refreshFooterMore != null)
        {
            refreshFooterMore.setText(label);
        }
    }

    /**
     * true shows the footer with the loading label. false hides it and zeroes both Y values, so
     * the old drag reads as 0 until the next ACTION_DOWN.
     */
    public void setLoading(boolean loading)
    {
        isLoading = loading;
        if (isLoading)
        {
            showFooter(true);
            setLoadingLabel(getResources().getString(R.string.loading));
        }
        else
        {
            showFooter(false);
            mYDown = 0;
            mLastY = 0;
        }
    }

    private void showFooter(boolean isShow)
    {
        // While isLoading is true, the hide branch is skipped, so stray touch events cannot hide
        // the footer during a load.
        if (refreshFooterView != null)
        {
            if (isShow)
            {
                refreshFooterView.setVisibility(View.VISIBLE);
                if (progress != null)
                {
                    this.progress.start();
                }
                // Every show resets the text to the pull label, so callers needing another label
                // must set it afterwards.
                setLoadingLabel(getResources().getString(R.string.pull_to_refresh_from_bottom_pull_label));
            }
            else if (!isLoading)
            {
                refreshFooterView.setVisibility(View.GONE);
                if (progress != null)
                {
                    this.progress.stop();
                }
            }
        }
    }


    public void setOnLoadListener(OnLoadListener loadListener) 
    {
        mOnLoadListener = loadListener;
    }
    
    /**
     * 将底部加载视图加入自定义的LinearLayout
     * @param loadingLayout
     */
    public void setLoadingLayout(LinearLayout loadingLayout)
    {
        // Call this once only: the footer view can have just one parent, and adding it a second
        // time throws an IllegalStateException.
        if (loadingLayout != null)
        {
            loadingLayout.addView(refreshFooterView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public interface OnLoadListener
    {
        public void onLoad();
    }
}
