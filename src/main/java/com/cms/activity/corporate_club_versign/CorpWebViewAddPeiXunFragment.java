/*
 * Builds a form for adding one meeting entry: a title capped at 30 characters with a live red
 * counter, a category chosen through SubjectTypesActivity, and body text plus attachments held in
 * a child ContentFragment. onCreate reads the type and meeting id from the arguments, and
 * onActivityResult stores the chosen category in typeids and in the type_tv tag. submit requires a
 * title and a category, then SubmitTask sends one SET IQ over the XMPP connection on a pool
 * thread. On a non-error reply it closes the activity and broadcasts a refresh.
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

public class CorpWebViewAddPeiXunFragment extends BaseWebViewAddFragment
		implements ContentFragment.OnContentChangeListener {

	/**
	 * Read from the "type" argument; SubmitTask sends meeting type 1 for YanTaoFenHuiChang and 2
	 * for any other value.
	 */
	WebViewAddType.Type type;
	TextView type_tv;
	LinearLayout type_ll;
	private EditText forum_title_et;
	/**
	 * typeids stays null until a category comes back in onActivityResult, and submit will not send
	 * while it is null or empty.
	 */
	String title, content,typeids;
	String attids;
	private ContentFragment contentFrg;
	private FragmentManager fm;
	private FragmentActivity context;
	int meetingid;
	private TextView title_tip_tv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		fm = getChildFragmentManager();
		// The arguments bundle must be present, since it is read without a check.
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
		View view = inflater.inflate(R.layout.fragment_webview_peixunadd,
				container, false);
		Bundle attBundle = new Bundle();
		// An existing content fragment is reused, so a recreated view does not stack a second one
		// into subject_ll.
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
				Intent intent=new Intent(context,SubjectTypesActivity.class);
				// The tag is null before the first pick and holds the last chosen id afterwards;
				// the Integer goes in as a Serializable extra, and request code 2 routes the
				// answer back to onActivityResult.
				intent.putExtra("ids", (Integer)type_tv.getTag());
				startActivityForResult(intent, 2);
			}
			
		});
		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Measures the whole field, because the callback's count covers only the
				// characters just inserted.
				String disContent = forum_title_et.getText().toString();
				// An empty field keeps the callback's count, which is 0 because nothing was
				// inserted.
				if (!Util.isNullOrEmpty(disContent)) {
					count = disContent.length();
				}
				// Past 30 characters the text is cut to the first 30 and the cursor is moved to
				// the end; setText fires this callback again, but that pass sees exactly 30 and
				// cuts nothing.
				if (count > 30) {
					disContent = disContent.substring(0, 30);
					forum_title_et.setText(disContent);
					forum_title_et.setSelection(30);
					count = 30;
				}
				// Only the number is red: "（已写" is 3 chars and "/30个字）" is 6, so for count 12 the
				// 11-char text gets chars 3 to 5 coloured.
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
		// Shows the counter at 0 before any typing, because the watcher runs only on a change.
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
		// Reached only with a title and a category; the body and the attachments may be empty.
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
			// Any result other than "success" shows the failure tip and leaves the form open.
			if (result.equals("success")) {
				DialogUtils.showTips(context.getWindow().getDecorView(),
						R.drawable.abc_popupwindow_icon_success, "操作成功");
				// Waits 1200 ms so the tip can be seen, then finishes the host activity if the
				// fragment is still attached and broadcasts ACTION_REFRESH_WEBVIEW through the
				// saved context.
				forum_title_et.postDelayed(new Runnable() {

					@Override
					public void run() {
						Activity activity = getActivity();
						if (activity != null) {
							activity.finish();
						}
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
			// The state is read after xmppPreExecute; unless the connection is both authenticated
			// and connected, nothing is sent and the task returns "fail".
			boolean authenticated = xm.isAuthenticated();
			boolean connected = xm.isConnected();
			if (authenticated && connected) {
				XMPPConnection conn = xm.getConnection();
				CorpClubPartialMeetingPacket subjectPacket = new CorpClubPartialMeetingPacket();
				subjectPacket.setType(IQ.IqType.SET);

				CorpClubPartialMeetingsInfo subjectsInfo = new CorpClubPartialMeetingsInfo();
				CorpClubPartialMeetingInfo info = new CorpClubPartialMeetingInfo();
				info.title = title;
				info.contents = content;
				info.attachmantids = attids;
				info.type = Integer.parseInt(typeids != null?typeids:"0") ;
				info.meetingid = meetingid;
				info.meetingtypeid = type == WebViewAddType.Type.YanTaoFenHuiChang ? 1 : 2;
				subjectsInfo.meetings.add(info);
				subjectPacket.meetingsInfo = subjectsInfo;

				// The collector is registered before sending and filters on this packet's id, so
				// an early reply is not missed and replies to other packets are ignored.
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
					// Cancelling in finally removes the collector on success, error reply and
					// exception alike.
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
		// Results with any other code are dropped, including those meant for the content fragment.
		if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED)
		{
			if(contentFrg != null){
				// Forwarding lets requests started by the content fragment still receive their
				// results.
				contentFrg.onActivityResult(requestCode, resultCode, data);
			}
			if (requestCode == 2)
			{
				if (data != null)
				{
					// Only request code 2 with data updates the category: the name goes to the
					// label, and the parsed id goes to the tag that the next picker launch sends.
					typeids = data.getStringExtra("ids");
					String names = data.getStringExtra("names");
					type_tv.setText(names);
					type_tv.setTag(Integer.parseInt(typeids));
				}
			}
		}
	}
}
