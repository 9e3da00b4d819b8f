/*
 * Declares one generic callback that fills a SwipeMenu for a given item.
 */
package com.cms.base.widget.swipemenulistview;

/**
 * SwipeMenuCreator，用于创建一个SwipeMenu.
 *
 */
public interface SwipeMenuCreator {
	public <T> void create(SwipeMenu menu,T t);

}
