/*
 * Shows a certificate dialog for a user's rank in an efficiency leaderboard cycle. setCertificate
 * must supply a DialogCertificate before show() is called. show() inflates the layout, fills in
 * the name, a ranking sentence, the organization and a reformatted cycle date, loads the avatar
 * over HTTP, then opens the dialog. The OK button forwards to onShareButtonClick without
 * dismissing the dialog, and the cancel button only dismisses it.
 */
package com.cms.activity.efficiency.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.utils.UniversalImageLoader;
import com.cms.base.widget.CircularImage2;
import com.cms.base.widget.DefaultCircleCornerDialog;
import com.cms.common.Util;
import com.cms.common.io.ImageFetcherFectory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 奖状
 *
 */
public class JiangZhuangDialog {
	
	CircularImage2 iv_avator;
	TextView username_tv;
	TextView description_tv;
	TextView bottom_left_tv;
	TextView company_tv;
	TextView date_tv;
	Button okBtn;
	Button cancelBtn;
	
	ImageLoader imageLoader;
	private Context context;
	private DefaultCircleCornerDialog appDialog;
	OnDialogButtonClickListener onDialogButtonClickListener;
	DialogCertificate certificate;
	
	public JiangZhuangDialog(Context context, OnDialogButtonClickListener onDialogButtonClickListener){
		this.context = context;
		this.onDialogButtonClickListener = onDialogButtonClickListener;
		imageLoader = ImageLoader.getInstance();
	}
	
	public void setCertificate(DialogCertificate certificate){
		this.certificate = certificate;
	}
	
	public void show(){
		View view = View.inflate(context, R.layout.view_efficiency_jiangzhuang_dialog, null);
		iv_avator = (CircularImage2) view.findViewById(R.id.iv_avator);
		username_tv = (TextView) view.findViewById(R.id.username_tv);
		description_tv = (TextView) view.findViewById(R.id.description_tv);
		bottom_left_tv = (TextView) view.findViewById(R.id.bottom_left_tv);
		company_tv = (TextView) view.findViewById(R.id.company_tv);
		date_tv = (TextView) view.findViewById(R.id.date_tv);
		okBtn = (Button) view.findViewById(R.id.okBtn);
		cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onDialogButtonClickListener != null) {
					onDialogButtonClickListener.onShareButtonClick();
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				appDialog.dismiss();
			}
		});
		
		// certificate is dereferenced here without a check, so calling show() before
		// setCertificate throws.
		username_tv.setText(certificate.userName+"同学：");
		// The placeholders take the cycle name, the department name and the rank, in that order.
		// For example, cyclename "Q1", departName "Sales" and order 3 give
		// "您在Q1Sales的组织效率排行榜中排名第3。".
		String t = "您在%1$s%2$s的组织效率排行榜中排名第%3$s。";
		String description = String.format(t, certificate.cyclename,certificate.departName,certificate.order);
		description_tv.setText(description);
		company_tv.setText(certificate.orgName);
		
		// cycleDate must match the full pattern, milliseconds included, to parse. It is then
		// reshown as year, month and day only.
		SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
		SimpleDateFormat DATE_FORMAT2 = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
		// If cycleDate is null or empty, or fails to parse, date_tv keeps whatever the layout gave
		// it.
		if(!Util.isNullOrEmpty(certificate.cycleDate)){
			try {
				Date dt = DATE_FORMAT.parse(certificate.cycleDate);
				String fd = DATE_FORMAT2.format(dt);
				date_tv.setText(fd);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		// The image options are chosen by the certificate's sex value.
		DisplayImageOptions options = UniversalImageLoader.getHeaderImageOption(certificate.sex);
    	String httpBase = ImageFetcherFectory.getImageHttpBase(context);
    	// The avatar URL is the HTTP base, then the avatar path, then a fixed query string added
    	// to every request.
    	imageLoader.displayImage(httpBase + certificate.avatar + "?v=0012003",
    			iv_avator, options);
		
		appDialog = new DefaultCircleCornerDialog(
				context, R.style.defaultPageDialog, view);
		appDialog.setCanceledOnTouchOutside(true);
		appDialog.show();
	}
	
	public interface OnDialogButtonClickListener {
		void onShareButtonClick();
	}
	
	/**
	 * A plain data holder. show() reads userName, departName, avatar, sex, cycleDate, cyclename,
	 * orgName and order. loadingText, itemType and loadingState are not read in this file.
	 */
	public static class DialogCertificate{
        public String userName;
        public String departName;
        public String avatar;
        public int sex;  
        
        public String cycleDate; //yyyy-MM-dd HH:mm:ss.SSS
        public String cyclename;
        public String orgName;
        public String loadingText;
        public int itemType;
        public int loadingState;
        /**
         * The rank is inserted into the ranking sentence as a plain decimal number.
         */
        public int order;
	}
}
