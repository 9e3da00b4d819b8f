/*
 * Presents an entry form backed by fragment_webview_yantaoadd: a title limited to 30 characters
 * with a red running count, a category picked in SubjectTypesActivity, and body text and
 * attachments kept by a child ContentFragment. The type and meeting id come from the arguments in
 * onCreate, and the picked category arrives through onActivityResult. submit validates the title
 * and the category and starts SubmitTask, which sends a single SET IQ over XMPP off the main
 * thread. A non-error reply closes the activity and broadcasts a refresh.
 */
package com.cms.activity.corporate_club_versign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.WebViewAddType;
import com.cms.activity.community_versign.SubjectTypesActivity;
import com.cms.activity.community_versign.main.LoadTypeTask;
import com.cms.activity.fragment.ContentFragment;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.CorpClubPartialMeetingPacket;
import com.cms.xmpp.packet.model.CorpClubPartialMeetingInfo;
import com.cms.xmpp.packet.model.CorpClubPartialMeetingsInfo;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

public class CorpWebViewAddYantaoFragment extends BaseWebViewAddFragment
		implements ContentFragment.OnContentChangeListener {

	/**
	 * Decides the meeting type sent: 1 for YanTaoFenHuiChang, otherwise 2.
	 */
	WebViewAddType.Type type;
	TextView type_tv;
	LinearLayout type_ll;
	private EditText forum_title_et;
	/**
	 * typeids is filled only by the picker result; until then submit shows a prompt and sends
	 * nothing.
	 */
	String title, content,typeids;
	String attids;
	private ContentFragment contentFrg;
	private FragmentManager fm;
	private FragmentActivity context;
	private TextView title_tip_tv;
	/**
	 * Taken from the "enterpriseid" argument and sent as the meeting id.
	 */
	int meetingid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		fm = getChildFragmentManager();
		// Assumes the fragment was created with arguments; a missing bundle would fail here.
		Bundle arguments = getArguments();
		type = (WebViewAddType.Type) arguments.getSerializable("type");
		meetingid = arguments.getInt("enterpriseid");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		context = (FragmentActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_webview_yantaoadd,
				container, false);
		Bundle attBundle = new Bundle();
		// A ContentFragment already restored by the child manager is kept rather than replaced, so
		// only one sits in subject_ll.
		contentFrg = (ContentFragment) fm.findFragmentById(R.id.subject_ll);
		if (contentFrg == null) {
			contentFrg = new ContentFragment();
			contentFrg.setArguments(attBundle);
			FragmentTransaction trans = fm.beginTransaction();
			trans.add(R.id.subject_ll, contentFrg);
			trans.commit();
		}

		forum_title_et = (EditText) view.findViewById(R.id.forum_title_et);
		title_tip_tv = (TextView) view.findViewById(R.id.title_input_tv);
		type_tv = (TextView) view.findViewById(R.id.type_tv);
		type_ll = (LinearLayout) view.findViewById(R.id.type_ll);

		type_ll.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(context,SubjectTypesActivity.class);
				// Passes the current category id as a Serializable Integer, which is null before
				// the first pick; the result returns under request code 2.
				intent.putExtra("ids", (Integer)type_tv.getTag());
				startActivityForResult(intent, 2);
			}
			
		});
		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Uses the full field length rather than the callback's count, which counts only
				// newly inserted characters.
				String disContent = forum_title_et.getText().toString();
				// When the field is empty, count stays at the callback's value, 0, since no
				// characters were inserted.
				if (!Util.isNullOrEmpty(disContent)) {
					count = disContent.length();
				}
				// Text longer than 30 is trimmed to 30 with the cursor at the end; the nested
				// callback from setText then sees length 30 and leaves it alone.
				if (count > 30) {
					disContent = disContent.substring(0, 30);
					forum_title_et.setText(disContent);
					forum_title_et.setSelection(30);
					count = 30;
				}
				// The span runs from index 3 to length minus 6, so "（已写7/30个字）" has length 10 and
				// only the "7" at index 3 turns red.
				SpannableString spanText = new SpannableString("（已写" + count
						+ "/30个字）");
				spanText.setSpan(new ForegroundColorSpan(Color.RED),
						"（已写".length(),
						spanText.length() - "/30个字）".length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				title_tip_tv.setText(spanText);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		forum_title_et.addTextChangedListener(textWatcher);
		// Fills in the 0 count up front, since the watcher fires only on edits.
		SpannableString spanText = new SpannableString("（已写" + 0 + "/30个字）");
		spanText.setSpan(new ForegroundColorSpan(Color.RED),
				"（已写".length(), spanText.length() - "/30个字）".length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		title_tip_tv.setText(spanText);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		LoadTypeTask mloadtype = new LoadTypeTask(this.getActivity());
		mloadtype.isShangTan = 1;
		mloadtype.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	public void onContentChange() {
	}

	@Override
	protected void submit() {
		title = forum_title_et.getText().toString();
		content = contentFrg.getTextContent();
		attids = contentFrg.getAllSuccessAttachmentIds();
		if (Util.isNullOrEmpty(title)) {
			Toast.makeText(getActivity(), "请输入标题",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (Util.isNullOrEmpty(typeids)) {
			Toast.makeText(getActivity(), "请选择分类",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Runs only after both checks pass; an empty body or no attachments does not block
		// sending.
		new SubmitTask().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
	}

	class SubmitTask extends AsyncTask<String, Void, String> {
		private CProgressDialog dialog;
		private PacketCollector collector;

		@Override
		protected void onPreExecute() {
			dialog = new CProgressDialog(context, collector);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// Success needs the exact string "success"; everything else shows the error tip.
			if (result.equals("success")) {
				DialogUtils.showTips(context.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "操作成功");
				// The 1200 ms delay keeps the success tip visible before the activity is finished
				// and the refresh broadcast is sent through the saved context.
				forum_title_et.postDelayed(new Runnable() {

					@Override
					public void run() {
						context.finish();
						Intent i = new Intent(
								"ACTION_REFRESH_WEBVIEW");
						context.sendBroadcast(i);
					}
				}, 1200);

			} else {
				DialogUtils.showTips(context.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_error, "操作失败");
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {

			XmppManager xm = XmppManager.getInstance();
			xm.xmppPreExecute(new XmppManager.XmppParams());
			// Both flags are checked after xmppPreExecute; if either is false, the task skips
			// sending and reports "fail".
			boolean authenticated = xm.isAuthenticated();
			boolean connected = xm.isConnected();
			if (authenticated && connected) {
				XMPPConnection conn = xm.getConnection();
				CorpClubPartialMeetingPacket subjectPacket = new CorpClubPartialMeetingPacket();
				subjectPacket.setType(IQ.IqType.SET);

				CorpClubPartialMeetingsInfo subjectsInfo = new CorpClubPartialMeetingsInfo();
				CorpClubPartialMeetingInfo info = new CorpClubPartialMeetingInfo();
				info.title = title;
				info.attachmantids = attids;
				info.contents = content;
				// A null typeids would be sent as type 0, though submit already rejects that case.
				info.type = Integer.parseInt(typeids != null?typeids:"0") ;
				info.meetingid = meetingid;
				info.meetingtypeid = type == WebViewAddType.Type.YanTaoFenHuiChang ? 1 : 2;
				subjectsInfo.meetings.add(info);
				subjectPacket.meetingsInfo = subjectsInfo;

				// The collector is created before sendPacket and matched on this packet's id, so
				// the reply is caught even if it arrives at once.
				collector = conn.createPacketCollector(new PacketIDFilter(
						subjectPacket.getPacketID()));
				try {
					conn.sendPacket(subjectPacket);
					IQ response = (IQ) collector
							.nextResult(SmackConfiguration.getPacketReplyTimeout());
					if (response != null && response.getType() != IQ.IqType.ERROR) {
						return "success";
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Cancelling in finally detaches the collector whether the wait succeeded,
					// failed or threw.
					if (collector != null)
						collector.cancel();
				}
			}
			return "fail";
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only OK and CANCELED results are handled at all, and the content fragment gets them too.
		if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED)
		{
			if(contentFrg != null){
				contentFrg.onActivityResult(requestCode, resultCode, data);
			}
			if (requestCode == 2)
			{
				if (data != null)
				{
					// With request code 2 and data present, the ids string is kept for submit, the
					// names go to the label, and the parsed id becomes the tag for the next picker
					// launch.
					typeids = data.getStringExtra("ids");
					String names = data.getStringExtra("names");
					type_tv.setText(names);
					type_tv.setTag(Integer.parseInt(typeids));
				}
			}
		}
	}
}
