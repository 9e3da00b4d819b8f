/*
 * Binds learning-course records to list rows and runs the row actions: opening a course, signing
 * up for it or cancelling, and deleting it. fillView sets each row's text and icon and decides
 * whether the sign-up button is shown; it also wires the click and long-press handlers. Sign-up,
 * cancel and delete each ask for confirmation in a dialog. Confirming starts an AsyncTask that
 * sends an XMPP IQ SET and waits for the reply with the matching packet ID. On success the task
 * updates the shared course object or removes the row, then refreshes the list on the UI thread.
 */
package com.cms.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.activity.LearnDetailActivity;
import com.cms.activity.LearnEditCourseActivity;
import com.cms.activity.R;
import com.cms.activity.fragment.TaskUserContextMenu;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.chatface.TextForTextToImage;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.model.LearnCourseInfoImpl;
import com.cms.db.model.enums.LearnCourseState;
import com.cms.db.model.enums.LearnCourseType;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.LearnCoursePacket;
import com.cms.xmpp.packet.model.LearnCoursesInfo;

import java.text.ParseException;
import java.util.Calendar;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class ManageDutyAdapter extends BaseAdapter<LearnCourseInfoImpl, ManageDutyAdapter.ItemHolder>
{
	private Context context;
	/**
	 * When true, a long press on a row opens the delete menu; when false, long presses are not
	 * consumed.
	 */
	private boolean isIAddCourse;
	
	/**
	 * Converts the course description text before it is shown; used only in fillView.
	 */
	private TextForTextToImage textContentParser;

	/**
	 * The context must be a FragmentActivity: the row actions cast it to Activity and to
	 * FragmentActivity.
	 */
	public ManageDutyAdapter(Context context)
	{
		super(context);
		init(context);
		textContentParser = new TextForTextToImage(context);
	}

	private void init(Context context)
	{
		this.context = context;
	}
	public boolean isIAddCourse()
	{
		return isIAddCourse;
	}

	public void setIAddCourse(boolean isMyAddCourse)
	{
		this.isIAddCourse = isMyAddCourse;
	}

	@Override
	protected View getView(int position)
	{
		// Inflates a fresh row and caches its child views in an ItemHolder stored as the view's
		// tag, so fillView never needs findViewById.
		ItemHolder holder = new ItemHolder();
		View view = mInflater.inflate(R.layout.activity_manageduty_list_item, null);
		holder.photo_iv = (ImageView) view.findViewById(R.id.photo_iv);
		holder.courseState_tv = (Button) view.findViewById(R.id.courseState_tv);
		holder.title_tv = (TextView) view.findViewById(R.id.title_tv);
		holder.people_tv = (TextView) view.findViewById(R.id.people_tv);
		holder.time_tv = (TextView) view.findViewById(R.id.time_tv);
		holder.type_tv = (TextView) view.findViewById(R.id.type_tv);
		holder.description_tv = (TextView) view.findViewById(R.id.description_tv);
		holder.notifies_count_tv = (TextView) view.findViewById(R.id.notifies_count_tv);
		holder.state_display_tv = (TextView) view.findViewById(R.id.state_display_tv);

		holder.rootView = view;
		view.setTag(holder);
		return view;
	}

	@Override
	protected void fillView(final ItemHolder holder,final LearnCourseInfoImpl info, final int position)
	{
		holder.title_tv.setText(info.getCoursename());
		
		// Both state widgets are reset before the branches below, which set them only in some
		// cases. Without the reset, a holder filled earlier could keep another course's label,
		// background or visibility.
		holder.courseState_tv.setText(null);
		holder.state_display_tv.setText(null);
		holder.courseState_tv.setBackgroundDrawable(null);
		holder.state_display_tv.setVisibility(View.GONE);
		holder.courseState_tv.setVisibility(View.GONE);
		
		// Online courses skip the state block, so no state label or button appears for them.
		if (info.getCoursetype() != LearnCourseType.onlineCourse.getValue())
		{
			LearnCourseState state = LearnCourseState.getState(info.getState());
			if (state != null)
			{
				holder.state_display_tv.setText(state.getName());
				holder.state_display_tv.setTextColor(context.getResources().getColor(R.color.abc_text_black_color));

				holder.state_display_tv.setVisibility(View.VISIBLE);
				boolean isSignUpFull = false;
				// The course counts as full once sign-ups reach the capacity. For example,
				// capacity 20 with 20 sign-ups is full and the button is hidden; a capacity of 0
				// is always full.
				if (info.getSignupUserInfos().size() >= info.getNumber())
				{
					isSignUpFull = true;
				}
				if (info.getState() == LearnCourseState.signUp.getValue())
				{
					holder.state_display_tv.setVisibility(View.GONE);
					// The cutoff comes from getEtime. If it is empty or fails to parse, stime
					// stays a clone of now, and the button stays visible because now <= stime
					// holds with equal times.
					String startTime = info.getEtime();
					Calendar now = Calendar.getInstance();
					Calendar stime = (Calendar) now.clone();
					if (!Util.isNullOrEmpty(startTime))
					{
						try
						{
							stime.setTime(Util.DATE_FORMAT.parse(startTime));
						}
						catch (ParseException e)
						{
							e.printStackTrace();
						}
					}

					// The button label and colour follow the current sign-up flag. The sign-up
					// tasks flip that flag on success, so the next refresh shows the opposite
					// action.
					if (info.isSignCourse())
					{
						holder.courseState_tv.setText("取消报名");
						holder.courseState_tv.setBackgroundResource(R.drawable.button_selector);
					}
					else
					{
						holder.courseState_tv.setText("报名");
						holder.courseState_tv.setBackgroundResource(R.drawable.button_selector_green);
					}
					
					// The button is shown only while the current time is at or before the cutoff;
					// the full check below can still hide it.
					if (now.getTimeInMillis() <= stime.getTimeInMillis())
					{
						holder.courseState_tv.setVisibility(View.VISIBLE);
					}
					else
					{
						holder.courseState_tv.setVisibility(View.GONE);
					}
					if (isSignUpFull)
					{
						holder.courseState_tv.setVisibility(View.GONE);
					}
					holder.courseState_tv.setTextColor(context.getResources().getColor(R.color.white));
					holder.courseState_tv.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							signOrNotsignCourse(info, position);
						}
					});
				}
				else
				{
					// Courses not in the sign-up state keep the label in a different colour and
					// show no action button.
					holder.state_display_tv.setTextColor(context.getResources().getColor(R.color.abc_text_black_color5));
				}
			}
		}

		holder.notifies_count_tv.setVisibility(View.GONE);
		if (info.getNewTipCount() > 0)
		{
			holder.notifies_count_tv.setVisibility(View.VISIBLE);
			holder.notifies_count_tv.setText(info.getNewTipCount() + "");
		}
		holder.people_tv.setText(info.getLectuer());
		if (info.getStime() != null)
		{
			// Drops the last three characters of the start time, so the string must have at least
			// three characters.
			holder.time_tv.setText(info.getStime().substring(0, info.getStime().length() - 3));
		}
		else
		{
			holder.time_tv.setText("");
		}
		// Both the label and the icon come from the numeric course type.
		LearnCourseType courseType = LearnCourseType.getType(info.getCoursetype());
		holder.type_tv.setText(courseType.getName());
		holder.photo_iv.setImageResource(courseType.getResId());

		holder.description_tv.setText(textContentParser.replace(info.getDescription()));

		holder.rootView.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				// Returning false when the user did not add the course leaves the long press
				// unconsumed.
				boolean isLongClickAvialable = false;
				if (isIAddCourse)
				{
					isLongClickAvialable = true;
					showDeleteEditMenu(v, info, position);
				}
				return isLongClickAvialable;
			}
		});
		holder.rootView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The badge count is read before it is zeroed. The detail screen still gets the
				// original count, while the list redraws without the badge.
				int tipCount = info.getNewTipCount();
				if (tipCount > 0)
				{
					info.setNewTipCount(0);
					notifyDataSetChanged();
				}
				Intent i = new Intent();
				i.setClass(context, LearnDetailActivity.class);
				i.putExtra("position", position);
				i.putExtra("tipCount", tipCount);
				i.putExtra("learnCourseInfo", info);
				context.startActivity(i);
				((Activity) context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
			}
		});
	}

	private void showDeleteEditMenu(View v, final LearnCourseInfoImpl info, final int position)
	{
		// The menu is given only the delete item's id. Any other id that reaches the listener
		// opens the edit screen for this course.
		TaskUserContextMenu contextMenu = new TaskUserContextMenu(mContext, R.layout.view_context_task_popuser_menu, new Integer[] { R.id.textview_content_menu_delete });
		contextMenu.setOnContentMenuItemClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (v.getId() == R.id.textview_content_menu_delete)
				{
					showDeleteConfirmDialog(info, position);
				}
				else
				{
					Intent i = new Intent();
					i.setClass(context, LearnEditCourseActivity.class);
					i.putExtra("learnCourseInfo", info);
					context.startActivity(i);
				}
			}
		});

		// Adds up the top offsets of the row's parent and each ancestor up to the root view,
		// giving the container's vertical position on screen.
		View t = (View) v.getParent();
		int containerTop = t.getTop();
		while (t != v.getRootView())
		{
			t = (View) t.getParent();
			containerTop += t.getTop();
		}
		// Places the menu 10dp above the row's top. If that point is not below containerTop (the
		// row's own top is within 10dp), the menu flips below the row. For example, with 10dp =
		// 20px and v.getTop() = 5, y starts 15px above containerTop, so it moves down by the row
		// height minus 20px.
		int y = containerTop + v.getTop() - Util.dp2Pixel(context, 10);
		// 2: menu above the item, 1: below it when there is no room above
		int arrowDirection = 2;
		if (y <= containerTop)
		{
			arrowDirection = 1;
			y += v.getHeight() - Util.dp2Pixel(context, 10);
		}

		contextMenu.show(v, y, arrowDirection);
	}

	private void showDeleteConfirmDialog(final LearnCourseInfoImpl info, final int position)
	{
		// Deletion happens only after the user confirms. The dialog needs the context to be a
		// FragmentActivity for its fragment manager.
		DialogTitleWithContent.getInstance("提示", "要删除《"+ info.getCoursename() + "》吗？", new DialogTitleWithContent.OnSubmitClickListener()
		{

			@Override
			public void onSubmitClick()
			{
				DeleteLearnCourse deleteLearnCourse = new DeleteLearnCourse(info, position);
				deleteLearnCourse.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
			}
		}).show(((FragmentActivity) context).getSupportFragmentManager(), "DialogFragmentChat");
	}

	private void signOrNotsignCourse(final LearnCourseInfoImpl info, final int position)
	{
		// The prompt and the task's sign type both follow the current flag: 2 (cancel) when
		// already signed up, 1 (sign up) otherwise.
		DialogTitleWithContent.getInstance("提示", info.isSignCourse() ? "要取消报名吗？" : "要报名吗？", new DialogTitleWithContent.OnSubmitClickListener()
		{

			@Override
			public void onSubmitClick()
			{
				SignOrNotsignCourseTask task = new SignOrNotsignCourseTask(mContext, info.isSignCourse() ? 2 : 1, info, position);
				task.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
			}
		}).show(((FragmentActivity) context).getSupportFragmentManager(), "DialogFragmentChat");
	}

	/**
	 * Background sign-up (signType 1) or cancel (signType 2) for one course. A non-null result
	 * from doInBackground means the server accepted the change.
	 */
	class SignOrNotsignCourseTask extends AsyncTask<String, Void, String>
	{
		private CProgressDialog dialog;
		private PacketCollector collector;
		private Context mContext;
		private int signType;
		private LearnCourseInfoImpl info;
		private int position;

		public SignOrNotsignCourseTask(Context mContext, int signType, LearnCourseInfoImpl info, int position)
		{
			this.mContext = mContext;
			this.signType = signType;
			this.info = info;
			this.position = position;
		}

		@Override
		protected void onPreExecute()
		{
			dialog = DialogUtils.showProgressDialog(mContext, "提交中...", collector);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (dialog != null)
				dialog.dismiss();
			// The flag on info was already changed in the background, so refreshing the list
			// redraws the button with the new action.
			if (result != null)
			{
				notifyDataSetChanged();
				if (signType == 1)
				{
					DialogUtils.showSingleButtonAlterDialog(mContext, "提示", "您已成功报名《" + info.getCoursename() + "》课程，请准时听课。", new DialogUtils.DefaultOnDialogListener<Void>()
					{
						@Override
						public void onDialogSubmit(Void obj)
						{
						}
					});
				}
				else
				{
					DialogUtils.showTips(((Activity) mContext).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "已取消成功");
				}
			}
			else
			{
				DialogUtils.showTips(((Activity) mContext).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params)
		{
			// Any signType other than 1 or 2 sends nothing and reports failure.
			if (signType == 1)
			{
				return signInCourse();
			}
			else if (signType == 2)
			{
				return signOutCourse();
			}
			return null;
		}

		private String signInCourse()
		{
			// xmppPreExecute runs before the connection checks. If the client is not both
			// authenticated and connected, nothing is sent and null is returned.
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected())
			{
				XMPPConnection conn = xm.getConnection();

				LearnCoursePacket coursePacket = new LearnCoursePacket();
				coursePacket.setType(IQ.IqType.SET);
				LearnCoursesInfo coursesInfo = new LearnCoursesInfo();
				// Sign-up request: the add flag and the sign flag are both set for this course id.
				coursesInfo.setIsadd(1);
				coursesInfo.setCourseid(info.getCourseid());
				coursesInfo.setIssign(1);
				coursePacket.addItem(coursesInfo);

				// The collector is created before the packet is sent and filters on the packet's
				// id, so the matching reply is caught even if it arrives at once.
				collector = conn.createPacketCollector(new PacketIDFilter(coursePacket.getPacketID()));

				try
				{
					conn.sendPacket(coursePacket);
					// Waits up to Smack's packet reply timeout. A timeout (null) or an ERROR-type
					// reply falls through to null.
					IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					if (response != null && response.getType() != IQ.IqType.ERROR)
					{
						// The shared course object is changed here, on the background thread,
						// before onPostExecute refreshes the list.
						info.setSignCourse(true);
						return "sucess";
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					// Cancelling in finally unregisters the collector whether the call succeeded,
					// failed or threw.
					if (collector != null)
						collector.cancel();
				}
			}
			return null;
		}

		private String signOutCourse()
		{
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected())
			{
				XMPPConnection conn = xm.getConnection();

				LearnCoursePacket coursePacket = new LearnCoursePacket();
				coursePacket.setType(IQ.IqType.SET);
				LearnCoursesInfo coursesInfo = new LearnCoursesInfo();
				// Cancel request: the delete flag plus the sign flag; the add flag is left unset.
				coursesInfo.setIsdel(1);
				coursesInfo.setCourseid(info.getCourseid());
				coursesInfo.setIssign(1);
				coursePacket.addItem(coursesInfo);

				collector = conn.createPacketCollector(new PacketIDFilter(coursePacket.getPacketID()));

				try
				{
					conn.sendPacket(coursePacket);
					IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					if (response != null && response.getType() != IQ.IqType.ERROR)
					{
						info.setSignCourse(false);
						return "sucess";
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (collector != null)
						collector.cancel();
				}
			}
			return null;
		}
	}

	/**
	 * Background delete of one course. On success the row at the position captured when it was
	 * bound is removed.
	 */
	class DeleteLearnCourse extends AsyncTask<String, Void, String>
	{
		private PacketCollector collector;
		private CProgressDialog dialog;
		private LearnCourseInfoImpl info;
		private int position;

		public DeleteLearnCourse(LearnCourseInfoImpl info, int position)
		{
			this.info = info;
			this.position = position;
		}

		@Override
		protected void onPreExecute()
		{
			// Uses the inherited mContext, which must be an Activity for the tips shown in
			// onPostExecute.
			dialog = DialogUtils.showProgressDialog(mContext, "提交中...", collector);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (dialog != null)
				dialog.dismiss();

			if (result != null)
			{
				DialogUtils.showTips(((Activity) mContext).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_success, "删除成功");
				// Removes by the position captured at bind time, not by object, then refreshes the
				// list.
				remove(position);
				notifyDataSetChanged();
			}
			else
			{
				DialogUtils.showTips(((Activity) mContext).getWindow().getDecorView(), R.drawable.abc_popupwindow_icon_error, "操作失败");
			}

		}

		@Override
		protected String doInBackground(String... params)
		{

			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected())
			{
				XMPPConnection conn = xm.getConnection();

				LearnCoursePacket coursePacket = new LearnCoursePacket();
				coursePacket.setType(IQ.IqType.SET);
				LearnCoursesInfo coursesInfo = new LearnCoursesInfo();
				// Delete request: only the delete flag and the course id; unlike the cancel
				// request, the sign flag is not set.
				coursesInfo.setIsdel(1);
				coursesInfo.setCourseid(info.getCourseid());
				coursePacket.addItem(coursesInfo);

				collector = conn.createPacketCollector(new PacketIDFilter(coursePacket.getPacketID()));

				try
				{
					conn.sendPacket(coursePacket);
					IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
					if (response != null && response.getType() != IQ.IqType.ERROR)
					{
						return "sucess";
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (collector != null)
						collector.cancel();
				}
			}
			return null;
		}
	}

	class ItemHolder
	{
		TextView description_tv;
		Button courseState_tv;
		TextView time_tv;
		TextView people_tv;
		TextView title_tv;
		TextView type_tv;
		TextView notifies_count_tv;
		ImageView photo_iv;
		TextView state_display_tv;

		View rootView;
	}
}
