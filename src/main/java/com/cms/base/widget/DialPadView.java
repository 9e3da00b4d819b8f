/*
 * Implements a phone keypad in a PopupWindow. Key taps edit a number field at the cursor, and the
 * dial key starts an ACTION_CALL intent for the typed text. While the field holds text, a
 * dial-button row is shown and the window grows by dialButtonHeight to fit it; when the field is
 * empty the row is hidden and the window shrinks back. show slides the keypad in. dismiss starts
 * an exit animation, and the window is only really closed once that animation ends.
 */
package com.cms.base.widget;

import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cms.activity.R;

public class DialPadView extends PopupWindow {

	private final View container;
	/**
	 * Vertical offset used both by showAtLocation in show and by every resize through update.
	 */
	private final int y; // 需要显示窗口的偏移量
	/**
	 * Base height without the dial row. changeHeight adjusts it, and the dial row's height is
	 * added on top whenever the row is visible.
	 */
	private int height; // 窗口高度
	private final int dialButtonHeight; // 拨打按钮的高度
	private EditText etPhoneNumber;
	private View btnDelete;
	private View btnDialOut;
	private View llDialButton;
	private final Animation inAnim;
	private final Animation outAnim;
	  /**
	   * A single instance serves every key. It tells keys apart by identity against btnDialOut and
	   * btnDelete, and any other view is treated as a key whose TextView label is inserted.
	   */
	  private class OnNumberClickListener implements View.OnClickListener {
	      @Override
	      public void onClick( View v ) {

	         // The cursor position is taken before any edit, so both deletion and insertion are
	         // relative to it.
	         final int start = etPhoneNumber.getSelectionStart();
	         final Editable edt = etPhoneNumber.getText();
	        if( v==btnDialOut ){

                // Uri.fromParts escapes the number as the scheme-specific part, so characters such
                // as # and * survive. ACTION_CALL requires the CALL_PHONE permission.
                Intent intent = new Intent( Intent.ACTION_CALL,Uri.fromParts( "tel",edt.toString(),null ) );

                v.getContext().startActivity( intent );
	        }else{

		         if( v==btnDelete ){
	                // When start is 0 there is no character before the cursor, so nothing is
	                // deleted, but the resize check below still runs.
	                if( edt.length()>0 && start>0 ) {
	                   // For example, with "123" and the cursor at 2, this removes "2", leaving
	                   // "13" with the cursor moved to 1.
	                   edt.delete( start-1,start );

	                   // setText resets the selection, which is why the cursor is restored on the
	                   // next line.
	                   etPhoneNumber.setText( edt );

	                  etPhoneNumber.setSelection( start-1 );
	               }
	            } else {

	               // For example, with "13" and the cursor at 1, tapping "5" gives "153" and the
	               // cursor moves to 2. The +1 assumes each key label is one character.
	               edt.insert( start,( (TextView)v ).getText() );

	               etPhoneNumber.setText( edt );
	               etPhoneNumber.setSelection( start+1 );
	            }
		         // For example, with height 600 and dialButtonHeight 120, the window becomes 720
		         // tall while there is text and returns to 600 when the last character is deleted.
		         if( edt.length()>0 ) {
		               llDialButton.setVisibility( View.VISIBLE );
		               update( 0,y,getWidth(),height+dialButtonHeight ); // Show拨号按钮,窗口高度增加一个按钮高度
		            } else {
		               llDialButton.setVisibility( View.GONE );
		               update( 0,y,getWidth(),height );
		            }
	         }
		      }

	   }

	   /**
	    * width and height size the PopupWindow, height being the base height without the dial row.
	    * buttonHeight is the extra height added while the dial row is shown.
	    */
	   public DialPadView( View parent,int width,int height,int y,int buttonHeight ) {
	      super( width,height );
	      container = parent;
	      this.y = y;
	      this.height = height;
	      this.dialButtonHeight = buttonHeight;

	      // The view is inflated without a parent, so its root layout params are not applied until
	      // setContentView attaches it to the popup.
	      View view = View.inflate( parent.getContext(),R.layout.view_contacts_dial_pad, null );
	      initView( view );
	      setContentView( view );

	      inAnim = AnimationUtils.loadAnimation( parent.getContext(),R.anim.in_from_bottom );
	      outAnim = AnimationUtils.loadAnimation( parent.getContext(),R.anim.out_of_bottom );

	      // 退出动画结束后再真正关闭窗口
	      outAnim.setAnimationListener( new Animation.AnimationListener() {
	         @Override
	         public void onAnimationStart( Animation animation ) {}

	         @Override
	         public void onAnimationRepeat( Animation animation ) {}

	         @Override
	         public void onAnimationEnd( Animation animation ) {
	            // Posting defers the real close to a later pass of the view's message queue
	            // instead of running it inside the animation callback.
	            view.post( new Runnable() {
	               @Override
	               public void run() {
	                  dismissEx();
	               }
	            } );
	         }
	      } );
	   }

	   private void initView( View view ) {
	      OnNumberClickListener listener = new OnNumberClickListener();

	      etPhoneNumber = (EditText)view.findViewById( R.id.et_phone_number );

	      btnDelete = view.findViewById( R.id.btn_dial_pad_delete );
	      btnDelete.setOnClickListener( listener );

	      btnDialOut = view.findViewById( R.id.btn_dial_pad_out );
	      btnDialOut.setOnClickListener( listener );

	      llDialButton = view.findViewById( R.id.ll_dial_button );
	      // Hidden at start because the number field starts empty; the listener shows it once text
	      // appears.
	      llDialButton.setVisibility( View.GONE );

	      view.findViewById( R.id.tv_dial_pad_hashtag ).setOnClickListener( listener );
	      view.findViewById( R.id.tv_dial_pad_star ).setOnClickListener( listener );
	      view.findViewById( R.id.tv_dial_pad_eight ).setOnClickListener( listener );
	      view.findViewById( R.id.tv_dial_pad_five ).setOnClickListener( listener );
	      view.findViewById( R.id.tv_dial_pad_four ).setOnClickListener( listener );
	      view.findViewById( R.id.tv_dial_pad_nine ).setOnClickListener( listener );
	      view.findViewById( R.id.tv_dial_pad_one ).setOnClickListener( listener );
	      view.findViewById( R.id.tv_dial_pad_seven ).setOnClickListener( listener );
	      view.findViewById( R.id.tv_dial_pad_six ).setOnClickListener( listener );
	      view.findViewById( R.id.tv_dial_pad_three ).setOnClickListener( listener );
	      view.findViewById( R.id.tv_dial_pad_two ).setOnClickListener( listener );
	      view.findViewById( R.id.tv_dial_pad_zero ).setOnClickListener( listener );
	   }

	   public int getParamHeight() {
	      return height;
	   }

	   /**
	    * changedHeight may be negative and is added to the base height. For example, base 600 with
	    * -100 gives 500, or 620 if the dial row of 120 is visible. Exceptions from update are
	    * caught and printed, so a failed resize leaves the new base height stored.
	    */
	   public void changeHeight( int changedHeight ) {
	      if( llDialButton!=null ) {
	         height+=changedHeight;
	         try {
	            // isShown is false if the popup or any ancestor is not visible, so a hidden window
	            // is resized to the base height only.
	            if( llDialButton.isShown() ) {
	               super.update( getWidth(),height+dialButtonHeight );
	            } else {
	               super.update( getWidth(),height );
	            }
	         } catch( Exception e ) {
	            e.printStackTrace();
	         }
	      }
	   }

	   public void show() {
	      // Positions the window at x 0 and the stored y offset relative to the container's
	      // window.
	      showAtLocation( container,Gravity.NO_GRAVITY,0,y );
	      if( llDialButton!=null ) {
	         // The animation runs on the dial row's parent view rather than on the popup's root
	         // view.
	         View child = (View)llDialButton.getParent();
	         if( child!=null ) {
	            child.startAnimation( inAnim );
	         }
	      }
	   }

	   @Override
	   public void dismiss() {
	      // This override does not close the window. It only starts outAnim, whose end callback
	      // calls dismissEx. If the dial row or its parent is null, the window stays open.
	      if( llDialButton!=null ) {
	         View child = (View)llDialButton.getParent();
	         if( child!=null ) {
	            child.startAnimation( outAnim );
	         }
	      }
	   }

	   private void dismissEx() {
	      // This is the only call that reaches PopupWindow.dismiss.
	      super.dismiss();
	   }
	}
