/*
 * A picture drawn by RectangleImageView that hands userId to JumPersonalDetail.jump on tap and
 * reports the user's name to an optional listener on long press. It also darkens while touched.
 * userId and the listener are read when the gesture fires, so they can be set at any time before
 * then.
 */
package com.cms.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cms.activity.JumPersonalDetail;
import com.cms.db.DBHelper;
import com.cms.db.IUserProvider;
import com.cms.db.provider.UserProviderImpl;
import com.cms.xmpp.XmppManager;

public class JumpCircleImageView3 extends RectangleImageView{
	/**
	 * Pressed state shared between onTouchEvent and onDraw.
	 */
	private boolean isTouchDown;
	private int userId;
	private Context context;
	private OnHeadLongClickListener onHeadLongClickListener;
	
	public JumpCircleImageView3(Context context) {
		super(context);
		init(context);
	}

	public JumpCircleImageView3(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public JumpCircleImageView3(Context context, AttributeSet attrs, int style) {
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
	
	private void setEvent(){
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				JumPersonalDetail personalDetail = new JumPersonalDetail(context);
				// Called on every tap, even while userId is still 0.
				personalDetail.jump(userId);
			}
		};
		this.setOnClickListener(onClickListener);
		
		this.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Only another user is reported: id 0 and the id XmppManager gives are skipped, as
				// is a missing listener.
				if(userId != 0)
				{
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
				// Returning true even when nothing is reported keeps a tap from following the long
				// press.
				return true;
			}
		});
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(isTouchDown){
			// Translucent black (alpha 0x33) is drawn over the picture while pressed.
			canvas.drawColor(0x33000000, PorterDuff.Mode.SRC_OVER);
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
		// Down and move set the pressed state; any other action clears it, and every event
		// redraws.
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
