/*
 * Contract for rendering a list of form items into a ViewGroup. initMain receives the whole list,
 * and there is one init method per field kind plus buttons and shared views. EditData updates a
 * rendered item by id.
 */
package com.cms.activity.review.presenter;

import android.view.ViewGroup;

import java.util.List;

public interface IBuildCreateView<T> {
	void initMain(ViewGroup mDynamicView,List<T> mlist);
	void initDescibeView(ViewGroup v, T t);
	void initInputView(ViewGroup v, T t);
	void initCheckBoxView( ViewGroup v, T t);
	void initTextareaView( ViewGroup v, T t);
	void initSelectView(ViewGroup v, T t);
	void initDataRangeView(ViewGroup v, T t);
	void initMoneyView(ViewGroup v, T t);
	void initTimeView(final ViewGroup v, T t);
	void	initDetailView( ViewGroup v, T t);
	void initButton( ViewGroup v);
	void initPublicView(ViewGroup v);
	void EditData(int id, Object edit);
	
	
}
