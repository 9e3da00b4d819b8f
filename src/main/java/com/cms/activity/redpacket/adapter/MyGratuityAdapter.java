/*
 * Binds tip (打赏) records to rows in one of several display modes chosen by three independent flags
 * set through the setters. getView inflates a row and keeps its avatar and text views in a
 * FuncHolder tag. fillView picks an avatar source, shortens names, and builds the colored sentence
 * for the active mode. It then shows the amount divided by 100, adding a plus sign for received
 * tips, and formats the creation time. Unlike the grab adapter, the time is passed to
 * Util.showTimeForYantao_Hongbao instead of being formatted locally.
 */
package com.cms.activity.redpacket.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.adapter.BaseAdapter;
import com.cms.base.widget.JumpImageView;
import com.cms.bean.RedPacketGratuityRecordBean;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MyGratuityAdapter extends BaseAdapter<RedPacketGratuityRecordBean, MyGratuityAdapter.FuncHolder> {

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
     * The amount is passed through toward the tip_tv line; no shown code reads or writes this
     * list.
     */
    private ArrayList<RedPacketGratuityRecordBean> gratuityRecordList;

    /**
     * 是否按全部打赏记录的格式显示
     */
    private boolean isAllGratuity=false;

    /**
     * 是否为我打赏出去的记录
     */
    private boolean isMyGratuity=true;
    /**
     * 是否为我收到的打赏记录
     */
    private boolean isMyBeGratuity=false;
    /**
     * Each getView call adds one row here, and no shown code removes entries.
     */
    ArrayList<View> viewList = new ArrayList<View>();
    
    /**
     * Field initializers run after super(context) returns, so mContext is read only after the base
     * constructor has finished.
     */
    private String httpBase = ImageFetcherFectory.getHttpBase(mContext);
    
    private DisplayImageOptions options;

    private ImageLoader imageLoader;

    
    
    public MyGratuityAdapter(Context context) {
        super(context);
        
        // If an empty URI is given or loading fails, these options fall back to the male default
        // avatar and cache the image in memory and on disk.
        this.options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.sex_man_default)
				.showImageOnFail(R.drawable.sex_man_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		this.imageLoader = ImageLoader.getInstance();
    }

    /**
     * 设置列表父级列表视图
     */
    public void setParentListView(ListView parent) {
    	this.parentListView = parent;
    }

	@Override
	protected View getView(int position) {
		View view = mInflater.inflate(R.layout.fragment_my_gratuity_item, null);;
		FuncHolder holder = new FuncHolder();
		holder.att_img = (JumpImageView) view.findViewById(R.id.att_img);
		holder.sender_name = (TextView) view.findViewById(R.id.sender_name);
		holder.att_num = (TextView) view.findViewById(R.id.att_num);
		holder.att_name = (TextView) view.findViewById(R.id.att_name);
		holder.att_sum = (TextView) view.findViewById(R.id.att_sum);
		holder.att_time = (TextView) view.findViewById(R.id.att_time);
		holder.tip_tv = (TextView) view.findViewById(R.id.tip_tv);
		view.setTag(holder);
		viewList.add(view);

		return view;
	}

	@Override
	protected void fillView(FuncHolder holder, RedPacketGratuityRecordBean info, int position) {
		holder.position = position;
		
		String sUrl = info.getAvatar(); //人员头像Url
		// Without an avatar URL, the image is chosen by sex: 1 gives the male default, 2 gives the
		// female default, and any other value gives sex_null.
		if (sUrl == null || sUrl.isEmpty()){
			int sex = info.getSex();
			if (sex == 1) {
				holder.att_img.setImageResource(R.drawable.sex_man_default);
			} else if (sex == 2) {
				holder.att_img.setImageResource(R.drawable.sex_woman_default);
			} else{
				holder.att_img.setImageResource(R.drawable.sex_null);
			}
		}else {
			holder.att_img.setVisibility(View.VISIBLE);
			if (!Util.isNull(sUrl)) {
				// The ".300.png" suffix is appended to the stored avatar URL before loading.
				sUrl = sUrl + ".300.png";
			}
			// The same sex mapping chooses the placeholder that loadImage receives for this row.
			int defaultresid = R.drawable.sex_null;
			if (info.getSex() == 1) {
				defaultresid = R.drawable.sex_man_default;
			} else if (info.getSex() == 2) {
				defaultresid = R.drawable.sex_woman_default;
			}
			loadImage(sUrl, holder.att_img, defaultresid);
		}
		String realName = info.getRealName(); //赠送人
		if (realName != null) {
			// Names longer than five characters keep their first four characters plus "..."; for
			// example, a six-character name becomes four characters followed by ..., while a
			// five-character name stays whole.
			if (realName.length()>5) {
				realName = realName.substring(0,4)+"...";
			}
		}
		String toRealName = info.getToRealName();//被打赏人
		if (toRealName != null) {
			if (toRealName.length()>5) {
				toRealName = toRealName.substring(0,4)+"...";
			}
		}
		
		//文字样式
		holder.att_num.setTextColor(Color.parseColor("#0067B4")); 
		// The colors are set before the mode branches because the my-tips branch changes att_num
		// to red.
		holder.sender_name.setTextColor(Color.parseColor("#333333"));
		
		if (isMyGratuity) {
			holder.sender_name.setText("我给第"+ info.getGlobalNo() +"条");
			String string=holder.sender_name.getText().toString();
			// The highlight runs from 第 to the end of the text; for example, in 我给第7条 the span
			// covers 第7条.
			int startFlag=string.indexOf("第");
			int endFlag = string.length();
			SpannableString spannableString = new SpannableString(string);
			spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#0067B4")), startFlag, endFlag,   
				                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			holder.sender_name.setText(spannableString); 
			holder.att_num.setText("(" + toRealName + ")");
			holder.att_num.setTextColor(Color.parseColor("#FF6046")); 
			holder.att_name.setText("的信息打赏");
		}else {
			holder.sender_name.setText(realName +"给我的");
			String string=holder.sender_name.getText().toString();
			int startFlag=0;
			// The highlight covers the sender's name, from the start of the text up to just before
			// 给.
			int endFlag =string.indexOf("给");
			SpannableString spannableString = new SpannableString(string);
			spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6046")), startFlag, endFlag,   
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			holder.sender_name.setText(spannableString); 
			holder.att_num.setText("第"+info.getGlobalNo()+"条");
			holder.att_name.setText("信息打赏");
		}
		
		// The all-records format runs after the branch above and replaces its sender text. It also
		// clears att_num and att_name, so only the combined sentence remains.
		if (isAllGratuity) {
			String string=realName+"向" + info.getGlobalNo() + "条信息（"+toRealName+"）打赏";
			int startFlag = string.indexOf("向");
			int endFlag = string.indexOf("条", startFlag);
			SpannableString spannableString = new SpannableString(string);
			// The span is shifted by one so that it starts after 向 and includes 条. For a name AB
			// and number 7 the text is AB向7条…, 向 is at index 2 and 条 at index 4, so the span is
			// [3,5), which covers 7条.
			spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#0067B4")), startFlag+1, endFlag+1, 
	                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			holder.sender_name.setText(spannableString); 
			holder.att_num.setText(null);
			holder.att_name.setText(null);
		}
		
		holder.att_img.setUserId(info.getUserId());
		
		// The amount is divided by 100 before it is formatted with 2 as the digit count; for
		// example, 550 becomes 5.5.
		double datemoney = (double)(info.getMoney())*1.0/100;
		holder.att_sum.setText(Util.fromatNumber((float) datemoney, 2) + "元");
		
		holder.tip_tv.setVisibility(View.VISIBLE);
		// For received tips, tip_tv is hidden and the same amount is shown with a leading plus
		// sign.
		if (isMyBeGratuity) {
			holder.tip_tv.setVisibility(View.GONE);
			holder.att_sum.setText("+" + Util.fromatNumber((float) datemoney, 2) + "元");
		}
		
		
		if (info.getCreateTime() == null || info.getCreateTime().isEmpty()) {
			holder.att_time.setText("");
		} else {
			// parseDate is non-null for non-empty text; text that does not parse gives a Calendar
			// holding the current time.
			String headerDate = Util.showTimeForYantao_Hongbao(parseDate(info.getCreateTime()), "");
			holder.att_time.setText(headerDate);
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
                // The Calendar exists before parsing, so a parse failure returns the current time;
                // only null text returns null.
                date = Calendar.getInstance();
                date.setTime(PARSE_DATE.parse(text));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    
    public void setMyGratuity(boolean isMyGratuity){
    	this.isMyGratuity = isMyGratuity;
    }

    public void setMyBeGratuity(boolean isMyBeGratuity){
    	this.isMyBeGratuity = isMyBeGratuity;
    }
    
    public void setAllGratuity(boolean isAllGratuity){
    	this.isAllGratuity = isAllGratuity;
    }

    
    public class FuncHolder{
    	TextView sender_name;
    	JumpImageView att_img;
    	TextView att_num;
    	TextView att_name;
    	TextView att_sum;
    	TextView att_time;
    	TextView tip_tv;
    	int position;
    }

}
