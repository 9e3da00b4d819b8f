/*
 * Lists feedback entries by implementing the two hooks of its base adapter. getView inflates a row
 * layout and attaches a FuncHolder as its tag, and fillView copies five text fields of a
 * FeedbackBean into that holder. FeedbackBean is a plain getter/setter data class and FuncHolder
 * caches the row's text views.
 */
package com.cms.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cms.activity.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class FeedbacklistAdapter extends
		BaseAdapter<FeedbacklistAdapter.FeedbackBean, FeedbacklistAdapter.FuncHolder> {

	/**
	 * Pattern giving year-month-day hours:minutes:seconds in the default locale; DATE_FORMAT2
	 * gives hours:minutes only. SimpleDateFormat keeps mutable state, so these shared instances
	 * should be used from one thread at a time.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	public static final SimpleDateFormat DATE_FORMAT2 = new SimpleDateFormat(
			"HH:mm", Locale.getDefault());

	public FeedbacklistAdapter(Context context) {
		super(context);
	}

	/**
	 * Inflates with no parent and ignores position; the holder travels with the view as its tag.
	 */
	@Override
	protected View getView(int position) {
		View view = mInflater.inflate(R.layout.activity_feedbacklist_item, null);
		FuncHolder holder = new FuncHolder();
		holder.content_tv = (TextView) view.findViewById(R.id.content_tv);
		holder.mobile_tv = (TextView) view.findViewById(R.id.mobile_tv);
		holder.qq_tv = (TextView) view.findViewById(R.id.qq_tv);
		holder.email_tv = (TextView) view.findViewById(R.id.email_tv);
		holder.shijian_tv = (TextView) view.findViewById(R.id.shijian_tv);
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(FuncHolder holder, FeedbackBean info, int position) {
		holder.content_tv.setText(info.getFeedbackcontent());
		holder.mobile_tv.setText(info.getTelephone());
		holder.qq_tv.setText(info.getContactqq());
		holder.email_tv.setText(info.getEmail());
		holder.shijian_tv.setText(info.getFixtime());
	}

	/**
	 * Holds twelve fields, of which fillView displays five: telephone, QQ contact, email, feedback
	 * content and fix time.
	 */
	public static class FeedbackBean {

		private int Id;
		private String RealName;
		private String CompanyName;
		private String Telephone;
		private String Email;
		private String Contactqq;
		private String Addtime;
		private String State;
		private String StaffName;
		private String Feedbackcontent;
		private String Fixcontest;
		private String Fixtime;

		public int getId() {
			return Id;
		}

		public void setId(int id) {
			Id = id;
		}

		public String getRealName() {
			return RealName;
		}

		public void setRealName(String realName) {
			RealName = realName;
		}

		public String getCompanyName() {
			return CompanyName;
		}

		public void setCompanyName(String companyName) {
			CompanyName = companyName;
		}

		public String getTelephone() {
			return Telephone;
		}

		public void setTelephone(String telephone) {
			Telephone = telephone;
		}

		public String getEmail() {
			return Email;
		}

		public void setEmail(String email) {
			Email = email;
		}

		public String getContactqq() {
			return Contactqq;
		}

		public void setContactqq(String contactqq) {
			Contactqq = contactqq;
		}

		public String getAddtime() {
			return Addtime;
		}

		public void setAddtime(String addtime) {
			Addtime = addtime;
		}

		public String getState() {
			return State;
		}

		public void setState(String state) {
			State = state;
		}

		public String getStaffName() {
			return StaffName;
		}

		public void setStaffName(String staffName) {
			StaffName = staffName;
		}

		public String getFeedbackcontent() {
			return Feedbackcontent;
		}

		public void setFeedbackcontent(String feedbackcontent) {
			Feedbackcontent = feedbackcontent;
		}

		public String getFixcontest() {
			return Fixcontest;
		}

		public void setFixcontest(String fixcontest) {
			Fixcontest = fixcontest;
		}

		public String getFixtime() {
			return Fixtime;
		}

		public void setFixtime(String fixtime) {
			Fixtime = fixtime;
		}
	}

	/**
	 * A non-static inner class, so each holder keeps a reference to its adapter; its fields are
	 * set in getView.
	 */
	public class FuncHolder {
		TextView content_tv;
		TextView mobile_tv;
		TextView qq_tv;
		TextView email_tv;
		TextView shijian_tv;
	}
}
