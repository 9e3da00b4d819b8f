/*
 * Static helpers shared by the approval screens. They define the flow operation codes, mark
 * required fields, show single-choice and date-time dialogs that write into a TextView, join user
 * and step lists into comma-separated strings, and pick a bottom menu type from permission flags.
 */
package com.cms.activity.review.presenter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.utils.Adapter00HourTo24Hour;
import com.cms.adapter.PersonInfo;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.dialogfragment.DialogSelectDateTime;
import com.cms.base.widget.dialogfragment.DialogSelectTime;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.common.TaskTimeUtil;
import com.cms.xmpp.packet.model.ReviewFlowinfoSteps;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class PubFunction {
	
	
	/**
	 * Values passed as the type argument of FlowWorkImp.Operationflow.
	 */
	public static final  int COMMENT_WORK=1;	
	public static final  int REVOKE_WORK=2;
	public static final  int AGREE_WORK=3;
	public static final int REFUSE_WORK=4;
	public static final int TRANSFER_WORK=5;
	
	
	public static void requiredState(Context context, int tag,  TextView descBox) {
		// Tag 1 puts a star drawable to the right of the text, and any other tag clears all
		// compound drawables.
		if (tag ==1) {
			Drawable arraw = context.getResources().getDrawable(R.drawable.xing);
			// setCompoundDrawables draws using the drawable's own bounds, so they are set to its
			// intrinsic size first.
			arraw.setBounds(0, 0, arraw.getIntrinsicWidth(), arraw.getIntrinsicHeight());
			descBox.setCompoundDrawables(null, null, arraw, null);
		} else {
			descBox.setCompoundDrawables(null, null, null, null);
		}
	}
	

	
	public static void setSelectMenus( final Context context,final TextView tv,
			List<DialogUtils.Menu> menus, String str_title) {
		// The TextView's hint stores the chosen menu id as a string, and -1 means no preselection.
		// A non-numeric hint makes parseInt throw NumberFormatException.
		int checkedItem = -1;
		if (tv.getHint() != null)
			checkedItem = Integer.parseInt(tv.getHint().toString());
		// context is cast to FragmentActivity, so it must be one.
		DialogSingleChoice.getInstance(str_title, menus, checkedItem,
				new DialogSingleChoice.OnSubmitClickListener() {

					@Override
					public void onSubmitClick(DialogUtils.Menu obj) {
						tv.setText(obj.name);
						tv.setHint("" + obj.id);
						
						
					}
				}).show(((FragmentActivity) context).getSupportFragmentManager(),
				"DialogSingleChoice");
	}
	
	
	/**
	 * 日期选择
	 */
	public static void showDatePicker( Context context, final TextView tv,String str_title) {
	
		Calendar now = Calendar.getInstance();
		now.add(Calendar.HOUR_OF_DAY, 1);
		now.clear(Calendar.MINUTE);
		Calendar c = null;
		final Adapter00HourTo24Hour hpa = Adapter00HourTo24Hour.getInstance();
		final SimpleDateFormat sdf = TaskTimeUtil.getYYYYMMDDHHMMFormat();
		Date d;
		String date = tv.getText().toString();
		try {
			// Text is parsed with the same format used to write the chosen time back, so a value
			// written by this dialog round-trips. Empty text starts at the current time.
			if (!date.equals("")) {
				d = sdf.parse(date);
				c = (Calendar) now.clone();
				c.setTime(d);
			} else {
				// 如果日期没有值则默认使用当前时间
				d = new Date(System.currentTimeMillis());
				c = (Calendar) now.clone();
				c.setTime(d);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		DialogSelectDateTime dialog = DialogSelectDateTime.getInstance(context,
				"选择时间", c, null, null,
				new DialogSelectTime.OnSubmitClickListener() {
					@Override
					public void onSubmitClick(Calendar c) {
						String time = sdf.format(c.getTime());
						tv.setText(time);
					}
				});
		dialog.show();
	}
	
	/**
	 * Returns {ids, names}, each comma-joined in list order. For example, users (3,"A") and
	 * (7,"B") give {"3,7","A,B"}.
	 */
	public static String[] getUserInfos(List<PersonInfo> users) {
		StringBuilder sb = new StringBuilder();
		StringBuilder nsb = new StringBuilder();
		for (PersonInfo person : users) {
			sb.append(person.getUserId()).append(",");
			nsb.append(person.getUserName()).append(",");
		}
		// Drops the trailing comma from both builders. An empty list gives two empty strings.
		if (sb.length() > 0) {
			sb.setLength(sb.length() - 1);
			nsb.setLength(nsb.length() - 1);
		}
		String[] ss = { sb.toString(), nsb.toString() };
		return ss;
	}

	/**
	 * Returns null for a null or empty list. Otherwise it joins user ids; for example, steps 1 and
	 * 2 with users 10 and 20 give "10,20".
	 */
	public static String getSteps(List<ReviewFlowinfoSteps> steps) {
		String s = null;
		if (steps != null && steps.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (ReviewFlowinfoSteps step : steps) {
				// Only the item with step 1 gets no leading comma. If the first item is not step
				// 1, the result starts with a comma.
				if(step.getStep()==1)
					sb.append(step.getUserid());
				else
					sb.append(",").append(step.getUserid());
			}
			s = sb.toString();
		}
		return s;
	}
	// 根据撤回/审批权限返回底部菜单类型
	public static int BottomMenus(int canrevoke,int canapproval){
		// Mapping: neither permission gives 1, approval only gives 4, revoke only gives 2, and
		// both give 5. Any value at or below 0 counts as no permission.
		if( canrevoke<=0 && canapproval<=0){
			return 1;
		}else if( canrevoke<=0 && canapproval>0 ){
			return 4;
		}else if( canrevoke>0 && canapproval<=0 ){
			return 2;
		}else if(canrevoke>0 && canapproval>0 ){
			return 5;
		} 
		return 0;
	}
}
