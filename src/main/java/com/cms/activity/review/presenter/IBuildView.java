/*
 * Contract for building a form: create its root container, fill children from data, edit values
 * and load data.
 */
package com.cms.activity.review.presenter;

import android.view.ViewGroup;

import com.cms.activity.review.model.IResSouceData;

public interface IBuildView<T> {
	
	//创建主视图
	public ViewGroup CreateRootView(ViewGroup v);
	
	public void CreateChildView(ViewGroup v, T t);
	
	public void EditChildViewData(int clickid, Object edit);
	
	public void GetViewData(int tmpid,int flowid,IResSouceData source);

}
