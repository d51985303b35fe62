/*
 * Callback for a long press on an item, which receives that item's data as an untyped Object.
 */
package com.dalvevia.event;

public interface OnItemLongClickListener {

	public void onItemLongClick(Object data);
}
