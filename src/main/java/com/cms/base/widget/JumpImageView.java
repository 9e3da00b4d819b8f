/*
 * Square avatar that opens a person's detail on click and reports the user name on long click.
 * setUserId and setRoleName store values that the listeners read only when tapped, so they can be
 * set any time before the tap. onTouchEvent sets a pressed flag that onDraw turns into a dark
 * shade. A user id of 0 disables both actions' user-specific steps.
 */
package com.cms.base.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cms.activity.JumPersonalDetail;
import com.cms.activity.PersonalDetailActivity;
import com.cms.activity.R;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.provider.UserProviderImpl;
import com.cms.xmpp.XmppManager;

/**
 * Square avatar: works like JumpCircleImageView on a plain ImageView. A click opens the person's
 * detail, a long click reports the user name, and the image darkens while pressed.
 */
public class JumpImageView extends ImageView{
	/**
	 * Set by onTouchEvent and read by onDraw to shade the image while the finger is down.
	 */
	private boolean isTouchDown;
	private int userId;
	private Context context;
	private OnHeadLongClickListener onHeadLongClickListener;
	private String roleName;
	
	public JumpImageView(Context context) {
		super(context);
		init(context);
	}

	public JumpImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public JumpImageView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		init(context);
	}
	
	private void init(Context context){
		this.context = context;
		setEvent();
	}
	public int getUserId(){
		return userId;
	}
	public void setUserId(int userId){
		this.userId = userId;
	}
	public void setRoleName(String roleName)
	{
		this.roleName = roleName;
	}
	/**
	 * The click first hands the role name and id to JumPersonalDetail, then, for a non-zero id,
	 * also starts PersonalDetailActivity with the id as extra and a slide-in transition.
	 */
	private void setEvent(){
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				JumPersonalDetail personalDetail = new JumPersonalDetail(context);
				personalDetail.setRoleName(roleName);
				personalDetail.jump(userId);
				
				if(userId != 0)
				{
					Intent intent = new Intent();
					intent.setClass(context, PersonalDetailActivity.class);
					intent.putExtra("MOS_PERSONAL_DETAIL_USER_ID", userId);
				    context.startActivity(intent);
				    ((Activity)context).overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
				}
			}
		};
		this.setOnClickListener(onClickListener);
		
		this.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(userId != 0)
				{
					// Long-pressing one's own avatar reports nothing; the id is compared with the
					// logged-in XMPP user's.
					int myUserId = XmppManager.getInstance().getUserId();
					if(myUserId != userId)
					{
						if(onHeadLongClickListener != null)
						{
							UserProviderImpl userProvider = (UserProviderImpl) DBHelper
									.getInstance().getProvider(IUserProvider.class);
							String userName = userProvider.getUserNameById(userId);
							onHeadLongClickListener.onHeadLongClick(userName);
						}
					}
				}
				// True even when nothing was reported, so the long press never also fires the
				// click.
				return true;
			}
		});
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(isTouchDown){
			// Translucent black drawn over the image, giving the pressed look.
			canvas.drawColor(0x33000000, PorterDuff.Mode.SRC_OVER);
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// MOVE keeps the shade; UP, CANCEL and any other action clear it, and each event triggers
		// a redraw.
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			isTouchDown = true;
			break;
		default:
			isTouchDown = false;
			break;
		}
		this.invalidate();
		return super.onTouchEvent(event);
	}

	public interface OnHeadLongClickListener
	{
         void onHeadLongClick(String userName);
	}
	
	public void setOnHeadLongClickListener(OnHeadLongClickListener onHeadLongClickListener)
	{
		this.onHeadLongClickListener = onHeadLongClickListener;
	}
}
