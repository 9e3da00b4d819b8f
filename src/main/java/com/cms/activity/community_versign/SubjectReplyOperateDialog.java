/*
 * Shows a grid of actions for one subject reply and reports the chosen action back to a listener.
 * getInstance stores the listener, a SparseArray of allowed menu ids, the reply and its position.
 * onCreateView turns the keys present in that array into grid items through getMenus and wires the
 * clicks. Choosing an item passes the reply, its list position and the item's resource id to the
 * listener, then dismisses the dialog; the close icon only dismisses. Once the dialog exists,
 * onStart widens its window to ninety percent of the screen width.
 */
package com.cms.activity.community_versign;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.community_versign.adapter.SubjectReplyAdapter;
import com.cms.adapter.ReplyOperateAdapter;
import com.cms.base.widget.NoScrollGridView;
import com.cms.db.model.SubjectReplyInfoImpl;

import java.util.ArrayList;
import java.util.List;

public class SubjectReplyOperateDialog extends DialogFragment implements View.OnClickListener
{
	
	private Context context;
	
	SubjectReplyAdapter.OnPopMenuClickListener onPopMenuClickListener;
	
	
	
	/**菜单列表*/
	NoScrollGridView menuitems_gv;
	
	/**关闭按钮*/
	ImageView close_iv;
	
	TextView tip_tv;
	
	
	
	 /**
	  * Only the keys of this array are consulted; its values are never read here.
	  */
	 SparseArray<Integer> ids ;
	 SubjectReplyInfoImpl info;
	 /**
	  * The position of info in the caller's list, passed back unchanged to the listener.
	  */
	 int position;
	
	
	/**
	 * Fields are assigned directly rather than through arguments, so they are null after the
	 * fragment is recreated, and getMenus then gives an empty grid.
	 */
	public static SubjectReplyOperateDialog getInstance(SubjectReplyAdapter.OnPopMenuClickListener onPopMenuClickListener,
			SparseArray<Integer> ids,SubjectReplyInfoImpl info,int position) {
		SubjectReplyOperateDialog dialog = new SubjectReplyOperateDialog();
		dialog.ids = ids;
		dialog.info = info;
		dialog.position = position;
		dialog.onPopMenuClickListener = onPopMenuClickListener;
		return dialog;
	}
	
	@Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The width is 90% of the display width and the height wraps the content; for example,
            // a 1080 px wide screen gives a 972 px wide dialog. getDialog can return null, hence
            // the check.
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            DisplayMetrics dm = new DisplayMetrics();   
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            dialog.getWindow().setLayout((int)(dm.widthPixels*0.9), height);
        }
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 //点返回的时候，会取消返回
		setCancelable(true);
		// setStyle runs before super.onCreate so the frameless custom style is set before the
		// dialog is built. setCancelable lets a back press close the dialog.
		setStyle(STYLE_NO_FRAME, R.style.CustomDialog);
		super.onCreate(savedInstanceState);
		
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The attaching activity is kept as the context for the menu adapter built in
		// onCreateView.
		this.context = activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View dialogView = inflater.inflate(
				R.layout.subject_reply_operate_dialog, null);
		menuitems_gv = (NoScrollGridView)dialogView.findViewById(R.id.menuitems_gv);
		close_iv=(ImageView)dialogView.findViewById(R.id.close_iv);
		
		tip_tv=(TextView)dialogView.findViewById(R.id.tip_tv);
		
		//载入菜单列表.
		List<ReplyOperateAdapter.FuncInfo> moduleList=getMenus();
		ReplyOperateAdapter operateAdapter=new ReplyOperateAdapter(context, moduleList);
		operateAdapter.setList(moduleList);
		menuitems_gv.setAdapter(operateAdapter);
		
		close_iv.setOnClickListener(this);
		
		menuitems_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// With no listener a tap does nothing and the dialog stays open. The field is
				// qualified with the class name because the click's position parameter, a grid
				// index, hides the reply position field.
				if(onPopMenuClickListener != null){
					ReplyOperateAdapter.FuncInfo funcInfo = operateAdapter.getItem(position);
					int resid = funcInfo.funcId;
					onPopMenuClickListener.onPopMenuClickListener(info, SubjectReplyOperateDialog.this.position, resid);
					dismiss();
					return;
				}
			}

		});
		return dialogView;
	}
	
	/**
	 * 功能选择.
	 */
	private List<ReplyOperateAdapter.FuncInfo> getMenus(){
		
		// Items appear in this fixed order whatever the order of keys in ids. Each item is added
		// only if its resource id is a key, so an empty array yields an empty grid.
		List<ReplyOperateAdapter.FuncInfo> moduleList = new ArrayList<ReplyOperateAdapter.FuncInfo>();
		if (ids == null) {
			return moduleList;
		}
		
		if (ids.indexOfKey(R.id.textview_content_menu_copy) >= 0) {
			moduleList.add(new ReplyOperateAdapter.FuncInfo(R.id.textview_content_menu_copy, "复制", R.drawable.yantao_icon_fuzhi));
		}
		if (ids.indexOfKey(R.id.textview_reply_content_menu_addenshrineinfo) >= 0) {
			moduleList.add(new ReplyOperateAdapter.FuncInfo(R.id.textview_reply_content_menu_addenshrineinfo, "收藏", R.drawable.yantao_icon_shoucang));
		}
		if (ids.indexOfKey(R.id.textview_reply_content_menu_reference) >= 0) {
			moduleList.add(new ReplyOperateAdapter.FuncInfo(R.id.textview_reply_content_menu_reference, "引用", R.drawable.yantao_icon_yinyong));
		}
		if (ids.indexOfKey(R.id.textview_reply_content_menu_comment) >= 0) {
			moduleList.add(new ReplyOperateAdapter.FuncInfo(R.id.textview_reply_content_menu_comment, "批注", R.drawable.yantao_icon_pizhu));
		}
		if (ids.indexOfKey(R.id.textview_content_menu_edit) >= 0) {
			moduleList.add(new ReplyOperateAdapter.FuncInfo(R.id.textview_content_menu_edit, "修改", R.drawable.yantao_icon_xiugai));
		}
		
		if (ids.indexOfKey(R.id.textview_content_menu_delete) >= 0) {
			moduleList.add(new ReplyOperateAdapter.FuncInfo(R.id.textview_content_menu_delete, "删除", R.drawable.yantao_icon_shanchu));
		}
		if (ids.indexOfKey(R.id.textview_reply_content_menu_holdup) >= 0) {
			moduleList.add(new ReplyOperateAdapter.FuncInfo(R.id.textview_reply_content_menu_holdup, "置顶", R.drawable.yantao_icon_zhiding));
		}
		if (ids.indexOfKey(R.id.textview_reply_content_menu_unholdup) >= 0) {
			moduleList.add(new ReplyOperateAdapter.FuncInfo(R.id.textview_reply_content_menu_unholdup, "取消置顶", R.drawable.yantao_icon_quxiaozhiding));
		}
		if (ids.indexOfKey(R.id.textview_reply_content_menu_top) >= 0) {
			moduleList.add(new ReplyOperateAdapter.FuncInfo(R.id.textview_reply_content_menu_top, "重发", R.drawable.yantao_icon_chongfa));
		}
		if (ids.indexOfKey(R.id.textview_reply_content_menu_untop) >= 0) {
			// This item and the one above share one icon and differ only in label and id.
			moduleList.add(new ReplyOperateAdapter.FuncInfo(R.id.textview_reply_content_menu_untop, "取消重发", R.drawable.yantao_icon_chongfa));
		}
		if (ids.indexOfKey(R.id.textview_menu_dashang) >= 0) {
			moduleList.add(new ReplyOperateAdapter.FuncInfo(R.id.textview_menu_dashang, "打赏", R.drawable.yantao_icon_dashang));
		}
		if (ids.indexOfKey(R.id.textview_menu_report) >= 0) {
			moduleList.add(new ReplyOperateAdapter.FuncInfo(R.id.textview_menu_report, "举报", R.drawable.yantao_icon_jubao));
		}

		return moduleList;
	}
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
	
	public interface OnCancleClickListener {
		void onCancleClick();
	}

	
	@Override
	public void onClick(View v) {
		// Only the close icon registers this listener, so any other id falls through.
		switch(v.getId()){
		case R.id.close_iv:
			dismiss();
			break;
		}
		
	}

}
