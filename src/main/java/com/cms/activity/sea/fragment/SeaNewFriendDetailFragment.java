/*
 * Shows one candidate friend passed in through the fragment arguments, with avatar and user name,
 * and sends an add-friend request when the add button is pressed. onCreate reads the friend record
 * and prepares the image loader, onCreateView binds the views and fills them from that record, and
 * onViewCreated wires the button to submitAddFriend. The request task's callbacks open and close a
 * progress dialog, show a toast, and re-enable the button only on failure. onDestroyView cancels
 * any task still running.
 */
package com.cms.activity.sea.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.sea.request.BaseSeaAsyncTask;
import com.cms.activity.sea.request.SubmitAddFriendTask;
import com.cms.activity.utils.UniversalImageLoader;
import com.cms.base.widget.CProgressDialog;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.model.SeaFirendInfoImpl;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SeaNewFriendDetailFragment extends SeaBaseFragment {

	private Context context;
	private ImageView user_photo_iv;
	private TextView user_name_tv, set_marktag_tv, mark_tv;
	private TextView address_tv, socity_info_tv;
	private Button add_btn;
	private SeaFirendInfoImpl seaFirendInfoImpl;
	protected DisplayImageOptions options;
	private SubmitAddFriendTask submitAddFriendTask;
	protected ImageLoader imageLoader;
	private CProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Precondition: the fragment must be created with arguments holding a SeaFirendInfoImpl
		// under "seaFirendInfoImpl"; every later step reads from this record.
		seaFirendInfoImpl = (SeaFirendInfoImpl) getArguments().get("seaFirendInfoImpl");
		// The default header image options are chosen by the friend's sex.
		options = UniversalImageLoader.getHeaderImageOption(seaFirendInfoImpl.getSex());
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sea_newfriend_detail, null);
		user_photo_iv = (ImageView) view.findViewById(R.id.user_photo_iv);
		user_name_tv = (TextView) view.findViewById(R.id.user_name_tv);
		set_marktag_tv = (TextView) view.findViewById(R.id.set_marktag_tv);
		mark_tv = (TextView) view.findViewById(R.id.mark_tv);
		
		socity_info_tv = (TextView) view.findViewById(R.id.socity_info_tv);
		add_btn = (Button) view.findViewById(R.id.add_btn);
		// The avatar URL is HTTP_BASE with the record's avatar path appended directly, so the
		// stored path must be relative to that base.
		imageLoader.displayImage(ImageFetcherFectory.HTTP_BASE+seaFirendInfoImpl.getAvatar(), user_photo_iv);
		user_name_tv.setText(seaFirendInfoImpl.getFriendusername());
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		add_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is disabled before the request starts, which blocks duplicate
				// submissions; only onFail turns it back on, so after a successful send it stays
				// disabled.
				add_btn.setEnabled(false);
				submitAddFriend();
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		// onAttach runs before onCreate, so context is already set when the task and the toasts
		// use it.
		context = activity;
		super.onAttach(activity);
	}

	@Override
	public void onDestroyView() {
		if (submitAddFriendTask != null) {
			// The pending request is cancelled here, before its callbacks can reach the dialog and
			// views of a destroyed view hierarchy.
			submitAddFriendTask.cancel();
		}
		super.onDestroyView();
	}

	/**
	 * 提交好友申请
	 */
	private void submitAddFriend() {
		// onPre creates and shows the dialog, and onSuccess and onFail dismiss it; their null
		// checks let them run even if onPre never created one.
		submitAddFriendTask = new SubmitAddFriendTask(context, new BaseSeaAsyncTask.OnRequestEvent<Boolean>() {

			@Override
			public void onSuccess(Boolean result) {
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(context, "发送申请成功", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFail(int errorCode, String errorMsg) {
				add_btn.setEnabled(true);
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onPre() {
				dialog = new CProgressDialog(context);
				dialog.setMsg("正在提交申请...");
				dialog.show();
			}
		});
		// The request targets the friend's user id taken from the argument record.
		submitAddFriendTask.setFriendUserId(seaFirendInfoImpl.getFrienduserid());
		submitAddFriendTask.request();
	}

}
