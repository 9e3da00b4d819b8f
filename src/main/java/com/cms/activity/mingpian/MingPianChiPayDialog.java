/*
 * Shows a full-screen PopupWindow for buying card-pool use by the week, marked @Deprecated. show()
 * inflates the layout and wires the close and pay clicks. It recomputes the total and end date as
 * the week count is edited, and dismisses the window on a tap above the panel. The pay button
 * opens MingPianChiPayConfirmActivity with a FormData extra. oper() separately runs OperCardTask
 * on a thread pool behind a progress dialog and reports the outcome as a toast.
 */
package com.cms.activity.mingpian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cms.activity.R;
import com.cms.activity.mingpian.tasks.OperCardTask;
import com.cms.base.widget.CProgressDialog;
import com.cms.common.ThreadUtils;
import com.cms.common.Util;
import com.cms.xmpp.packet.CardReceivedPacket;
import com.cms.xmpp.packet.model.CardReceivedsInfo;

import java.io.Serializable;
import java.util.Calendar;

/** 
 * 名片池购买弹窗（基于PopupWindow）
 *  
 */  
@Deprecated
public class MingPianChiPayDialog {

	
	TextView danjia_tv;
	EditText zhoushiyongquan_tv;
	TextView goumaizongji_tv;
	TextView shiyongquan_tv;
	TextView qianghongbaoshijian_tv;
	ImageView close_iv;
	
	
	/**
	 * Price per week; the total shown is this times the entered week count.
	 */
	private int price = 10;
	private Context context;
    private PopupWindow popupWindow;

    public MingPianChiPayDialog(Context context){
        this.context=context;   
    }
    
    /**
     * context must be an Activity, since the window is anchored to its decor view through a cast;
     * a new PopupWindow is built on every call.
     */
    public void show(){ 
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        //加载弹出框的布局 
        View mMenuView = inflater.inflate(R.layout.mingpianchi_pay_dialog, null); 
        LinearLayout pop_layout = (LinearLayout) mMenuView.findViewById(R.id.pop_layout);


		danjia_tv=(TextView)pop_layout.findViewById(R.id.danjia_tv);
		zhoushiyongquan_tv =(EditText)pop_layout.findViewById(R.id.zhoushiyongquan_tv);
		goumaizongji_tv=(TextView)pop_layout.findViewById(R.id.goumaizongji_tv);
		shiyongquan_tv=(TextView)pop_layout.findViewById(R.id.shiyongquan_tv);
		qianghongbaoshijian_tv=(TextView)pop_layout.findViewById(R.id.qianghongbaoshijian_tv);
		close_iv=(ImageView)pop_layout.findViewById(R.id.close_iv);
        TextView pay_tv = (TextView)mMenuView.findViewById(R.id.pay_tv);

        View.OnClickListener itemsOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.close_iv:
                        popupWindow.dismiss();
                        break;
                    case R.id.pay_tv:

                        Intent i = new Intent(context,MingPianChiPayConfirmActivity.class);
                        // FormData is Serializable so it can travel as an Intent extra; here it is
                        // sent with default field values.
                        i.putExtra("formData",new FormData());
                        context.startActivity(i);
                        break;
                    default:
                        break;
                }
            }
        };

        pay_tv.setOnClickListener(itemsOnClick);
        close_iv.setOnClickListener(itemsOnClick);

        zhoushiyongquan_tv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Recomputes on each edit: with price 10 and 3 weeks the total is 30 to two
                // places, and the end date is 21 days from today. An empty field skips the update
                // and leaves the previous values on screen; the text is parsed with
                // Integer.parseInt.
                String weekStr = zhoushiyongquan_tv.getText().toString();
                if(!Util.isNullOrEmpty(weekStr)){
                    int week = Integer.parseInt(weekStr);
                    goumaizongji_tv.setText(""+Util.fromatNumber(price*week,2));
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DATE,week*7);
                    shiyongquan_tv.setText(Util.DATE_FORMAT.format(cal.getTime()));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //设置PopupWindow的View 
        popupWindow = new PopupWindow(mMenuView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT); 
        // Focusable so the EditText inside the popup can take keyboard input.
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.AnimationsPopMenuFromBottom); 

		//mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener(){
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// A touch that ends above the top of pop_layout counts as outside the panel and
				// closes the popup. Returning true consumes every touch that reaches the backdrop.
				int height = pop_layout.getTop();
				int y=(int) event.getY(); 
				if(event.getAction()==MotionEvent.ACTION_UP){ 
					if(y<height){ 
						popupWindow.dismiss();
					}
				} 
				return true; 
			}
		}); 

        //显示窗口 
        popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(),     
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置 

    } 

    private CProgressDialog dialog;
    private int userid;

    /**
     * Shows a progress dialog and runs OperCardTask on THREAD_POOL_EXECUTOR. When the task
     * finishes it dismisses the dialog and toasts either success or the error message.
     */
    private void oper(CardReceivedPacket packet, CardReceivedsInfo info){
        dialog = new CProgressDialog(context);
        dialog.show();
        OperCardTask operCardTask = new OperCardTask(packet, info, new OperCardTask.OnSubmitFinishListener() {
            @Override
            public void onFinish(Boolean success, String errormsg) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (success) {

                    Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
                    if (info.state != 1 && info.state != 2 && packet.iscardoperate != 1) {

                        if (packet.iscancelcardsenshrine == 1) {

                        }
                    }

                } else {
                    Toast.makeText(context, "操作失败:" + errormsg, Toast.LENGTH_SHORT).show();
                }
            }
        });

        operCardTask.executeOnExecutor(ThreadUtils.THREAD_POOL_EXECUTOR);
    }

    /**
     * Plain Serializable holder for the purchase form so it can be put into an Intent.
     */
    public static class FormData implements Serializable {
        public double price; //单价
        public int week;  //购买数量
        public String redpacketDate; //领取红包日期
        public double totalPrice;   //购买总价
        public String endDate;  //使用截至日期
    }
}
