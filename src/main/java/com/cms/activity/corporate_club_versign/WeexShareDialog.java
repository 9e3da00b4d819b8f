/*
 * Presents a full-screen bottom popup with weibo, QQ, weixin and cancel entries, and routes each
 * tap through onClick. The constructor only stores the title, text, url and image. show() builds
 * and displays the popup, so it must be called before onClick can dismiss anything. QQ results
 * come back through qqShareListener as toasts. The weixin entry hands the same data to
 * WXEntryActivity as intent extras.
 */
package com.cms.activity.corporate_club_versign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.wxapi.WXEntryActivity;
import com.cms.base.QQShareUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class WeexShareDialog  implements View.OnClickListener {
    private PopupWindow popupWindow;
    private Context context;
    String url ;
    String image ;
    String text;
    private String title;
    /**
     * context must be an Activity, because show() and the QQ branch both cast it.
     */
    public WeexShareDialog(Context context,String title, String text,String url, String image) {
        this.context = context;
        this.title = title;
        this.url = url;
        this.text = text;
        this.image = image;
   }



	public void show() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mMenuView = inflater.inflate(R.layout.widget_bottom_share_popup_menu, null);
        // Sizing the popup to match the parent makes mMenuView cover the whole screen, so taps
        // above the menu reach its touch listener.
        popupWindow = new PopupWindow(mMenuView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        TextView share_weibo_tv = (TextView) mMenuView.findViewById(R.id.share_weibo_tv);
        TextView share_qq_tv = (TextView) mMenuView.findViewById(R.id.share_qq_tv);
        TextView share_weixin_tv = (TextView) mMenuView.findViewById(R.id.share_weixin_tv);
        TextView share_cancel_tv = (TextView) mMenuView.findViewById(R.id.share_cancel_tv);
        final LinearLayout pop_layout = (LinearLayout) mMenuView.findViewById(R.id.pop_layout);
        share_weibo_tv.setOnClickListener(this);
        share_qq_tv.setOnClickListener(this);
        share_weixin_tv.setOnClickListener(this);
        share_cancel_tv.setOnClickListener(this);
        //设置SelectPicPopupWindow弹出窗体可点击
        popupWindow.setFocusable(true);
        //设置SelectPicPopupWindow弹出窗体动画效果
        popupWindow.setAnimationStyle(R.style.AnimationsPopMenuFromBottom);
        // 点击菜单区域上方时关闭弹窗
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // The comparison uses pop_layout's top edge within mMenuView. With the top at
                // 1200, lifting a finger at y=300 dismisses the popup, while y=1300 falls inside
                // the menu.
                int height =  pop_layout.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        popupWindow.dismiss();
                    }
                }
                // Returning true consumes every touch on the backdrop, not only the one that
                // dismisses.
                return true;
            }
        });
        // The popup is anchored to the bottom of the activity's decor view with no offset, which
        // pairs with the bottom-entry animation style.
        popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

    }



	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.share_weibo_tv) {
		} else if (id == R.id.share_qq_tv) {
			// The QQ share helper receives the title, link, text, the fixed "微令" label and the
			// image path. Cancel, completion and error are reported to qqShareListener.
			QQShareUtils.sendMsg(
					((Activity)context), title, url, text, "微令", getShareImagePath(), qqShareListener);
		} else if (id == R.id.share_weixin_tv) {
			Intent intent = new Intent(context, WXEntryActivity.class);
			// "msg" carries the link and "remoteimgurl" carries the image path, the keys
			// WXEntryActivity reads on this path.
			intent.putExtra("remoteimgurl", getShareImagePath());
			intent.putExtra("msg", url);
			intent.putExtra("content", text);
			intent.putExtra("title", title);
			context.startActivity(intent);

		} else if (id == R.id.share_cancel_tv) {
			popupWindow.dismiss();
		}
	}

	public String getShareImagePath() {
		// Both share paths therefore receive null as the image.
		return null;
	}

	/**
	 * Each callback shows a short toast, and the error toast appends UiError.errorMessage.
	 */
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
}
