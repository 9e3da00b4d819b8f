/*
 * Collects the middle block of a course form (participant count, start and end time, and address)
 * and copies it back into a LearnCourseInfoImpl through getViewValues. The arguments read in
 * onCreate set the mode. A passed course means edit mode, which prefills the widgets and locks the
 * count, and the passed type hides the address row for online teaching. Each time TextView keeps
 * its chosen moment as a Calendar tag. The dialogs read and write those tags and getViewValues
 * formats them, so the tag, not the displayed text, is what gets saved. courseType is shared
 * state: setCourseAddressEditTextVisiable changes it and getViewValues checks it before saving the
 * address.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.widget.dialogfragment.DialogSelectTime;
import com.cms.common.Util;
import com.cms.db.model.LearnCourseInfoImpl;
import com.cms.db.model.enums.LearnCourseType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * @ClassName: LearnMiddleFieldFragment.java
 * @Description: 添加,　修改课程　中间部分
 */
public class LearnMiddleFieldFragment extends Fragment {
	private Context context;
	/** 传递过来要修改的课程信息 */
	private LearnCourseInfoImpl courseInfoImpl;
	/** 选择课程类型对应的值 */
	private int courseType;
	/** 可参与人数*/
	private EditText coursenum_et;
	/** 上课时间*/
	private TextView coursetime_start_et;
	/** 下课时间*/
	private TextView coursetime_end_et;
	/** 课程地址*/
	private EditText courseaddress_et;
	/**
	 * The address row and its divider are hidden and shown together; both are looked up in
	 * onCreateView, so they stay null until then.
	 */
	private RelativeLayout courseaddress_rl;
	private LinearLayout diverder3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Arguments are read before super.onCreate. A serialized course under courseInfoImpl
		// switches the fragment into edit mode, and courseType is 0 when the key is missing.
		Bundle b = getArguments();
		if(b != null){
			courseInfoImpl = (LearnCourseInfoImpl) b.getSerializable("courseInfoImpl");
			courseType = b.getInt("courseType");
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_learn_middle_field,container, false);
		coursenum_et = (EditText) view.findViewById(R.id.coursenum_et);
		coursetime_start_et = (TextView) view.findViewById(R.id.coursetime_start_et);
		coursetime_end_et = (TextView) view.findViewById(R.id.coursetime_end_et);
		courseaddress_et = (EditText) view.findViewById(R.id.courseaddress_et);
		
		courseaddress_rl = (RelativeLayout) view.findViewById(R.id.rl_3);
		diverder3 = (LinearLayout) view.findViewById(R.id.diverder3);
		
		// Hiding runs before initViewValues, so an online-teaching course still gets its stored
		// place written into the hidden field, but getViewValues skips saving it because
		// courseType is online teaching.
		if(courseType == LearnCourseType.onlineTeaching.getValue()){
			//在线直播隐藏课程地址布局
			setCourseAddressEditTextVisiable(View.GONE);;
		}
		if(courseInfoImpl != null){
			//编辑课程不能修改人数
			coursenum_et.setEnabled(false);
			//初始化界面值
			initViewValues();
		}
		initEvent();
		return view;
	}
	

	/**
	 * @Title: initViewValues
	 * @Description: 初始化界面值(编辑修改)
	 * @return void
	 */
	private void initViewValues() {
		// Stored times are expected with seconds. A string that fails to parse still shows as text
		// but leaves the tag null, so getViewValues keeps the course's existing time instead of
		// overwriting it.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		//课程人数
		coursenum_et.setText(courseInfoImpl.getNumber()+"");
		//开始时间
		String stime = courseInfoImpl.getStime();
		coursetime_start_et.setText(stime);
		if (!Util.isNullOrEmpty(stime)) {
			try {
				Date d = sdf.parse(stime);
				Calendar c = Calendar.getInstance();
				c.setTime(d);
				// The Calendar tag is where the dialogs start from and what getViewValues saves.
				coursetime_start_et.setTag(c);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		//结束时间
		String etime = courseInfoImpl.getEtime();
		coursetime_end_et.setText(etime);
		if (!Util.isNullOrEmpty(etime)) {
			try {
				Date d = sdf.parse(etime);
				Calendar c = Calendar.getInstance();
				c.setTime(d);
				coursetime_end_et.setTag(c);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		//课程地址
		courseaddress_et.setText(courseInfoImpl.getPlace());
	}

	
	/**
	 * @Title: initEvent
	 * @Description: 初始化点击事件
	 * @return void
	 */
	private void initEvent() {
		View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the two time views are registered, so any id other than the start view
				// means the end time.
				if(v.getId() == R.id.coursetime_start_et){
					showStartTimeDialog();
				}else{
					showEndTimeDialog();
				}
			}
		};
		coursetime_start_et.setOnClickListener(onClickListener);
		coursetime_end_et.setOnClickListener(onClickListener);
	}
	
	/**
	 * @Title: showStartTimeDialog
	 * @Description: 开始时间
	 * @return void
	 */
	private void showStartTimeDialog() {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		// With no start chosen yet the dialog opens at the current moment. The end time's
		// Calendar, possibly null, goes in the slot that showEndTimeDialog leaves null, pairing
		// the two selections.
		Calendar start = Calendar.getInstance();
		Calendar c = (Calendar) coursetime_start_et.getTag();
		if (c == null) {
			c = start;
		}
		Calendar max_c = (Calendar) coursetime_end_et.getTag();
		DialogSelectTime dialog = DialogSelectTime.getInstance("选择开始时间", c, max_c, null,
				new DialogSelectTime.OnSubmitClickListener() {

					@Override
					public void onSubmitClick(Calendar obj) {
						coursetime_start_et.setTag(obj);
						// The display shows minutes only; the tag keeps the full Calendar, which
						// getViewValues later writes with seconds.
						coursetime_start_et.setText(sdf.format(obj.getTime()));
					}

				});

		dialog.show(getFragmentManager(), "DialogSelectTime"); 
	}
	
	/**
	 * @Title: showEndTimeDialog
	 * @Description: 结束时间
	 * @return void
	 */
	private void showEndTimeDialog() {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		// Both values fall back to the current moment when unset, and the start time goes in the
		// slot that the start dialog leaves null.
		Calendar start_c = (Calendar) coursetime_start_et.getTag();
		if (start_c == null) {
			start_c = Calendar.getInstance();
		}
		Calendar endtime_c = (Calendar) coursetime_end_et.getTag();
		if (endtime_c == null) {
			endtime_c = Calendar.getInstance();
		}
		DialogSelectTime dialog = DialogSelectTime.getInstance("选择结束时间", endtime_c, null, start_c,
				new DialogSelectTime.OnSubmitClickListener() {
					@Override
					public void onSubmitClick(Calendar obj) {
						coursetime_end_et.setTag(obj);
						coursetime_end_et.setText(sdf.format(obj.getTime()));
					}
				});
		dialog.show(getFragmentManager(), "DialogSelectTime");
	}
	
	/**
	 * 选择课程类型后，判断是否设置课程地址
	 */
	public void setCourseAddressEditTextVisiable(int visibale){
		// GONE clears the address and marks the type as online teaching. The null checks let this
		// run before onCreateView has looked up the views, in which case only courseType changes.
		if(visibale == View.GONE){
			if(courseaddress_et != null){
				courseaddress_et.setText(null);
			}
			//在线直播类型
			courseType = LearnCourseType.onlineTeaching.getValue();
		}
		if(courseaddress_rl != null){
			courseaddress_rl.setVisibility(visibale);
			diverder3.setVisibility(visibale);
			// Any other visibility counts as a type that keeps an address, and resets courseType
			// to -1. getViewValues then saves the address because -1 is not online teaching.
			if(visibale != View.GONE){
				//课程类型重置为默认值
				courseType = -1;
			}
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		context = activity;
		super.onAttach(activity);
	}
	
	public LearnCourseInfoImpl getViewValues(){
		// The edited course is reused, so fields this fragment doesn't touch keep their values.
		// Null views are skipped, so a call before onCreateView just returns that object.
		if(courseInfoImpl == null){
			courseInfoImpl = new LearnCourseInfoImpl();
		}
		//可参与人
		if(coursenum_et != null){
			String signUserNum = coursenum_et.getText().toString();
			// An empty box becomes 0, for example "" gives 0 and "25" gives 25.
			courseInfoImpl.setNumber(Util.isNullOrEmpty(signUserNum)?0:Integer.parseInt(signUserNum));
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		//开始时间
		if(coursetime_start_et != null){
			Calendar startCal = (Calendar) coursetime_start_et.getTag();
			if(startCal != null){
				String s = sdf.format(startCal.getTime());
				courseInfoImpl.setStime(s);
			}
		}
		//结束时间
		if(coursetime_end_et != null){
			Calendar endCal = (Calendar) coursetime_end_et.getTag();
			if(endCal != null){
				String e = sdf.format(endCal.getTime());
				courseInfoImpl.setEtime(e);
			}
		}
		//地址
		if(courseaddress_et != null && courseType != LearnCourseType.onlineTeaching.getValue()){
			//在线直播无需课程地址
			String address = courseaddress_et.getText().toString();
			// The address is saved only for types other than online teaching, so an online course
			// keeps whatever place it already had.
			courseInfoImpl.setPlace(address);
		}
		return courseInfoImpl;
	}
}
