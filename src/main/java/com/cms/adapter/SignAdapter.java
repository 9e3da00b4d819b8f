/*
 * Feeds a list view with three kinds of sign rows, picked per row by SignData.type. The button row
 * shows today's date and clock, the locate tip, a sign button labelled by state, and a locate
 * button. Both buttons report clicks, with the row's SignData, to listeners set from outside.
 * History rows show a day's sign-in and sign-out records, and tapping an address opens a dialog
 * with the full remark. Tip rows bind nothing. Data comes in through setList, addAll and clear,
 * while the locate tip and locate-button state are shared by all button rows.
 */
package com.cms.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.base.widget.dialogfragment.DialogAlertTitleWithContent;
import com.cms.db.model.SignInfoImpl;
import com.cms.db.model.enums.SignState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SignAdapter extends android.widget.BaseAdapter {

	/**
	 * Values of SignData.type, used directly as view types, so they must stay between 0 and
	 * getViewTypeCount() minus one.
	 */
	public static final int TYPE_BUTTON = 0;
	public static final int TYPE_ITEM = 1;
	public static final int TYPE_TIP = 2;
	
	/**
	 * Both formats are applied to the current time whenever a button row is bound. The shown date
	 * and clock change only when that row is rebound, for example after setLocateStr or
	 * setEnableLocateBtn call notifyDataSetChanged.
	 */
	public static final SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd (EEE)", Locale.getDefault());
	public static final SimpleDateFormat FORMAT_TIME = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
	
	/**
	 * Holds the FragmentActivity given to the constructor; the address dialogs cast it back to
	 * reach its support fragment manager.
	 */
	private final Context context;
	private List<SignData> mLists = new ArrayList<SignData>();
	private OnSignButtonClickListener onSignButtonClickListener;
	private OnLocateButtonClickListener onLocateButtonClickListener;
	/**
	 * Tip text shared by every button row, written on each bind.
	 */
	private String locateStr;
	/**
	 * Applied to the locate button on every bind of a button row; starts enabled.
	 */
	private boolean enableLocateBtn = true;
	
	public SignAdapter(FragmentActivity pContext) {
		super();
		this.context = pContext;
	}

	public OnSignButtonClickListener getOnSignButtonClickListener() {
		return onSignButtonClickListener;
	}

	public void setOnSignButtonClickListener(
			OnSignButtonClickListener onSignButtonClickListener) {
		this.onSignButtonClickListener = onSignButtonClickListener;
	}

	public OnLocateButtonClickListener getOnLocateButtonClickListener() {
		return onLocateButtonClickListener;
	}

	public void setOnLocateButtonClickListener(
			OnLocateButtonClickListener onLocateButtonClickListener) {
		this.onLocateButtonClickListener = onLocateButtonClickListener;
	}

	public String getLocateStr() {
		return locateStr;
	}

	/**
	 * Notifying makes visible button rows rebind, so they pick up the new tip at once.
	 */
	public void setLocateStr(String locateStr) {
		this.locateStr = locateStr;
		this.notifyDataSetChanged();
	}

	public boolean isEnableLocateBtn() {
		return enableLocateBtn;
	}

	public void setEnableLocateBtn(boolean enableLocateBtn) {
		this.enableLocateBtn = enableLocateBtn;
		this.notifyDataSetChanged();
	}

	/**
	 * Unlike the two setters above, clear, addAll and setList do not call notifyDataSetChanged, so
	 * the caller must do so after changing data.
	 */
	public void clear() {
		mLists.clear();
	}

	@Override
	public int getCount() {
		return mLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mLists.get(position);
	}

	/**
	 * The position doubles as the id, so an id follows the slot, not the SignData in it.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends into whichever list is held, which after setList is the caller's own list.
	 */
	public void addAll(List<SignData> mLists) {
		this.mLists.addAll(mLists);
	}
	
	@Override
	public int getItemViewType(int position) {
		SignData info = mLists.get(position);
		return info.type;
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row inflates the layout for its type and caches its child views in a ViewHolder
		// tag. Tip rows get an empty holder because nothing in them is bound.
		if(convertView == null) {
			holder = new ViewHolder();
			if(getItemViewType(position) == TYPE_BUTTON) {
				convertView = View.inflate(context, R.layout.sign_item_top_button, null);
				holder.sign_date_tv = (TextView) convertView.findViewById(R.id.sign_date_tv);
				holder.sign_time_tv = (TextView) convertView.findViewById(R.id.sign_time_tv);
				holder.sign_btn = (Button) convertView.findViewById(R.id.sign_btn);
				holder.locate_tip_tv = (TextView) convertView.findViewById(R.id.locate_tip_tv);
				holder.locate_btn = (Button) convertView.findViewById(R.id.locate_btn);
				
			} else if(getItemViewType(position) == TYPE_TIP) {
				convertView = View.inflate(context, R.layout.sign_item_tip, null);
			} else {
				convertView = View.inflate(context, R.layout.sign_item, null);
				holder.sign_date_tv = (TextView) convertView.findViewById(R.id.sign_date_tv);
				holder.sign_time_tv = (TextView) convertView.findViewById(R.id.sign_time_tv);
				holder.sign_operate_tv = (TextView) convertView.findViewById(R.id.sign_operate_tv);
				holder.sign_address_tv = (TextView) convertView.findViewById(R.id.sign_address_tv);
				holder.sign_out_time_tv = (TextView) convertView.findViewById(R.id.sign_out_time_tv);
				holder.sign_out_operate_tv = (TextView) convertView.findViewById(R.id.sign_out_operate_tv);
				holder.sign_out_address_tv = (TextView) convertView.findViewById(R.id.sign_out_address_tv);
				holder.signInRl=(RelativeLayout)convertView.findViewById(R.id.rl_1);
				holder.signOutRl=(RelativeLayout)convertView.findViewById(R.id.rl_2);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final SignData info = mLists.get(position);
		if(getItemViewType(position) == TYPE_BUTTON) {
			// Starts disabled so that only the SIGN_IN and SIGN_OUT states below enable it; any
			// other signButtonState leaves the button unclickable.
			holder.sign_btn.setEnabled(false);
			
			final String date = FORMAT_DATE.format(new Date());
			holder.locate_tip_tv.setText(locateStr);
			final String time = FORMAT_TIME.format(new Date());
			holder.sign_date_tv.setText(date);
			holder.sign_time_tv.setText(time);
			
			if(info.signButtonState == SignState.SIGN_IN.getValue()) {
				holder.sign_btn.setEnabled(true);
				holder.sign_btn.setText("签到");
			} else if(info.signButtonState == SignState.SIGN_OUT.getValue()) {
				holder.sign_btn.setEnabled(true);
				holder.sign_btn.setText("签退");
			}
			// Listeners are reattached on every bind and capture this row's SignData, so a
			// recycled view never reports an earlier row. The listener fields are read at click
			// time, so a listener set later still takes effect, and a null one means the click is
			// ignored.
			holder.sign_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(onSignButtonClickListener != null) {
						onSignButtonClickListener.onClick(v, info);
					}
				}
			});
			
			holder.locate_btn.setEnabled(enableLocateBtn);
			holder.locate_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(onLocateButtonClickListener != null) {
						onLocateButtonClickListener.onClick(v, info);
					}
				}
			});
		}else if(getItemViewType(position) == TYPE_TIP) {
		} else {
			// Both record blocks are hidden first because a recycled view may still show them for
			// an earlier day. Each is shown again only when its record exists, so a day with only
			// a sign-in shows one block.
			holder.signInRl.setVisibility(View.GONE);
			holder.signOutRl.setVisibility(View.GONE);
			
			holder.sign_date_tv.setText(info.signDate);
			if(info.signIn!=null){
				holder.signInRl.setVisibility(View.VISIBLE);
				holder.sign_time_tv.setText(info.signIn.getSigntime());
				holder.sign_address_tv.setText(info.signIn.getRemark());
			}
			if(info.signOut!=null){
				holder.signOutRl.setVisibility(View.VISIBLE);
				holder.sign_out_time_tv.setText(info.signOut.getSigntime());
				holder.sign_out_address_tv.setText(info.signOut.getRemark());
			}
			
			// Tapping an address opens a dialog holding that record's remark, shown through the
			// activity's support fragment manager. Its submit callback is empty, so the dialog
			// only displays the text.
			holder.sign_address_tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
		        	DialogAlertTitleWithContent dialog = DialogAlertTitleWithContent.getInstance(
							"位置信息", 
							info.signIn.getRemark(), new DialogAlertTitleWithContent.OnSubmitClickListener() {
								@Override
								public void onSubmitClick() {
									
								}
							});
					dialog.show(((FragmentActivity) SignAdapter.this.context).getSupportFragmentManager(), "SignFragment");
				}
			});
			holder.sign_out_address_tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
		        	DialogAlertTitleWithContent dialog = DialogAlertTitleWithContent.getInstance(
							"位置信息", 
							info.signOut.getRemark(), new DialogAlertTitleWithContent.OnSubmitClickListener() {
								@Override
								public void onSubmitClick() {
									
								}
							});
					dialog.show(((FragmentActivity) SignAdapter.this.context).getSupportFragmentManager(), "SignFragment");
				}
			});
			
		}
		return convertView;
	}

	/**
	 * Keeps the given list itself, not a copy, so later changes the caller makes show on the next
	 * refresh.
	 */
	public void setList(List<SignData> mLists) {
		this.mLists = mLists;
	}

	/**
	 * Only the fields of the layout the row was inflated with are filled. The button and history
	 * layouts both supply sign_date_tv and sign_time_tv, and tip rows leave every field null.
	 */
	public static class ViewHolder {

		public TextView sign_date_tv;
		public TextView sign_time_tv;
		public TextView sign_operate_tv;
		public TextView sign_address_tv;
		public TextView sign_out_time_tv;
		public TextView sign_out_operate_tv;
		public TextView sign_out_address_tv;
		public Button sign_btn;
		public TextView locate_tip_tv;
		public Button locate_btn;
		public RelativeLayout signInRl;
		public RelativeLayout signOutRl;

	}
	
	/**
	 * One row's data: type picks the layout, signDate and the two records fill history rows, and
	 * signButtonState, compared with SignState values, sets the button row.
	 */
	public static class SignData {
		public int type;
		public String signDate;
		public SignInfoImpl signIn;
		public SignInfoImpl signOut;
		public long seconds;
		public int signButtonState;
	}
	
	/**
	 * Receives the clicked button and the button row's SignData.
	 */
	public interface OnSignButtonClickListener {
		void onClick(View v, SignData taskUserInfo);
	}
	
	public interface OnLocateButtonClickListener {
		void onClick(View v, SignData taskUserInfo);
	}

}
