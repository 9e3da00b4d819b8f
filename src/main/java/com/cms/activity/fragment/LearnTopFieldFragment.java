/*
 * Collects the top block of a course form (type, category, name and teacher) and returns it
 * through getViewValues into a LearnCourseInfoImpl. The type and category views keep their chosen
 * ids as Integer tags, starting at 0, and getViewValues reads those tags rather than the text.
 * Picking a type in showTypeDialog notifies the hosting activity through
 * OnSelectedCourseTypeListener. For online teaching it also turns the teacher field into a button
 * that opens SelectUserActivity, and the picked user comes back in onActivityResult. When the
 * arguments carry a course, the widgets are prefilled and the type is locked.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.SelectUserActivity;
import com.cms.adapter.PersonInfo;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.common.Util;
import com.cms.db.model.LearnCourseInfoImpl;
import com.cms.db.model.LearnTypeInfoImpl;
import com.cms.db.model.enums.LearnCourseType;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: LearnTopFieldFragment.java
 * @Description: 添加,　修改课程　顶部
 */
public class LearnTopFieldFragment extends Fragment {

	/**
	 * The hosting activity implements this interface. The context is cast to it whenever a type is
	 * chosen, so a host without it fails at that cast.
	 */
	public interface OnSelectedCourseTypeListener{
		/**
		 * @Description: 选择课程类型回调
		 * @param type
		 */
		void onSelectedType(int type);
	}
	/**
	 * Set to the activity in onAttach. It is used to build the picker intent and the category
	 * dialog, and as the listener target.
	 */
	private Context context;
	
	/** 选择类型 */
	private TextView coursetype_et;
	/** 选择分类*/
	private TextView courseclass_et;
	/** 课程名称*/
	private EditText coursename_et;
	/** 字数提醒*/
	private TextView coursename_num_tip;
	/** 授课教师*/
	private EditText coursetearcher_et;
	/** 传递过来要修改的课程信息 */
	private LearnCourseInfoImpl courseInfoImpl;

	/**
	 * Request code that onActivityResult matches to recognise the teacher picker's reply.
	 */
	private int intent_to_selected_users = 1010;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle b = getArguments();
		if(b != null){
			// A serialized course here switches the fragment into edit mode.
			courseInfoImpl = (LearnCourseInfoImpl) b.getSerializable("courseInfoImpl");
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		context = activity;
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_learn_top_field,container, false);
		coursetype_et = (TextView) view.findViewById(R.id.coursetype_et);
		// Tag 0 stands for no type chosen. getViewValues unboxes this tag, so it needs to hold an
		// Integer.
		coursetype_et.setTag(0);
		courseclass_et = (TextView) view.findViewById(R.id.courseclass_et);
		courseclass_et.setTag(0);
		coursename_et = (EditText) view.findViewById(R.id.coursename_et);
		coursetearcher_et = (EditText) view.findViewById(R.id.coursetearcher_et);
		coursename_num_tip = (TextView) view.findViewById(R.id.coursename_num_tip);
		
		// Shows the counter at zero before any prefill.
		setNumberOfWordsForCourseName(0);
		if(courseInfoImpl != null){
			//编辑课程初始化界面数据
			initViewValues();
			//不可更改课程类型
			coursetype_et.setEnabled(false);
			// The type view is disabled and greyed, so an edited course keeps its type.
			coursetype_et.setTextColor(getResources().getColor(R.color.grey));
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
		//编辑课程类型
		int courseType = courseInfoImpl.getCoursetype();
		// The stored type value is both shown by name and kept as the tag that getViewValues
		// returns.
		coursetype_et.setText(LearnCourseType.getType(courseType).getName());
		coursetype_et.setTag(courseType);
		//编辑课程分类
		int type = courseInfoImpl.getTypeid();
		courseclass_et.setText(courseInfoImpl.getTypeName());
		courseclass_et.setTag(Integer.valueOf(type));
		//编辑课程名称
		coursename_et.setText(courseInfoImpl.getCoursename());
		// The counter follows the prefilled name's length.
		setNumberOfWordsForCourseName(coursename_et.length());
		//编辑授课教师
		coursetearcher_et.setText(courseInfoImpl.getLectuer());
		// An online-teaching course gets the same picker behaviour that turnTeacherEditTextEvent
		// sets when the type is chosen by hand.
		if(courseType == LearnCourseType.onlineTeaching.getValue()){
			//教师不可编辑
			coursetearcher_et.setFocusable(false);
			
			coursetearcher_et.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, SelectUserActivity.class);
					intent.putExtra("ARGUMENTS_USER_IDS", (Integer) coursetearcher_et.getTag());
					intent.putExtra("ARGUMENTS_MULTIPLE_SELECTED", false);
					intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择授课教师");
					intent.putExtra("ARGUMENTS_IS_INCLUDE_MYSELF_USERID", true);
					startActivityForResult(intent, intent_to_selected_users);
					((Activity) context).overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
				}
			});
		}
	}


	private void setNumberOfWordsForCourseName(int num) {
		//"已输入N个字"
		SpannableString spanText = new SpannableString("已输入"+num+"个字");
		// Only the number is coloured red: the span runs from index 3 to two characters before the
		// end. For 12, the text has 7 characters and indices 3 to 5 cover the two digits.
		spanText.setSpan(new ForegroundColorSpan(Color.RED), 3, spanText.length() - 2,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		coursename_num_tip.setText(spanText);
	}

	
	/**
	 * @Title: initEvent
	 * @Description: 初始化点击事件
	 * @return void
	 */
	private void initEvent() {
		coursetype_et.setOnClickListener(new View.OnClickListener() {
			//选择课程类型
			@Override
			public void onClick(View v) {
				showTypeDialog();
			}
		});
		
		//课程名称len限制
		TextWatcher textWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Measures the whole field rather than the changed part; count is used only when
				// the field is empty.
				String disContent = coursename_et.getText().toString();
				int strLen = count;
				if(!Util.isNullOrEmpty(disContent)){
					strLen = disContent.length();
				}
				// Text longer than 30 characters is cut to 30 with the cursor at the end, so
				// pasting up to 35 leaves 30. The setText call re-enters this watcher, which then
				// sees 30 and leaves it.
				if(strLen > 30){
					disContent = disContent.substring(0, 30);
					coursename_et.setText(disContent);
					coursename_et.setSelection(30);
				}
				// Refreshed after any trim, so the counter reports the trimmed length.
				setNumberOfWordsForCourseName(coursename_et.length());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		};
		coursename_et.addTextChangedListener(textWatcher);
		
		//点击选择课程分类
		courseclass_et.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new category dialog is built on each tap. A null selection leaves the previous
				// category text and tag unchanged.
				final LearnClassFieldDialog dialog = new LearnClassFieldDialog(context);
				dialog.setOnDialogConfirmListener(new LearnClassFieldDialog.OnFieldDialogConfirmListener() {

					@Override
					public void onDialogConfirm(LearnTypeInfoImpl selectedisInfoItem) {
						if(selectedisInfoItem != null){
							courseclass_et.setText(selectedisInfoItem.getTypename());
							courseclass_et.setTag(Integer.valueOf(selectedisInfoItem.getTypeid()));
						}
					}
				});
				dialog.show();
			}
		});
	}

	
	/**
	 * @Title: showTypeDialog
	 * @Description: 显示课程类型
	 * @return void
	 */
	private void showTypeDialog() {
		final List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>();
		menus.add(new DialogUtils.Menu(LearnCourseType.onlineCourse.getValue(), LearnCourseType.onlineCourse.getName()));
		menus.add(new DialogUtils.Menu(LearnCourseType.onlineTeaching.getValue(), LearnCourseType.onlineTeaching.getName()));
		menus.add(new DialogUtils.Menu(LearnCourseType.offlineTeaching.getValue(), LearnCourseType.offlineTeaching.getName()));
		// The current type tag is passed as the checked item, or 0 when it is unset.
		int checkedItem = 0;
		if (coursetype_et.getTag() != null)
			checkedItem = (Integer) coursetype_et.getTag();
		DialogSingleChoice dialog = DialogSingleChoice.getInstance("课程类型", menus,
				checkedItem, new DialogSingleChoice.OnSubmitClickListener() {

					@Override
					public void onSubmitClick(DialogUtils.Menu obj) {
						coursetype_et.setText(obj.name);
						coursetype_et.setTag(obj.id);
						//设置地址文本显示或隐藏
						((OnSelectedCourseTypeListener)context).onSelectedType(obj.id);
						//设置授课教师文本事件(如果是在线直播)
						turnTeacherEditTextEvent(obj);
					}
				});
		dialog.show(getFragmentManager(), "DialogSingleChoice");
	}

	/**
	 * @param obj 
	 * @Title: turnTeacherEditTextEvent
	 * @Description: 设置教师事件
	 * @return void
	 */
	private void turnTeacherEditTextEvent(DialogUtils.Menu obj) {
		// For online teaching the teacher can't be typed. A tap opens SelectUserActivity for a
		// single user, including the current user, with the present teacher tag as the
		// preselection.
		if(obj.id == LearnCourseType.onlineTeaching.getValue()){
			coursetearcher_et.setFocusable(false);
			coursetearcher_et.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, SelectUserActivity.class);
					intent.putExtra("ARGUMENTS_USER_IDS", (Integer) coursetearcher_et.getTag());
					intent.putExtra("ARGUMENTS_MULTIPLE_SELECTED", false);
					intent.putExtra("ARGUMENTS_SELECTUSER_TITLE", "选择授课教师");
					intent.putExtra("ARGUMENTS_IS_INCLUDE_MYSELF_USERID", true);
					startActivityForResult(intent, intent_to_selected_users);
					((Activity) context).overridePendingTransition(R.anim.in_from_right,R.anim.out_of_left_half);
				}
			});
		}else{
			// Other types restore typing. setFocusable(false) also cleared focus in touch mode, so
			// both flags are set back and the picker listener is removed.
			coursetearcher_et.setFocusable(true);
			coursetearcher_et.setFocusableInTouchMode(true);
			coursetearcher_et.setOnClickListener(null);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		//selected users onActivityResult
		if (resultCode == Activity.RESULT_OK && intent_to_selected_users == requestCode) { 
			// Only the first returned person is used, and an empty or missing list leaves the
			// teacher unchanged. The person's name becomes the text and their id the tag that is
			// passed back to the picker next time.
			List<PersonInfo> persons = intent.getParcelableArrayListExtra("RESULT_PERSON_ARRAYLIST");
			if (persons != null && persons.size() > 0) {
				PersonInfo pinfo = persons.get(0);
				coursetearcher_et.setText(pinfo.getUserName());
				coursetearcher_et.setTag(pinfo.getUserId());
			}
			
		} 
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * @Description: 获取界面填写的课程信息
	 * @return LearnCourseInfoImpl
	 */
	public LearnCourseInfoImpl getViewValues(){
		//返回数据
		if(courseInfoImpl == null){
			// In edit mode the same object that was passed in is updated in place and returned.
			courseInfoImpl = new LearnCourseInfoImpl();
		}
		
		//类型
		int courseType = (Integer) coursetype_et.getTag();
		// Type and category come from the Integer tags, 0 when never picked. The teacher is saved
		// as the visible name, not the picked user's id.
		courseInfoImpl.setCoursetype(courseType);
		//课程分类
		int courseClassId = (Integer) courseclass_et.getTag();
		courseInfoImpl.setTypeid(courseClassId);
		//课程标题
		String courseName = coursename_et.getText().toString();
		courseInfoImpl.setCoursename(courseName);
		//授课教师
		String courseTeacher = coursetearcher_et.getText().toString();
		courseInfoImpl.setLectuer(courseTeacher);
		return courseInfoImpl;
	}
	
	
}
