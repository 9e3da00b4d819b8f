/*
 * Binds a list of red-packet grab records to rows, one row per attempt. getView inflates a row
 * layout and keeps its four text views in a FuncHolder stored as the view's tag. fillView writes
 * the attempt number, the creation time converted from full date-time to month-day hour:minute,
 * and either an amount or a status text into such a holder.
 */
package com.cms.activity.redpacket.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.bean.GrabRedPacketRecordBean;
import com.cms.common.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MyGrabRedPacketAdapter extends BaseAdapter<GrabRedPacketRecordBean, MyGrabRedPacketAdapter.FuncHolder> {

    /**
     * 缓存数据解析日历对象
     */
    protected final SimpleDateFormat PARSE_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * 按月日时分缓存数据解析日历对象
     */
    protected final SimpleDateFormat PARSE_DATE2 = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

    protected ListView parentListView;
    /**
     * Each getView call adds one row here, and no shown code removes entries, so the list holds
     * every row this adapter has inflated.
     */
    ArrayList<View> viewList = new ArrayList<View>();

    public MyGrabRedPacketAdapter(Context context) {
        super(context);
    }

    /**
     * 设置列表父级列表视图
     */
    public void setParentListView(ListView parent) {
    	this.parentListView = parent;
    }

	@Override
	protected View getView(int position) {
		View view = mInflater.inflate(R.layout.fragment_my_grab_redpacket_item, null);;
		FuncHolder holder = new FuncHolder();
		holder.att_num = (TextView) view.findViewById(R.id.att_num);
		holder.att_grab = (TextView) view.findViewById(R.id.att_grab);
		holder.att_sum = (TextView) view.findViewById(R.id.att_sum);
		holder.att_time = (TextView) view.findViewById(R.id.att_time);
		
		view.setTag(holder);
		viewList.add(view);

		return view;
	}

	@Override
	protected void fillView(FuncHolder holder, GrabRedPacketRecordBean info, int position) {
		holder.position = position;
		
		// The attempt count is shown as 第N次; for example, numTimes 3 gives 第3次.
		holder.att_num.setText("第" + info.numTimes + "次");

		if (info.getCreateTime() == null || info.getCreateTime().isEmpty()) {
			holder.att_time.setText("");
		} else {
			// The text is non-empty here, so parseDate does not return null. If the text does not
			// match yyyy-MM-dd HH:mm:ss, the returned Calendar still holds the current time, and
			// the row shows the current month-day hour:minute.
			String headerDate = PARSE_DATE2.format(parseDate(info.getCreateTime()).getTime());
			holder.att_time.setText(headerDate);
		}
		
		// There are three outcomes. A grabbed packet with a positive amount shows att_grab and the
		// sum. A grabbed packet with zero or less shows 未中奖. A packet not grabbed yet hides
		// att_grab and shows 还未抢.
		if (info.notGrab == false){
			if (info.getMoney() > 0) {
					holder.att_grab.setVisibility(View.VISIBLE);
					// The amount is divided by 100 before it is formatted with 2 as the digit
					// count; for example, 1234 becomes 12.34 and is shown with 元 appended.
					double datemoney = (double)info.getMoney()/100;
					holder.att_sum.setText(Util.fromatNumber((float) datemoney, 2) + "元");
			}else {
				holder.att_grab.setVisibility(View.GONE);
				holder.att_sum.setText("未中奖");
			}
		}else {
			holder.att_grab.setVisibility(View.GONE);
			holder.att_sum.setText("还未抢");
		}
	}

    /**
     * 解析日历数据
     * 
     * @param text
     *            日历字符串
     * @return Calendar 返回日历对象
     */
    protected Calendar parseDate(String text) {
        Calendar date = null;
        if (text == null)
            date = null;
        else {
            try {
                // The Calendar is created before parsing, so a parse failure is caught after it
                // exists and the current time is returned instead of null. Only null text yields
                // null.
                date = Calendar.getInstance();
                date.setTime(PARSE_DATE.parse(text));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return date;
    }


    public class FuncHolder{
    	TextView att_num;
    	TextView att_grab;
    	TextView att_sum;
    	TextView att_time;
    	/**
    	 * fillView sets this to the row's list position on each bind.
    	 */
    	int position;	
    }

}
