/*
 * Builds a scrollable, dynamically generated approval form from a ReviewFlowinfo. CreateRootView
 * makes the scrolling container and returns the inner layout. CreateChildView regroups the info's
 * field list and hands it to a BuildCreateView, which renders it. Later edits, file listeners and
 * uploads are forwarded to that same BuildCreateView, so they only work after CreateChildView has
 * run. GetViewData fetches flow data through a new StartApprovalRestImp.
 */
package com.cms.activity.review.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.cms.activity.review.model.IResSouceData;
import com.cms.activity.review.model.IStartApprovalRest;
import com.cms.activity.review.model.StartApprovalRestImp;
import com.cms.xmpp.packet.model.MyApplyWorkDatilField;
import com.cms.xmpp.packet.model.ReviewFlowinfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BuildViewImp implements IBuildView<ReviewFlowinfo>{

	private Context context;
	/**
	 * Created by CreateChildView. EditChildViewData, AddFileListener and upload all dereference
	 * it, so they must be called after it.
	 */
	BuildCreateView buildCreateView;
	/**
	 * Drawable id copied into the describe header field. It only appears if setIcon runs before
	 * CreateChildView.
	 */
	int icon;
	public BuildViewImp(Context context) {
		this.context=context;
	}
	@Override
	public ViewGroup CreateRootView(ViewGroup v) {
		// Both views are added with MATCH_PARENT params. The inner vertical layout is returned so
		// that every child view goes inside it and scrolls together.
		ScrollView	 viewGroupRoot = new ScrollView(context);
		LinearLayout lParentLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lLayoutP=new LinearLayout.LayoutParams(
	    		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lParentLayout.setOrientation(LinearLayout.VERTICAL);
		viewGroupRoot.addView(lParentLayout, lLayoutP);
		v.addView(viewGroupRoot,lLayoutP);
		return lParentLayout;
	}
	
	
	public void setIcon(int icon){
		this.icon=icon;
	}
	@Override
	public void CreateChildView(ViewGroup v,ReviewFlowinfo t) {
		List<MyApplyWorkDatilField> mlist = t.getFieldList();
		List<MyApplyWorkDatilField> rev_list = new ArrayList<MyApplyWorkDatilField>();
		Iterator<MyApplyWorkDatilField> list_Iter=mlist.iterator();
		while (list_Iter.hasNext()) {
			MyApplyWorkDatilField field = list_Iter.next();	
			// Each "detail" field collects the non-detail fields whose getDetail() matches its
			// own. For example, with A(type detail, detail 1), B(input, detail 1) and C(input,
			// detail 2), A gets B, B goes into rev_list, and the top-level list ends as [A, C].
			if(field.getType().equals("detail")){//如果是明细的  先以明细为单位进行分割   但分割后的每组删除除明细外其他字段
				List<MyApplyWorkDatilField> child= new ArrayList<MyApplyWorkDatilField>();
				child.addAll(mlist);
				 for (MyApplyWorkDatilField mfield : child) {
					if(mfield.getDetail()==field.getDetail()&&!mfield.getType().equals("detail")){
						field.addMlist(mfield);
						rev_list.add(mfield);
					}
				}
				child.clear();
			}
		}
		// The header is inserted after grouping and is never added to rev_list. That keeps it out
		// of every detail group, and removeAll leaves it at index 0.
		if(!TextUtils.isEmpty(t.getDescribe())){
			MyApplyWorkDatilField field=new MyApplyWorkDatilField();
			field.setType("describe");
			field.setTitle(t.getTitle());
			field.setDescribe(t.getDescribe());
			field.setIcon(icon);
			mlist.add(0, field);
		}
		// Grouped fields are removed from the top level, so each one is rendered only inside its
		// detail field.
		mlist.removeAll(rev_list);
		buildCreateView=new BuildCreateView(context,mlist,t);
		buildCreateView.initMain(v,mlist);
	}
	@Override
	public void EditChildViewData(int type, Object o) {
		buildCreateView.EditData(type, o);
	}
	@Override
	public void GetViewData(int flowid, int templateid, IResSouceData loginListener) {
		// A new REST object is made per call, and the result is delivered only through
		// loginListener.
		IStartApprovalRest pageview=new StartApprovalRestImp();
		pageview.addApprovalfun(flowid, templateid, loginListener);
	}
	
	public void AddFileListener(BuildCreateView.AddFileListener listener){
		buildCreateView.AddFileListener(listener);
	}
	
	public void upload(ViewGroup viewGroup){
		buildCreateView.upload(viewGroup);
	}
}
