/*
 * A ListView that owns a "load more" footer, which a RefreshListViewLayout drives. init wraps the
 * footer layout in a FrameLayout and hides it. The frame is attached once, either by setAdapter or
 * by the parent layout calling addFooterView. showFooterView and hideFooterView switch the inner
 * view's visibility and start or stop its frame animation together, and setLoadingLabel changes
 * the footer text.
 */
package com.dalvevia.view.refresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevia.R;

public class RefreshListView extends ListView
{
    /** 底部加载部分 */
    private FrameLayout refreshFooterFrame;
    private View refreshFooterView;
    private TextView refreshFooterMore;
    /** 加载动画 */
    private AnimationDrawable progress;

    /**
     * Both setAdapter and RefreshListViewLayout call addFooterView, so this flag keeps the frame
     * from being added to the list twice.
     */
    private boolean mAddedFooter = false;

    public RefreshListView(Context context)
    {
        super(context);
        init();
    }

    public RefreshListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        // The list holds the frame, not the footer layout itself. Showing or hiding only the inner
        // view therefore never requires adding or removing list footers.
        refreshFooterFrame = new FrameLayout(getContext());
        refreshFooterView = LayoutInflater.from(getContext()).inflate(R.layout.view_refresh_footer, null, false);
        // The progress view's background must be an AnimationDrawable, or this cast throws during
        // construction.
        progress = (AnimationDrawable) refreshFooterView.findViewById(R.id.view_refresh_footer_progress).getBackground();
        refreshFooterMore = (TextView) refreshFooterView.findViewById(R.id.view_refresh_footer_more);
        refreshFooterView.setVisibility(View.GONE);
        refreshFooterFrame.addView(refreshFooterView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    public void addFooterView()
    {
        if (refreshFooterFrame != null && !mAddedFooter)
        {
            // Passing null data and isSelectable false means the footer row is not treated as a
            // selectable item.
            addFooterView(refreshFooterFrame, null, false);
            mAddedFooter = true;
        }
    }

    public void showFooterView()
    {
        if (refreshFooterView != null)
        {
        	refreshFooterView.setVisibility(View.VISIBLE);
        	if(progress != null ){
        		this.progress.start();				
			}
        }
    }

    public void hideFooterView()
    {
        if (refreshFooterView != null)
        {
        	
        	refreshFooterView.setVisibility(View.GONE);
        	if(progress != null ){
        		this.progress.stop();		
			}
        }
    }

    public void setLoadingLabel(String label)
    {
        if (refreshFooterMore != null)
        {
            refreshFooterMore.setText(label);
        }
    }

    /**
     * Adding the footer first means it is already present when super.setAdapter wraps the adapter
     * with headers and footers.
     */
    @Override
    public void setAdapter(ListAdapter adapter)
    {
        addFooterView();
        super.setAdapter(adapter);
    }

    /**
     * Any exception from drawing the children is caught and dropped, so that frame is left partly
     * drawn instead of ending the app.
     */
    @Override
    public void dispatchDraw(Canvas canvas)
    {
        try
        {
            super.dispatchDraw(canvas);
        }
        catch (Exception e)
        {
        }
    }
}
