/*
 * Carries one query result: the rows BaseProvider mapped, the row count the query reported, and
 * the page and size it was asked for. addItem locks the list, and getList returns a new ArrayList
 * copy, so edits to that copy leave the result unchanged.
 */
package com.cms.db;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DbResult<T> {
	private int count;
	private int page;
	private int size;
	private LinkedList<T> list;

	public DbResult(int page, int size) {
		this.page = page;
		this.size = size;
		this.list = new LinkedList<T>();
	}

	public void addItem(T item) {
        synchronized (list) {
        	list.add(item);
		}
	}

	public int getCount() {
		return this.count;
	}

	public int getPage() {
		return this.page;
	}

	public List<T> getList() {
		return new ArrayList<T>(list);
	}

	public int getSize() {
		return this.size;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
