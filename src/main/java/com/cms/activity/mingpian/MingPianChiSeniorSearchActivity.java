/*
 * Collects advanced search criteria and forwards them to a result screen. Keyword and position
 * come from text fields. The industry picker, an activity started with request 100, stores its
 * chosen id as a tag on hangye_tv. The city popup stores province and city ids as keyed tags on
 * area_tv. On search, doMutilSearch reads the texts and tags into a QueryParams, adds the card and
 * red-packet objects received in the launching Intent, and starts
 * MingPianChiSeniorSearchResultActivity with it.
 */
package com.cms.activity.mingpian;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cms.activity.R;
import com.cms.activity.mingpian.tasks.MingPianChiRedPacketInfoTask;
import com.cms.activity.sea.SeaCompanyIndustryActivity;
import com.cms.activity.sea.widget.UICityPopwindow;
import com.cms.base.BaseFragmentActivity;
import com.cms.base.widget.UIHeaderBarView;
import com.cms.common.Util;
import com.cms.xmpp.packet.model.CardReceivedInfo;
import com.cms.xmpp.packet.model.SeaIndustryinfo;

import java.io.Serializable;

/**
 * 
 * @ClassName:MingPianChiSeniorSearchActivity
 * @Description:高级搜索界面
 *
 */
public class MingPianChiSeniorSearchActivity extends BaseFragmentActivity{
	
	private UIHeaderBarView mHeader;
	private Context context;
	private EditText search_keyword_et2;
	private TextView hangye_tv;
	private EditText search_zhiwei_tv;
	private TextView area_tv;
	private Button search_btn;
	private boolean isShowing =true;
	private ViewGroup searchRootViews;
	public static final int MOS_REQUEST_CODE_TAGS = 1001;
	MingPianChiRedPacketInfoTask.RedPacketInfoBean mRedPacketInfoBean;
	CardReceivedInfo myCardReceivedInfo; 
	private UICityPopwindow.NamePair proviceNp;
	private UICityPopwindow.NamePair cityNp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mingpianchi_senior_search);
		context = this;
		
		// Both extras are only carried through into QueryParams; either is null if the caller did
		// not supply it.
		myCardReceivedInfo = (CardReceivedInfo) getIntent().getSerializableExtra("myCardReceivedInfo");
		mRedPacketInfoBean = (MingPianChiRedPacketInfoTask.RedPacketInfoBean) getIntent().getSerializableExtra("mRedPacketInfoBean");
		initView();
		initEvent();
	}
	
	private void initView(){
		mHeader = (UIHeaderBarView) findViewById(R.id.ui_navigation_header);
		mHeader.setButtonLastVisible(false);
		mHeader.setButtonNextVisible(false);
		searchRootViews = (ViewGroup) findViewById(R.id.senior_search_bar_v);
		search_keyword_et2 = (EditText) findViewById(R.id.keyword2_tv);
		hangye_tv = (TextView) findViewById(R.id.hangye_tv);
		search_zhiwei_tv = (EditText) findViewById(R.id.search_zhiwei_tv);
		area_tv = (TextView) findViewById(R.id.diqu_et);
		search_btn = (Button) findViewById(R.id.search_btn);
	}
	
	private void initEvent(){
		mHeader.setOnButtonClickListener(new UIHeaderBarView.OnNavigationButtonClickListener() {

			@Override
			public void onButtonPrevClick(View view) {
				finish();
				overridePendingTransition(R.anim.in_from_left_half, R.anim.out_of_right);
			}
			@Override
			public void onButtonNextClick(View view) {
			}
			
			@Override
			public void onButtonLastClick(View view) {
			}
		});
		search_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shows the header's next button, which initView hid, and hides the keyboard
				// before opening the results.
				mHeader.setButtonNextVisible(true);
				Util.hideSoftInputWindow(context, search_btn);
				doMutilSearch();
				
			}
		});
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				int id = view.getId();
				switch (id) {
				case R.id.hangye_tv:
					Intent i = new Intent(MingPianChiSeniorSearchActivity.this,SeaCompanyIndustryActivity.class);
					// Request code 100 is matched in onActivityResult to read the chosen industry.
					startActivityForResult(i, 100);
					break;
				case R.id.diqu_et:
					showCityDialog();
					break;
				}
			}
		};
		hangye_tv.setOnClickListener(onClickListener);
		area_tv.setOnClickListener(onClickListener);
	}
	
	private void showCityDialog() {
		UICityPopwindow citypop = new UICityPopwindow(this);
		citypop.setOnCityConfirmListener(new UICityPopwindow.OnCityConfirmListener() {
			@Override
			public void onClick(UICityPopwindow.NamePair  provice,
								UICityPopwindow.NamePair city, String districtName) {
				// The district name is ignored; only province and city are kept, and their ids go
				// into tags keyed by R.id.area_tv and R.id.address_tv, which doMutilSearch reads
				// back.
				proviceNp =provice;
				cityNp =city;
				StringBuffer sb = new StringBuffer();
				if(provice!=null){
					sb.append(provice.name);
				}
				 if(city!=null){
					 sb.append("-").append(city.name);
				 }
				// Label format is province-city, so province A with city B gives "A-B". With no
				// city the label is just "A".
				area_tv.setText(sb.toString());
				if (proviceNp != null) {
					area_tv.setTag(R.id.area_tv, proviceNp.id);
				}
				if (cityNp != null) {
					area_tv.setTag(R.id.address_tv, cityNp.id);
				} else {
					area_tv.setTag(R.id.address_tv, null);
				}
			}

		});
		// The current label is split on '-' to preselect the popup. "A-B" gives province A, city B
		// and no district, while an empty label yields a single empty string as the province.
		String t = area_tv.getText().toString();
		if(t!=null){
			String[] tt=t.split("-");
			citypop.setDefault(tt.length>0?tt[0]:null, tt.length>1?tt[1]:null, tt.length>2?tt[2]:null);
		}
		citypop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker changes nothing. A returned industry sets both the label and the id
		// tag that doMutilSearch reads.
		if (resultCode == RESULT_OK) { 
			switch (requestCode) {
			case 100:
				SeaIndustryinfo industryinfo = (SeaIndustryinfo)data.getSerializableExtra("industryinfo");
				if(industryinfo!=null){
					hangye_tv.setText(industryinfo.industryname);
					hangye_tv.setTag(industryinfo.industryid);
				}
				break;
			}
		}
	}
	
	/**
	 * 多字段搜索
	 */
	private void doMutilSearch(){
		QueryParams qp = new QueryParams();
		qp.keyword = search_keyword_et2.getText().toString();
		// A picker never used leaves its tag null, which maps to -1. Province and city below
		// follow the same rule.
		qp.industryid = hangye_tv.getTag()==null?-1:(Integer) hangye_tv.getTag();
		qp.zhiwei = search_zhiwei_tv.getText().toString();
		qp.areaprovice = area_tv.getTag(R.id.area_tv)==null?-1:(Integer) area_tv.getTag(R.id.area_tv);
		qp.areacity = area_tv.getTag(R.id.address_tv)==null?-1:(Integer) area_tv.getTag(R.id.address_tv);
		qp.myCardReceivedInfo = myCardReceivedInfo;
		qp.mRedPacketInfoBean = mRedPacketInfoBean;
		
		Intent i = new Intent(MingPianChiSeniorSearchActivity.this,MingPianChiSeniorSearchResultActivity.class);
		i.putExtra("queryParams", qp);
		startActivity(i);
		// This screen stays on the back stack, so returning from the results shows the entered
		// criteria again.
		overridePendingTransition(R.anim.in_from_right, R.anim.out_of_left_half);
	}

	
	/**
	 * Carries every criterion to the result screen as one Intent extra. The two nested objects
	 * arrived here as serializable extras, so the whole object can be serialized.
	 */
	public static class QueryParams implements Serializable{
		public String keyword;
		public int industryid;
		public String zhiwei;
		public int areaprovice;
		public int areacity;
		MingPianChiRedPacketInfoTask.RedPacketInfoBean mRedPacketInfoBean;
		CardReceivedInfo myCardReceivedInfo; 
	}
}
