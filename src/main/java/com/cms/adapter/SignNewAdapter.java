/*
 * Renders each sign-in point as a list row. getView inflates sign_new_item and caches its child
 * views in a ViewHolder set as the view's tag, and fillView fills that holder from a SignData's
 * SignMarkerInfo. Minute values from the marker are turned into seconds for
 * Util.formatTimeLengthNoSecondShow, and the marker state picks the label, its colour and which
 * action button appears. Each action button opens SignAddActivity with the marker and the row
 * position. The buttons are hidden unless the user id read from XmppManager at construction equals
 * the public mUserId, so mUserId must be set before rows are filled for those buttons to appear.
 */
package com.cms.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.SignAddActivity;
import com.cms.attachment.Attachment;
import com.cms.base.widget.GroupImageView2;
import com.cms.common.Util;
import com.cms.db.model.enums.SignNewState;
import com.cms.xmpp.XmppManager;
import com.cms.xmpp.packet.model.SignMarkerInfo;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SignNewAdapter extends BaseAdapter<SignNewAdapter.SignData, SignNewAdapter.ViewHolder> {

	/**
	 * Colour constants are #RRGGBB strings, the form Color.parseColor accepts.
	 */
	public static final String color_wuxiao = "#888888";
	public static final String color_didianyichang = "#CD00FF";
	public static final String color_shijiayichang = "#CD00FF";
	public static final String color_weiqiandao = "#EB3F36";//红色
	public static final String color_shangweiqiandao = "#36C971";//绿色
    public static final String color_shijiadidianyichang = "#CD00FF";
    public static final String color_shijianweidao ="#999999";//灰色
	public static final String color_yiqiandao = "#2DAA29";

    public static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static final SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd (EEE)", Locale.getDefault());
    public static final SimpleDateFormat FORMAT_TIME = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    /**
     * Owner of the records being listed. In fillView it is compared with iUserId to decide whether
     * the action buttons stay visible. It defaults to 0 and no code in this class assigns it.
     */
    public int mUserId;

	private final Context context;
	
	/**
	 * Read once in the constructor, so a later change of the logged-in user is not picked up by an
	 * existing adapter.
	 */
	private int iUserId;

	public SignNewAdapter(FragmentActivity context) {
		super(context);
		this.context = context;
        iUserId = XmppManager.getInstance().getUserId();
	}

	@Override
	protected View getView(int position) {
		ViewHolder holder = new ViewHolder();
        View convertView = View.inflate(this.context, R.layout.sign_new_item, null);
        holder.container_rl = ((LinearLayout)convertView.findViewById(R.id.container_rl));
        holder.sign_state_tv = (TextView )convertView.findViewById(R.id.sign_state_tv);
		holder.sign_gif_btn = (TextView)convertView.findViewById(R.id.sign_gif_btn);
		holder.sign_btn = (TextView)convertView.findViewById(R.id.sign_btn);
		
		holder.sign_in_time_tv = (TextView)convertView.findViewById(R.id.sign_in_time_tv);
		holder.sign_in_address_tv = (TextView)convertView.findViewById(R.id.sign_in_address_tv);
		
		holder.sign_require_time_tv = (TextView)convertView.findViewById(R.id.sign_require_time_tv);
		holder.sign_require_address_tv = (TextView)convertView.findViewById(R.id.sign_require_address_tv);
		
		holder.content_uv = (GroupImageView2)convertView.findViewById(R.id.content_uv);
		holder.sign_note_tv = (TextView)convertView.findViewById(R.id.sign_note_tv);
		
		
		holder.sign_in_rl = (RelativeLayout)convertView.findViewById(R.id.sign_in_rl);
		
		holder.vtop1_v = convertView.findViewById(R.id.vtop1_v);
		
		// Stores the holder on the view so the row's child views can be reached later without
		// repeating findViewById.
		convertView.setTag(holder);
        return convertView;
	}

	@Override
	protected void fillView(final ViewHolder holder, final SignData info,final int position) {
		int checkintime = info.signMarkerInfo.getCheckintime();
		// Marker times are treated as minutes and multiplied by 60 to give the seconds that
		// Util.formatTimeLengthNoSecondShow expects; for example, 540 becomes 32400.
		long diff=checkintime*60;
		String  jj=Util.formatTimeLengthNoSecondShow(diff);
		int markerstate = info.signMarkerInfo.getMarkerstate();
		SignNewState state = SignNewState.getSignNewState(markerstate);
		
		// These optional views default to hidden and are shown again only by the branches below
		// that have data for them.
		holder.content_uv.setVisibility(View.GONE);
		holder.sign_in_address_tv.setVisibility(View.GONE);
		holder.vtop1_v.setVisibility(View.GONE);
		holder.sign_in_rl.setVisibility(View.GONE);
		holder.sign_note_tv.setVisibility(View.GONE);
		
		// Only for states that SignNewState counts as signed in: the actual time, the address, an
		// optional note and any attached images are shown.
		if (SignNewState.isSignInState(markerstate)) {//实际签到
			
			holder.vtop1_v.setVisibility(View.VISIBLE);
			holder.sign_in_rl.setVisibility(View.VISIBLE);
			
			int min = info.signMarkerInfo.getCheckinscheckintime();
			long minseconds = min*60;
			String ts = Util.formatTimeLengthNoSecondShow(minseconds);
			
			holder.sign_in_time_tv.setText(ts);
			
			//实际签到地址
			holder.sign_in_address_tv.setVisibility(View.VISIBLE);
			holder.sign_in_address_tv.setText(info.signMarkerInfo.getCheckinsaddress());
			
			//签到备注
			if(!Util.isNullOrEmpty(info.signMarkerInfo.getCheckinsdescription())){
				holder.sign_note_tv.setVisibility(View.VISIBLE);
				holder.sign_note_tv.setText(info.signMarkerInfo.getCheckinsdescription());
			}
			
			// The image grid is shown only for a non-null, non-empty attachment list; otherwise it
			// stays hidden from the reset above.
			if (info.imgs != null && info.imgs.size() > 0) {
				holder.content_uv.setVisibility(View.VISIBLE);
				holder.content_uv.setChildViewRowColumn(999, 3);
				holder.content_uv.setImageAtts(info.imgs);
			}
		}
		String tt ;
        int pm = info.signMarkerInfo.getCheckbeforetime();
		int em = info.signMarkerInfo.getCheckendtime();
		// The window is shown only when both bounds are non-zero. For example, with a check-in
		// time of 540, a before time of 510 and an end time of 570, the text is formatted(540)
		// followed by (formatted(510)-formatted(570)).
		if(pm !=0 && em != 0){
			long pms = pm*60;
			long ems = em*60;
			String tpm = Util.formatTimeLengthNoSecondShow(pms);
			String tem = Util.formatTimeLengthNoSecondShow(ems);
			tt = jj+"("+tpm+"-"+tem+")";
			holder.sign_require_time_tv.setText(tt);
			// With an empty location the address view shows "无" in this branch.
			if(!Util.isNullOrEmpty(info.signMarkerInfo.getLocation())){
				String ta = info.signMarkerInfo.getLocation();
				holder.sign_require_address_tv.setText(ta);
			}else{
				holder.sign_require_address_tv.setText("无");
			}
		}else{
			holder.sign_require_time_tv.setText("无");
			holder.sign_require_address_tv.setText("无");
		}
		
		// All three indicators are hidden first, then the state label is shown by default. The two
		// actionable branches below replace the label with a button.
		holder.sign_state_tv.setVisibility(View.GONE);
		holder.sign_btn.setVisibility(View.GONE);
		holder.sign_gif_btn.setVisibility(View.GONE);
		
		
		holder.sign_state_tv.setVisibility(View.VISIBLE);
		holder.sign_state_tv.setText(state.name);
		// Color.parseColor throws IllegalArgumentException if the state's textColor is not a
		// colour string it can parse.
		holder.sign_state_tv.setTextColor(Color.parseColor(state.textColor));
		
		if(markerstate == SignNewState.shangWeiQianDao.value){//如果是尚未签到
			pm = info.signMarkerInfo.getCheckbeforetime();
			em = info.signMarkerInfo.getCheckendtime();
			// The window opens 5 minutes before the configured start time.
			pm = pm -5;
			
			Calendar cal = Calendar.getInstance();
			int h = cal.get(Calendar.HOUR_OF_DAY);
			int min = cal.get(Calendar.MINUTE);
			// Current local time in minutes since midnight, the same scale as the marker times;
			// 08:26 gives 8*60+26 = 506.
			int nn = h*60 + min;
			
			//判断当前时间是否在签到时间段内
			if(nn >=pm && nn <=em){//如果在签到时间段内，就显示签到动画，点击签到
				holder.sign_state_tv.setVisibility(View.GONE);
				holder.sign_gif_btn.setVisibility(View.VISIBLE);
				holder.sign_gif_btn.setBackgroundResource(R.drawable.sign_btn_gif);
				// The cast relies on sign_btn_gif being an animation drawable; start() begins its
				// frames when the row is filled.
				AnimationDrawable animation = (AnimationDrawable)holder.sign_gif_btn.getBackground();
				animation.start();
				// The extras carry the marker, the row position and the isBuQian flag for
				// SignAddActivity; the same set is sent by both other buttons below.
				holder.sign_gif_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, SignAddActivity.class);
			            i.putExtra("headerTitle", "签到");
			            i.putExtra("signPoint", info.signMarkerInfo);
			            i.putExtra("itemPosition", position);
                        i.putExtra("isBuQian",true);
			            context.startActivity(i);
					}
				});
			}else{
				holder.sign_state_tv.setVisibility(View.GONE);//否则就只显示签到按钮
				holder.sign_btn.setVisibility(View.VISIBLE);//签到
				holder.sign_btn.setText("签到");
				holder.sign_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(context, SignAddActivity.class);
			            i.putExtra("headerTitle", "签到");
                        i.putExtra("isBuQian",true);
			            i.putExtra("signPoint", info.signMarkerInfo);
			            i.putExtra("itemPosition", position);
			            context.startActivity(i);
					}
				});
			}
		}else if(markerstate == SignNewState.weiQianDao.value){//如果是未签到
			holder.sign_state_tv.setVisibility(View.GONE);
			holder.sign_btn.setVisibility(View.VISIBLE);//补签
			holder.sign_btn.setText("补签");
			holder.sign_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, SignAddActivity.class);
		            i.putExtra("headerTitle", "签到");
		            i.putExtra("signPoint", info.signMarkerInfo);
                    i.putExtra("isBuQian",true);
		            i.putExtra("itemPosition", position);
		            context.startActivity(i);
				}
			});
		}else if(SignNewState.isSignInState(markerstate)){
			
		}
		// Applied last so that it overrides any button the state branches made visible.
		if (iUserId != mUserId) {
			holder.sign_btn.setVisibility(View.GONE);
			holder.sign_gif_btn.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean isEnabled(int position) {
		return mList.get(position).itemType != 1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	/**
	 * Holds the child views of one inflated sign_new_item row.
	 */
	public static class ViewHolder {
		
		LinearLayout container_rl;
		TextView sign_state_tv;
		TextView sign_gif_btn;
		TextView sign_btn;
		
		TextView sign_in_time_tv;
		TextView sign_in_address_tv;
		
		TextView sign_require_time_tv;
		TextView sign_require_address_tv;
		
		TextView sign_note_tv;
		
		GroupImageView2 content_uv;
		
		RelativeLayout sign_in_rl;
		
		View vtop1_v;
	}

    public interface OnSignButtonClickListener{
        void onClick(View v,SignData data);
    }

    public interface OnLocateButtonClickListener{
        void onClick(View v,SignData data);
    }

	/**
	 * One list entry. signMarkerInfo and imgs are read by fillView, and itemType decides whether
	 * the row is enabled.
	 */
	public static class SignData implements Serializable{
		private static final long serialVersionUID = 1L;
		public int itemType;
		public String signdate;
		public int sortTime;
		public SignMarkerInfo signMarkerInfo;
		public List<SignMarkerInfo> signMarkerInfos;
		public List<Attachment> imgs;
		public int mUserId;
        public int isholiday;
		
	}
}
