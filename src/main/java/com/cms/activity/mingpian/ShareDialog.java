/*
 * Shows a full-screen bottom popup of share targets for a received card and sends the card to the
 * target the user picks. show() inflates the menu, makes this object the click listener for its
 * four text views and anchors the popup to the host Activity's decor view, so the Context passed
 * in must be an Activity. onClick and the QQ listener then use the popupWindow and receivedInfo
 * set up here. Both share paths take the picture from getShareImagePath and the link from
 * receivedInfo.shareurl.
 */
package com.cms.activity.mingpian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.wxapi.WXEntryActivity;
import com.cms.base.QQShareUtils;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.cms.xmpp.packet.model.CardReceivedInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class ShareDialog implements View.OnClickListener{
    private Context context;
    /**
     * A new popup is created on each show() call, and cancel in onClick dismisses whichever popup
     * was shown last.
     */
    private PopupWindow popupWindow;
    CardReceivedInfo receivedInfo;
	public ShareDialog(Context context, CardReceivedInfo receivedInfo){
		this.context = context;
		this.receivedInfo = receivedInfo;
	}
	public void show() {
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mMenuView = inflater.inflate(
				R.layout.widget_bottom_share_popup_menu, null);
		// MATCH_PARENT in both directions makes the popup a full-screen overlay, so the touch
		// listener below can see taps above the menu panel.
		popupWindow = new PopupWindow(mMenuView,LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		
		TextView share_weibo_tv = (TextView) mMenuView.findViewById(R.id.share_weibo_tv);
		TextView share_qq_tv = (TextView) mMenuView.findViewById(R.id.share_qq_tv);
		TextView share_weixin_tv = (TextView) mMenuView.findViewById(R.id.share_weixin_tv);
		TextView share_cancel_tv = (TextView) mMenuView.findViewById(R.id.share_cancel_tv);
		final LinearLayout pop_layout = (LinearLayout) mMenuView.findViewById(R.id.pop_layout);
		
		share_weibo_tv.setOnClickListener(this);
		share_qq_tv.setOnClickListener(this);
		share_weixin_tv.setOnClickListener(this);
		share_cancel_tv.setOnClickListener(this);
		// Focus lets the popup take key and touch input ahead of the Activity underneath it.
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.AnimationsPopMenuFromBottom);
		
		// A touch released above the menu panel closes the popup
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
			public boolean onTouch(View v, MotionEvent event) {
				// Both values are compared as vertical positions within the inflated layout, and
				// only the release (ACTION_UP) is checked, so a drag that ends on the panel leaves
				// the popup open.
				int height = pop_layout.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
		                popupWindow.dismiss();
					}
				}
				// Returning true consumes every touch on the overlay, including touches that do
				// not dismiss it.
				return true;
			}
		});
		popupWindow.showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			case R.id.share_weibo_tv:
				break;
			case R.id.share_qq_tv:
				// qqShareListener receives the result of this QQ share and shows a toast for
				// cancel, success or error.
				QQShareUtils.sendMsg((Activity)context, "微令", receivedInfo.shareurl, receivedInfo.realname + "的名片", "微令", getShareImagePath(), qqShareListener);
				break;
			case R.id.share_weixin_tv:
				// WeChat sharing is handed to WXEntryActivity through intent extras, so these keys
				// must match the ones that activity reads.
				Intent intent=new Intent(context, WXEntryActivity.class);
				intent.putExtra("remoteimgurl", getShareImagePath());
				intent.putExtra("msg", receivedInfo.shareurl);
				intent.putExtra("content", receivedInfo.realname + "的名片");
				intent.putExtra("title", "微令");
	            context.startActivity(intent);
				break;
			case R.id.share_cancel_tv:
				popupWindow.dismiss();
				break;
			}
	}
	  //QQ分享
	  IUiListener qqShareListener = new IUiListener() {
	        @Override
	        public void onCancel() {
		        Toast.makeText(context, "已取消", Toast.LENGTH_SHORT).show();
	        }
	        @Override
	        public void onComplete(Object response) {
		        Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
	        }
	        @Override
	        public void onError(UiError e) {
		        Toast.makeText(context, "发送失败：" + e.errorMessage, Toast.LENGTH_SHORT).show();
	        }
	    };	
	    /**
	     * Picks the share picture in priority order: the card video name with ".png" appended,
	     * else the front image, else the back image. The chosen relative path gets the image host
	     * base in front and a fixed version query after it. For example, an empty cardvideo and a
	     * cardfront of "a/b.jpg" give base + "a/b.jpg" + the query. When all three are empty, it
	     * returns "" with no prefix.
	     */
	    public String getShareImagePath(){
	    	String turl="";
			if (!Util.isNullOrEmpty(receivedInfo.cardvideo))
				turl = receivedInfo.cardvideo+".png";
			else if (!Util.isNullOrEmpty(receivedInfo.cardfront))
				turl = receivedInfo.cardfront;
			else if (!Util.isNullOrEmpty(receivedInfo.cardbehind))
				turl = receivedInfo.cardbehind;
			String httpBase = ImageFetcherFectory.getImageHttpBase(context);
			if (!Util.isNullOrEmpty(turl)) turl = httpBase+turl + "?v=0012003";
	    	return turl;
	    }
}
