/*
 * A ScrollView subclass with only the three standard constructors. RefreshScrollViewLayout accepts
 * only a child of this type as the one it watches for reaching the bottom.
 */
package com.dalvevia.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class RefreshScrollView extends ScrollView
{

    public RefreshScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public RefreshScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RefreshScrollView(Context context)
    {
        super(context);
    }
    


}
