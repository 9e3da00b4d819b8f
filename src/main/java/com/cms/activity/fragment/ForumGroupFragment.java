/*
 * Shows forum groups as a row of radio buttons inside a ForumSectionActivity and reports the
 * selected group back through the activity's onGroupItemClick. Nothing loads until the host calls
 * loadForumGroup. Its task sends a group query over XMPP when authenticated and connected, then
 * reads all groups from the local database, and initView adds one button per group with the first
 * one pre-selected. Selecting a button turns its text white and every other button's text black.
 */
package com.cms.activity.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cms.activity.ForumSectionActivity;
import com.cms.activity.R;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.db.DBHelper;
import com.cms.db.DbResult;
import com.cms.db.IForumGroupProvider;
import com.cms.db.model.ForumGroupImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.ForumGroupPacket;
import com.cms.xmpp.packet.model.ForumGroupsInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class ForumGroupFragment extends Fragment
{

	/**
	 * Typed as ForumSectionActivity because onAttach casts to it; attaching to any other activity
	 * throws ClassCastException.
	 */
	private ForumSectionActivity context;
	private RadioGroup forum_group_ll;
	private LoadForumGroupTask loadForumGroupTask;

	@Override
	public void onAttach(Activity activity)
	{
		context = (ForumSectionActivity)activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_forum_group, container, false);
		forum_group_ll = (RadioGroup)view.findViewById(R.id.forum_group_ll);
		initEvent();
		return view;
	}

	private void initEvent()
	{
		forum_group_ll.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// Walks every child so the checked button is recolored and reported, and all
				// others are reset to black.
				int count = forum_group_ll.getChildCount();
				for (int i = 0; i < count; i++)
				{
					RadioButton rb = (RadioButton)forum_group_ll.getChildAt(i);
					if (rb.getId() == checkedId)
					{
						rb.setTextColor(context.getResources().getColor(R.color.white));
						// The tag set in getRadioButton carries the group object for the checked
						// button.
						ForumGroupImpl g = (ForumGroupImpl)rb.getTag();
						context.onGroupItemClick(g);
					}
					else
					{
						rb.setTextColor(context.getResources().getColor(R.color.abc_text_black_color));
					}
				}

			}
		});
	}

	/**
	 * 加载版块分组
	 */
	public void loadForumGroup()
	{
		loadForumGroupTask = new LoadForumGroupTask();
		loadForumGroupTask.executeOnExecutor(ThreadUtils.DUAL_THREAD_EXECUTOR);
	}

	/**
	 * A null result leaves the row empty. Only the first group is checked, colored white and
	 * reported, because i is incremented once.
	 */
	private void initView(List<ForumGroupImpl> result)
	{
		if (result != null)
		{
			int i = 0;
			for (ForumGroupImpl g : result)
			{
				RadioButton rb = getRadioButton(g);
				if (i == 0)
				{
					rb.setChecked(true);
					rb.setTextColor(context.getResources().getColor(R.color.white));
					context.onGroupItemClick(g);
					i++;
				}
				forum_group_ll.addView(rb);
			}
		}
	}

	private RadioButton getRadioButton(ForumGroupImpl g)
	{
		RadioButton rb = new RadioButton(context);
		rb.setText(g.getGroupName());
		// The button id is the group id, so the checkedId received by the change listener equals
		// the selected group's id.
		rb.setId(g.getGroupId());
		// A transparent button drawable hides the radio circle, so only the oval background shows
		// selection.
		rb.setButtonDrawable(android.R.color.transparent);
		rb.setPadding(10, 0, 10, 0);
		rb.setBackgroundResource(R.drawable.abc_button_check_oval_custom_blue);
		rb.setTag(g);
		rb.setTextSize(16);
		rb.setTextColor(context.getResources().getColor(R.color.abc_text_black_color));

		return rb;
	}

	/**
	 * Remote load all forum groups
	 * 
	 */
	class LoadForumGroupTask extends AsyncTask<String, Void, List<ForumGroupImpl>>
	{
		private PacketCollector collector;

		@Override
		protected void onPostExecute(List<ForumGroupImpl> result)
		{
			initView(result);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled()
		{
			if (collector != null)
				collector.cancel();
			super.onCancelled();
		}

		@Override
		protected List<ForumGroupImpl> doInBackground(String... params)
		{
			IForumGroupProvider forumGroupProvider = DBHelper.getInstance().getProvider(IForumGroupProvider.class);
			String maxUpdateTime = forumGroupProvider.getMaxTime();
			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			if (xm.isAuthenticated() && xm.isConnected())
			{
				XMPPConnection conn = xm.getConnection();
				// 区别minTime和maxTime
				ForumGroupPacket groupPacket = new ForumGroupPacket();
				ForumGroupsInfo groupsInfo = new ForumGroupsInfo();
				// Unlike ForumFragment, an empty local max time sends minTime set to the current
				// time, not one year ahead.
				if (Util.isNullOrEmpty(maxUpdateTime))
				{
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					maxUpdateTime = format.format(Calendar.getInstance().getTime());
					groupsInfo.setMinTime(maxUpdateTime);
				}
				else
				{
					groupsInfo.setMaxTime(maxUpdateTime);
				}
				groupPacket.addItem(groupsInfo);
				collector = conn.createPacketCollector(new PacketIDFilter(groupPacket.getPacketID()));
				IQ response = null;
				try
				{
					// send and wait
					conn.sendPacket(groupPacket);
					response = (IQ)collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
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
				if (response != null)
				{
					if (response.getType() != IQ.IqType.ERROR)
					{
					}
				}
			}
			// The returned groups are read from the local database whether or not the network
			// request ran.
			DbResult<ForumGroupImpl> dres = forumGroupProvider.getAllGroups();
			List<ForumGroupImpl> r = dres.getList();
			return r;
		}
	}

	@Override
	public void onDestroyView()
	{
		// Cancelling with the view stops onPostExecute from adding buttons to a destroyed layout.
		if (loadForumGroupTask != null)
			loadForumGroupTask.cancel(true);
		super.onDestroyView();
	}
	
	/**
	 * Receives the group whose button is checked, including the first group selected automatically
	 * when the buttons are built.
	 */
	public interface OnGroupItemClickListener
	{
		void onGroupItemClick(ForumGroupImpl groupImpl);
	}

}
