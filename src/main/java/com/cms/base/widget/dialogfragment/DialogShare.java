/*
 * Offers a list of internal share targets for one InnerShareInfo and handles the chosen target.
 * getInstance checks its inputs, builds the menu list with getMenus and stores the share data both
 * in fields and in the arguments. onCreate rebuilds that data from the arguments when the fields
 * are empty and creates the click handler. Picking a row dismisses the dialog, then either opens a
 * share activity or runs an InnerShareTask. The task reports back to onInnerShareComplete, which
 * shows a toast and forwards the outcome to the optional ShareCompliteListener.
 */
package com.cms.base.widget.dialogfragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.activity_share_inner.InnerShareToColleagueActivity;
import com.cms.activity.activity_share_inner.InnerShareToWorkHelpActivity;
import com.cms.activity.activity_share_inner.InnerShareToWorkRequestActivity;
import com.cms.activity.activity_share_inner.InnerShareToWorkTaskActivity;
import com.cms.activity.community_versign.MainType;
import com.cms.activity.utils.innershare.InnerShareTask;
import com.cms.adapter.DialogListItemAdapter;
import com.cms.base.BaseApplication;
import com.cms.base.widget.DialogUtils;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.InnerShareInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享到
 *
 */
public class DialogShare extends DialogFragment implements InnerShareTask.OnInnerShareCompleteListener {

	public static final String TITLE = "title";
	public static final String CHOICE = "choice";

	public static final String SHARE_WORKTASK = "share_worktask";
	public static final String SHARE_WORKREQUEST = "share_workrequest";
	public static final String SHARE_WORKHELP = "share_workhelp";
	public static final String SHARE_CHAT = "share_chat";
	public static final String SHARE_MYSPACE = "share_myspace";
	public static final String SHARE_COLLEAGUECIRCLE = "share_colleaguecircle";


	/**
	 * Module ids written into the share info through setTarget before it is passed on. They are
	 * static but not final, so a change anywhere affects every dialog.
	 */
	public static int MODULEID_WORKTASK = 0;
	public static int MODULEID_REQUEST = 1;
	public static int MODULEID_CHAT = 4;
	public static int MODULEID_HELP = 6;
	public static int MODULEID_MYSPACE = 7;
	public static int MODULEID_GROUPCHAT = 11;
	public static int MODULEID_COLLEAGUECIRCLE = 14;

	private String title;
	private String shareFrom;
	private List<DialogUtils.Menu> menus;
	private OnSubmitClickListener onSubmitClickListener;
	private MainType mainType;
	private InnerShareInfo innerShareInfo;
	private InnerShareTask mySpaceInnerShareTask;

	/**
	 * Throws NullPointerException for a null source or info before anything is built. The menu
	 * list depends on MainType and on the XMPP user id at the time of this call.
	 */
	@SuppressWarnings("static-access")
	public static DialogShare getInstance(String shareFrom, InnerShareInfo shareInfo) {

		if (shareFrom == null || shareInfo == null) {
			throw new NullPointerException("请输入正确分享源或分享内容");
		}

		DialogShare fragment = new DialogShare();
		fragment.shareFrom = shareFrom;

		Bundle args = new Bundle();

		args.putString(TITLE, "分享到");
		putShareArgs(args, shareFrom, shareInfo);
		// The menus and the share info are kept in fields. The share info also goes into the
		// arguments Bundle, so onCreate can rebuild both when the fragment is recreated.
		fragment.menus = DialogShare.getMenus(shareFrom, shareInfo.getSource(),shareInfo.userid);
		fragment.innerShareInfo = shareInfo;
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Same as the two-argument overload, plus the completion listener. Like the menus, that
	 * listener lives only in a field and is not rebuilt from the arguments.
	 */
	@SuppressWarnings("static-access")
	public static DialogShare getInstance(String shareFrom, InnerShareInfo shareInfo, ShareCompliteListener listener) {

		if (shareFrom == null || shareInfo == null) {
			throw new NullPointerException("请输入正确分享源或分享内容");
		}

		DialogShare fragment = new DialogShare();
		fragment.shareFrom = shareFrom;
		Bundle args = new Bundle();
		args.putString(TITLE, "分享到");
		putShareArgs(args, shareFrom, shareInfo);
		fragment.menus = DialogShare.getMenus(shareFrom, shareInfo.getSource(),shareInfo.userid);
		fragment.innerShareInfo = shareInfo;
		fragment.setArguments(args);
		fragment.listener = listener;
		return fragment;
	}

	private static void putShareArgs(Bundle args, String shareFrom, InnerShareInfo shareInfo) {
		args.putSerializable("share_info", shareInfo);
		args.putString("share_from", shareFrom);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setCancelable(true);
		setStyle(STYLE_NO_FRAME, R.style.CustomDialog);

		Bundle bundle = getArguments();
		title = bundle.getString(TITLE);
		// innerShareInfo is null here only when getInstance's fields were not set, such as after
		// the system recreates the fragment.
		if (innerShareInfo == null) {
			shareFrom = bundle.getString("share_from");
			innerShareInfo = (InnerShareInfo) bundle.getSerializable("share_info");
			menus = getMenus(shareFrom, innerShareInfo.getSource(), innerShareInfo.userid);
		}
		mainType = MainType.getObj();
		// The handler is created with the activity attached at this point, and it keeps that
		// activity for starting share screens and tasks.
		onSubmitClickListener = getSubmitClickListener(getActivity(), this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View contentView = inflater.inflate(R.layout.view_dialog_list, null);

		TextView titleText = (TextView) contentView.findViewById(R.id.textview_alert_title);
		ListView contentText = (ListView) contentView.findViewById(R.id.textview_alert_text);

		titleText.setText(this.title);

		final DialogListItemAdapter itemAdapter = new DialogListItemAdapter(getActivity());
		itemAdapter.setList(menus);
		contentText.setAdapter(itemAdapter);

		contentText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The dialog is dismissed before the callback, so the started screen or task runs
				// after this dialog is gone; the menu is taken from the adapter at the clicked
				// position.
				dismiss();
				if (null != onSubmitClickListener) {
					DialogUtils.Menu menu = itemAdapter.getItem(position);
					onSubmitClickListener.onSubmitClick(menu);
				}
			}
		});
		return contentView;
	}

	/**
	 * Adds entries in a fixed order. First comes the personal-community entry. Then come work
	 * task, request and help, unless MainType is one of the four listed kinds. Then the
	 * personal-space entry, only when userid differs from the XMPP user. Chat is always last, so
	 * the list is never empty. In a personal community that is not one of those kinds, two entries
	 * carry SHARE_WORKHELP. Example: the user's own item in a corporate club that is not a
	 * personal community yields only chat.
	 */
	private static  List<DialogUtils.Menu>  getMenus(String shareFrom, int source, int userid) {

		List<DialogUtils.Menu> menus = new ArrayList<DialogUtils.Menu>(4);
		Context context = BaseApplication.getContext();

		int icon;
		int text;
		DialogUtils.Menu menu ;

		MainType mainType = MainType.getObj();
		//部分社区需要这些模块
		if(mainType.isPersonalCommmunity())
		{
			menu = new DialogUtils.Menu(2, "工作交流");
			menu.setTag(DialogShare.SHARE_WORKHELP);
			menus.add(menu);
		}
		//企业俱乐部 企业易所屏蔽一些功能
		if(!(mainType.isCorporateClub()||mainType.isCorporateClubYiSuo() || mainType.isJinpu_qiyexinxiku() || mainType.isJinpu_xueYuan()))
		{
			icon = 0;
			text = R.string.str_worktask_title;
			menu = new DialogUtils.Menu(icon, context.getResources().getString(text));
			menu.setTag(DialogShare.SHARE_WORKTASK);
			menus.add(menu);

			icon = 1;
			text = R.string.str_ask_title;
			menu = new DialogUtils.Menu(icon, context.getResources().getString(text));
			menu.setTag(DialogShare.SHARE_WORKREQUEST);
			menus.add(menu);

			icon = 2;
			text = R.string.str_help_title;
			menu = new DialogUtils.Menu(icon, context.getResources().getString(text));
			menu.setTag(DialogShare.SHARE_WORKHELP);
			menus.add(menu);
		}

		// For someone else's item, the label is a fixed text for the three club kinds and the
		// string resource otherwise; both labels carry SHARE_MYSPACE.
		if (userid != XmppManager.getInstance().getUserId()) {
			if(mainType.isCorporateClub()|| mainType.isCorporateClubYiSuo() || mainType.isJinpu_qiyexinxiku()) {
				icon = 3;
				menu = new DialogUtils.Menu(icon, "个人动态");
			}else {
				icon = 3;
				text = R.string.str_myspace_title;
				menu = new DialogUtils.Menu(icon, context.getResources().getString(text));
			}
			menu.setTag(DialogShare.SHARE_MYSPACE);
			menus.add(menu);
		}

		icon = 4;
		text = R.string.str_maintab_chat;
		menu = new DialogUtils.Menu(icon, context.getResources().getString(text));
		menu.setTag(DialogShare.SHARE_CHAT);
		menus.add(menu);

		return menus;
	}

	private OnSubmitClickListener getSubmitClickListener(final Activity activity, final DialogShare dialog) {

		OnSubmitClickListener onSubmitClickListener = new OnSubmitClickListener() {

			@Override
			public void onSubmitClick(DialogUtils.Menu menu) {

				// Every menu from getMenus has a String tag; a menu without one throws
				// NullPointerException. The tags are compared in order, and a tag that matches no
				// branch does nothing.
				String tag = (String) menu.getTag();
				if (tag == null) {
					throw new NullPointerException("未设置tag");
				}
				if (tag.equals(DialogShare.SHARE_CHAT)) {

					Intent intent = new Intent(activity, InnerShareToColleagueActivity.class);
					intent.putExtra("share_from_colleague", innerShareInfo);
					activity.startActivity(intent);
				} else if (tag.equals(DialogShare.SHARE_MYSPACE)) {

					// The personal-space share runs as a task instead of a screen. The task is
					// created once per dialog and reused for later picks, with this dialog as its
					// completion listener.
					innerShareInfo.setTarget(DialogShare.MODULEID_MYSPACE);

					if (mySpaceInnerShareTask == null) {
						mySpaceInnerShareTask = new InnerShareTask(activity, dialog);
					}
					mySpaceInnerShareTask.execute(innerShareInfo);
				} else if (tag.equals(DialogShare.SHARE_COLLEAGUECIRCLE)) {

					innerShareInfo.setTarget(DialogShare.MODULEID_COLLEAGUECIRCLE);

					if (mySpaceInnerShareTask == null) {
						mySpaceInnerShareTask = new InnerShareTask(activity, dialog);
					}
					mySpaceInnerShareTask.execute(innerShareInfo);
				} else if (tag.equals(DialogShare.SHARE_WORKHELP)) {

					// Each screen-based branch sets the module id on the shared info object before
					// putting it into the intent, under an extra key specific to that screen.
					innerShareInfo.setTarget(DialogShare.MODULEID_HELP);

					Intent intent = new Intent(activity, InnerShareToWorkHelpActivity.class);
					intent.putExtra("inner_share_from_help", innerShareInfo);
					activity.startActivity(intent);
				} else if (tag.equals(DialogShare.SHARE_WORKREQUEST)) {

					innerShareInfo.setTarget(DialogShare.MODULEID_REQUEST);

					Intent intent = new Intent(activity, InnerShareToWorkRequestActivity.class);
					intent.putExtra("share_from_request", innerShareInfo);
					activity.startActivity(intent);
				} else if (tag.equals(DialogShare.SHARE_WORKTASK)) {

					innerShareInfo.setTarget(DialogShare.MODULEID_WORKTASK);

					Intent intent = new Intent(activity, InnerShareToWorkTaskActivity.class);
					intent.putExtra("share_from_worktask", innerShareInfo);
					activity.startActivity(intent);
				}
			}
		};
		return onSubmitClickListener;
	}

	public static interface OnSubmitClickListener {
		void onSubmitClick(DialogUtils.Menu menu);
	}
	
	public static interface ShareCompliteListener {
		void CompliteListener(boolean success);
	}

	ShareCompliteListener listener;
	
	public void setShareCompliteListener(ShareCompliteListener shareListener){
		this.listener = shareListener;
	}
	
	@Override
	public void onInnerShareComplete(boolean success) {
		if(success){
			Toast.makeText(BaseApplication.getContext(), "分享成功", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(BaseApplication.getContext(), "分享失败", Toast.LENGTH_SHORT).show();
		}

		if(listener != null){
			listener.CompliteListener(success);
		}
	}
}
