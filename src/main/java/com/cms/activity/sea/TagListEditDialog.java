/*
 * Offers a two-option menu for a friend tag: delete, after a confirmation, or edit in
 * SeaEditTagsActivity. The context passed in must be a BaseFragmentActivity, because both dialogs
 * are shown through its support fragment manager. Deletion sends a SubmitEditTagsTask while a
 * progress dialog is shown. On success it broadcasts a refresh action so that tag lists reload.
 */
package com.cms.activity.sea;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.cms.activity.sea.msgcenter.MsgSender;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.SubmitEditTagsTask;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.CProgressDialog;
import com.cms.base.widget.DialogUtils;
import com.cms.base.widget.DialogUtils.Menu;
import com.cms.base.widget.dialogfragment.DialogSingleChoice;
import com.cms.base.widget.dialogfragment.DialogTitleWithContent;
import com.cms.db.model.SeaFirendInfoImpl;
import com.cms.xmpp.packet.model.SeaFriendTagInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑Tag的选择Dialog
 *
 */
public class TagListEditDialog {
	
	private Context context;	
	private CProgressDialog	dialog;
	private SubmitEditTagsTask submitEditTagsTask;
		
	public TagListEditDialog(Context context) {
		this.context = context;		
	}

	
	/**
	 * Menu id 1 leads to deletion; any other id, which here can only be 2, opens the editor. The
	 * chosen tag info is carried as the "seaFriendTagInfo" extra together with title and mode
	 * extras.
	 */
	public void show(final SeaFriendTagInfo info) {
				
		List<Menu> menus = new ArrayList<DialogUtils.Menu>();
		menus.add(new Menu(1, "删除"));
		menus.add(new Menu(2, "编辑"));	
			
		DialogSingleChoice.getInstance("", menus,
				0, new DialogSingleChoice.OnSubmitClickListener() {

					@Override
					public void onSubmitClick(Menu obj) {
						if (obj.id == 1) {
							DialogTitleWithContent.getInstance("提示信息", "删除该标签?",
									new DialogTitleWithContent.OnSubmitClickListener() {
										@Override
										public void onSubmitClick() {
											submitDeleteFriendsTagsData(info);								
											
										}
									}).show(((BaseFragmentActivity)context).getSupportFragmentManager(), "SeaFriendDetailActivity");
						} else {
							Intent i = new Intent(context, SeaEditTagsActivity.class);
							i.putExtra("seaFriendTagInfo", info);
							i.putExtra("title", "编辑标签");
							i.putExtra("tag", "editTag");
							context.startActivity(i);	
						}
					}
		}).show(((BaseFragmentActivity) context).getSupportFragmentManager(),
				"DialogSingleChoice");		
	}

	
	/**
	 * Each call replaces the dialog and task fields, so onFinish dismisses the most recently
	 * created progress dialog.
	 */
	private void submitDeleteFriendsTagsData(SeaFriendTagInfo info) {
		
		dialog = new CProgressDialog(context);
		dialog.setMsg("正在删除..."); // loading
		dialog.show();		
		submitEditTagsTask = new SubmitEditTagsTask(context,
				new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {
					@Override
					public void onSuccess(Boolean result) {
						// Any non-null result counts as success and triggers the refresh
						// broadcast.
						if (result != null) {
							Toast.makeText(context, "操作成功",
									Toast.LENGTH_SHORT).show();	
							SeaFirendInfoImpl info = new SeaFirendInfoImpl();
							info.isRefresh = true;
							// The refresh is sent as a broadcast carrying an info object with
							// isRefresh set, rather than as a direct callback.
							new MsgSender<SeaFirendInfoImpl>(context, info)
									.send("com.cms.sea.ACTION_REFRESH_TAGS_LIST");
						}
					}

					@Override
					public void onFail(int errorCode, String errorMsg) {
						Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT)
								.show();
						super.onFail(errorCode, errorMsg);
					}

					@Override
					public void onFinish() {
						// The dialog is dismissed here so that it closes on both success and
						// failure.
						if (dialog != null) {
							dialog.dismiss();
						}
					}
		});
		// Operation code 4 together with the tag id selects the delete request; both must be set
		// before request().
		submitEditTagsTask.setIssettag(4);
		submitEditTagsTask.setTagid(info.seatagid);						
		submitEditTagsTask.request();
	}
}
