package com.dalvevia.view.drag;

/**
 * The order a DragSortAdapter may hand out through getReorderArray. Nothing reads one yet: the
 * grid reports each drop to the adapter, which reorders its own list.
 */
public class ReorderArray {
}
