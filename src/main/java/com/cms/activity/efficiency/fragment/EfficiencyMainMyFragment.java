/*
 * Shows the efficiency summary for the user whose id XmppManager reports: avatar and name, cycle
 * name, score, level and ranking, plus entry points to other screens and two popup dialogs.
 * onCreateView binds the views first. onViewCreated then fills them, either from the summary
 * cached on the application object or, when that is null, after a progress dialog and a
 * TicketMainDialogTask finish. A separate background task reads the user record for the id taken
 * in onCreate and loads the avatar. Taps on the bound views either start another activity or open
 * a dialog fragment whose list is built when that dialog reports it is shown.
 */
package com.cms.activity.efficiency.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.efficiency.EfficiencyScoreRangActivity;
import com.cms.activity.efficiency.EfficiencysIntegralExchangeActivity;
import com.cms.activity.efficiency.EfficiencysMyIntegralDetailActivity;
import com.cms.activity.efficiency.adapter.JifenDefenAdapter;
import com.cms.activity.efficiency.adapter.LingfenDengJiAdapter;
import com.cms.activity.utils.ticketexchange.TicketMainDialogTask;
import com.cms.base.BaseApplication;
import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.model.UserInfoImpl;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.TicketEfficiencydetailsInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 主界面页Fragment
 * 
 */
public class EfficiencyMainMyFragment extends Fragment implements View.OnClickListener{

	protected ImageLoader imageLoader;
	/**
	 * User id read once in onCreate; LoadUserPhotoTask looks it up in the local database.
	 */
	private int iUserId;
	/**
	 * Created only when no cached summary exists, and dismissed by the task callback.
	 */
	private CProgressDialog dialog;
	private TicketMainDialogTask ticketExchangeTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = ImageLoader.getInstance();
		// Captured here so that the avatar task, started later in onViewCreated, has an id to
		// query.
		iUserId = XmppManager.getInstance().getUserId();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	ImageView iv_personal_avator;
	TextView personal_username_tv;
	LinearLayout lingfenzhi_ll,lingfengdengji_ll;
	RelativeLayout jifenmingxi_rl,fandan_rl,jifenduihuan_rl;
	TextView tv_zhouqi,lingfendengji_tv,lingfenzhi_tv;
	RelativeLayout paihang_rl,jifenfenxi_rl;
	TextView paihang_tv;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 获取头像
		new LoadUserPhotoTask().executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
		// The summary is shared through the application object, so a copy already fetched is
		// reused instead of being requested again.
		final BaseApplication app = BaseApplication.getInstance();
		if(app.efficiencydetailsInfo!=null){
			initValues(app.efficiencydetailsInfo);
		}else{
			dialog = new CProgressDialog(getActivity());
			dialog.setMsg("正在加载数据...");
			dialog.show();
			// The callback reads the application field rather than its info argument, so values
			// appear only if the task has stored its result there by then; the progress dialog is
			// dismissed either way.
			ticketExchangeTask = new TicketMainDialogTask(new TicketMainDialogTask.OnTicketMainDialogCompleteListener() {
				@Override
				public void onTicketExchageComplete(TicketEfficiencydetailsInfo info) {
					if(dialog!=null)
						dialog.dismiss();
					if(app.efficiencydetailsInfo!=null){
						initValues(app.efficiencydetailsInfo);
					}
				}
			});
			ticketExchangeTask.execute();
		}
	}

	/**
	 * Relies on onCreateView having already bound these text views. Numbers become text by
	 * concatenation, e.g. personalranking 5 gives 第5名.
	 */
	private void initValues(TicketEfficiencydetailsInfo info) {
		tv_zhouqi.setText(info.cyclename);
		lingfenzhi_tv.setText(info.efficiencyscore+"");
		lingfendengji_tv.setText(info.levelindex+"");
		paihang_tv.setText("第"+info.personalranking+"名");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		// The views found here are the ones initValues and the avatar task write to later, so this
		// must run before either of them.
		View v = inflater.inflate(R.layout.fragment_effciency_mymain, null);
		iv_personal_avator = (ImageView) v.findViewById(R.id.iv_personal_avator);
		personal_username_tv = (TextView) v.findViewById(R.id.personal_username_tv);
		
		lingfenzhi_ll = (LinearLayout) v.findViewById(R.id.lingfenzhi_ll);
		lingfengdengji_ll = (LinearLayout) v.findViewById(R.id.lingfengdengji_ll);
		
		tv_zhouqi = (TextView) v.findViewById(R.id.tv_zhouqi);
		lingfendengji_tv = (TextView) v.findViewById(R.id.lingfendengji_tv);
		lingfenzhi_tv = (TextView) v.findViewById(R.id.lingfenzhi_tv);
		
		paihang_rl = (RelativeLayout) v.findViewById(R.id.paihang_rl);
		paihang_tv = (TextView) v.findViewById(R.id.paihang_tv);
		
		jifenmingxi_rl = (RelativeLayout) v.findViewById(R.id.jifenmingxi_rl);
		jifenduihuan_rl = (RelativeLayout) v.findViewById(R.id.jifenduihuan_rl);
		jifenfenxi_rl = (RelativeLayout) v.findViewById(R.id.jifenfenxi_rl);
		fandan_rl = (RelativeLayout) v.findViewById(R.id.fandan_rl);
		

		// All seven views are routed to onClick; only the ids listed in its switch have an action.
		lingfenzhi_ll.setOnClickListener(this);
		lingfengdengji_ll.setOnClickListener(this);
		paihang_rl.setOnClickListener(this);
		jifenmingxi_rl.setOnClickListener(this);
		jifenduihuan_rl.setOnClickListener(this);
		jifenfenxi_rl.setOnClickListener(this);
		fandan_rl.setOnClickListener(this);
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.lingfenzhi_ll://查看最新评分详情
			showlingfenzhiDialog();
			break;
		case R.id.lingfengdengji_ll://查看领分等级详情
			showlingfendengjiDialog();
			break;
		case R.id.paihang_rl://排行榜
			Intent i = new Intent(getActivity(),EfficiencyScoreRangActivity.class);
			startActivity(i);
			break;
		case R.id.jifenmingxi_rl://明细
			Intent i2 = new Intent(getActivity(),EfficiencysMyIntegralDetailActivity.class);
			startActivity(i2);
			break;
		case R.id.jifenduihuan_rl://兑换
			Intent i3 = new Intent(getActivity(),EfficiencysIntegralExchangeActivity.class);
			startActivity(i3);
			break;

		default:
			break;
		}

	}
	/**
	 * Kept in a field so the onShow callback below can reach the dialog that getInstance returned;
	 * it is assigned before show() runs, so it is set when onShow fires.
	 */
	JifenDefenDialogFragment dfragment;
	private void showlingfenzhiDialog() {
		dfragment = JifenDefenDialogFragment.getInstance(new JifenDefenDialogFragment.OnSubmitClickListener() {
			
			@Override
			public void onSubmitClick(JifenDefenAdapter.JifenDefenBean jifenDefenBean) {
				
				
			}
			
			@Override
			public void onShow() {
				// Builds six score rows for i = 0..5 and inserts one header row (itemType 1) right
				// after the row for i == 3, giving seven entries: rows 0 to 3, the header, then
				// rows 4 and 5.
				List<JifenDefenAdapter.JifenDefenBean> menus = new ArrayList<JifenDefenAdapter.JifenDefenBean>();
				for(int i=0;i<6;i++){
					JifenDefenAdapter.JifenDefenBean db1= new JifenDefenAdapter.JifenDefenBean();
					db1.type = 1;
					db1.oper = "已接受"+i;
					db1.score = i;
					menus.add(db1);
					if(i==3){
						JifenDefenAdapter.JifenDefenBean db2= new JifenDefenAdapter.JifenDefenBean();
						db2.itemType = 1;
						db2.tip = "工作任务";
						menus.add(db2);
					}
				}
				dfragment.setDialogList(menus);
			}
			
			@Override
			public void onDismiss() {
				
				
			}
		});
		dfragment.show(getActivity().getSupportFragmentManager(), "jifenDefenFragment");
	}
	
	/**
	 * Same pattern as dfragment: the field lets onShow hand its list to this dialog.
	 */
	LingfenDengJiDialogFragment jiFragment;
	private void showlingfendengjiDialog() {
		jiFragment = LingfenDengJiDialogFragment.getInstance(new LingfenDengJiDialogFragment.OnSubmitClickListener() {
			
			@Override
			public void onSubmitClick(JifenDefenAdapter.JifenDefenBean jifenDefenBean) {
				
				
			}
			
			@Override
			public void onShow() {
				// All six level rows share the same name and range. Row 0 gets index 10 and its
				// own background colour, and rows 1 and 2 keep index i with their own colours.
				// Rows 3 to 5 get a drawable resource id in bgcolor and grey text instead of
				// white.
				List<LingfenDengJiAdapter.JifenDengJiBean> menus = new ArrayList<LingfenDengJiAdapter.JifenDengJiBean>();
				for(int i=0;i<6;i++){
					LingfenDengJiAdapter.JifenDengJiBean db1= new LingfenDengJiAdapter.JifenDengJiBean();
					db1.dengjiname = "上校";
					db1.score_range = "352以上";
					db1.textcolor = Color.parseColor("#FFFFFF");
					db1.index = i;
					if(i==0){
						db1.bgcolor = Color.parseColor("#FF5E48");
						db1.index = 10;
					}else if(i==1){
						db1.bgcolor = Color.parseColor("#FFBB3D");
					}else if(i==2){
						db1.bgcolor = Color.parseColor("#FEDC4B");
					}else{
						db1.bgcolor = R.drawable.shape_circle_grey_border;
						db1.textcolor =Color.parseColor("#999999");
					}
					menus.add(db1);
				}
				jiFragment.setDialogList(menus);
			}
			
			@Override
			public void onDismiss() {
				
				
			}
		});
		jiFragment.show(getActivity().getSupportFragmentManager(), "jiFragment");
	}

	/**
	 * 读取用户头像
	 * 
	 */
	private class LoadUserPhotoTask extends
			AsyncTask<Void, Void, UserInfoImpl> {

		/**
		 * Runs on the main thread. Nothing happens when the record is missing or the fragment is
		 * no longer attached, since getResources and the views need an attached fragment.
		 */
		@Override
		protected void onPostExecute(final UserInfoImpl mUserInfoImpl) {
			super.onPostExecute(mUserInfoImpl);
			if (mUserInfoImpl != null && isAdded()) {
				Drawable defaultAvatar;
				int headResid;
				// Sex code 2 selects the female placeholder, 1 the male one, and any other value
				// the neutral one. headResid keeps the same resource as an id for the image loader
				// fallbacks.
				if (mUserInfoImpl.getSex() == 2) {
					@SuppressWarnings("deprecation")
					Drawable d = getResources().getDrawable(
							R.drawable.sex_woman_default);
					defaultAvatar = d;
					headResid = R.drawable.sex_woman_default;
				} else if (mUserInfoImpl.getSex() == 1) {
					@SuppressWarnings("deprecation")
					Drawable d = getResources().getDrawable(
							R.drawable.sex_man_default);
					defaultAvatar = d;
					headResid = R.drawable.sex_man_default;
				} else {
					headResid = R.drawable.sex_null;
					@SuppressWarnings("deprecation")
					Drawable d = getResources().getDrawable(
							R.drawable.sex_null);
					defaultAvatar = d;				}
				personal_username_tv.setText(mUserInfoImpl.getUserName());

				// An empty avatar path, or any of these three server paths, shows the local
				// placeholder without a network request.
				String defaultRemoteAvatar = "/images/avatar/0.png";
				String defaultRemoteAvatar1 = "/images/avatar/1.png";
				String defaultRemoteAvatar2 = "/images/avatar/2.png";
				if (Util.isNullOrEmpty(mUserInfoImpl.getAvatar())
						|| defaultRemoteAvatar.equals(mUserInfoImpl
								.getAvatar())
						|| defaultRemoteAvatar1.equals(mUserInfoImpl
								.getAvatar())
						|| defaultRemoteAvatar2.equals(mUserInfoImpl
								.getAvatar())) {
					iv_personal_avator.setImageDrawable(defaultAvatar);
				} else {
					// The same placeholder also covers an empty URI or a failed download.
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showImageForEmptyUri(headResid)
							.showImageOnFail(headResid).cacheInMemory(true)
							.cacheOnDisk(true).considerExifParams(true)
							.build();
					// The current time in milliseconds is appended as a query parameter, so the
					// URL differs on each load. For example, avatar /a/b becomes HTTP_BASE +
					// /a/b.130.png?temp=1234; because the loader keys its caches by URL, each load
					// uses a new key.
					Calendar cal = Calendar.getInstance();
					String temp = cal.getTimeInMillis() + "";

					imageLoader.displayImage(
							ImageFetcherFectory.HTTP_BASE
									+ mUserInfoImpl.getAvatar() + ".130.png"
									+ "?temp=" + temp, iv_personal_avator,
							options);
				}
			}
		}

		/**
		 * Runs on the thread pool executor passed in onViewCreated and returns whatever the
		 * provider gives for iUserId, which onPostExecute allows to be null.
		 */
		@Override
		protected UserInfoImpl doInBackground(Void... params) {
			IUserProvider userProvider = DBHelper.getInstance().getProvider(
					IUserProvider.class);
			UserInfoImpl mUserInfoImpl = userProvider.getUserById(iUserId);
			return mUserInfoImpl;
		}

	}
}
