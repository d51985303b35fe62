/*
 * Abstract BaseAdapter that also serves as DragSortGridView's reorder listener; getReorderArray
 * returns null unless a subclass overrides it.
 */
package com.dalvevia.view.drag;

import android.widget.BaseAdapter;

public abstract class DragSortAdapter extends BaseAdapter implements DragSortGridView.OnReorderContentListener
{
	
	public ReorderArray getReorderArray() {
		return null;
	}
	
   
}
