/*
 * Posts a company search over HTTP through NetManager and turns each PageData entry of the reply
 * into a GetCompanyInfo. The search uses the keyword, province, city and industry held in
 * conditions, plus page and size. The reply arrives asynchronously, so conditions and the listener
 * must be set before searchCompanys is called. The listener's onSuccess is the only outlet: it
 * gets a list on a parsed reply, or null on a network error or parse failure, together with
 * limitCompanyCount.
 */
package com.cms.activity.sea.request;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.activity.sea.fragment.SeaCompanySeniorSearchFragment;
import com.cms.base.BaseApplication;
import com.cms.bean.CompanyInfoBean;
import com.cms.xmpp.packet.model.GetCompanyInfo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 异步搜索公司列表
 */

public class LoadCynelinCompanyApi{
	/**
	 * The listener type comes from LoadCynelinSeniorCompanyTask, not from the interface declared in
	 * this class.
	 */
	private LoadCynelinSeniorCompanyTask.OnLoadSelectCompanyFinishListener onLoadSelectCompanyFinishListener;
	/**
	 * Overwritten with RecoedCount from each parsed reply. It is 0 until a reply arrives, and an
	 * error passes on whatever value the previous reply left.
	 */
	private int limitCompanyCount;
	/**
	 * Sent as pageIndex and pagesize. Nothing in this class changes them, so the caller advances
	 * page between searches.
	 */
	public int page = 1;
	public int size = 15;
	/**
	 * Must be non-null before searchCompanys, which reads its fields directly.
	 */
	public SeaCompanySeniorSearchFragment.Conditions conditions;
	private String url = "/account/GetLoginCompanyInfoBySearch";
	/**
	 * Passed as the first argument of every post from this class.
	 */
	String TAG ="LoadCynelinSeniorCompanyTask";




	/**
	 * 返回一个刷新接口
	 */
	public interface OnLoadSelectCompanyFinishListener {
		void onSuccess(List<GetCompanyInfo> results,int limitCompanyCount);
	}

	public LoadCynelinSeniorCompanyTask.OnLoadSelectCompanyFinishListener getOnLoadSelectCompanyFinishListener() {
		return onLoadSelectCompanyFinishListener;
	}

	public void setOnLoadSelectCompanyFinishListener(
			LoadCynelinSeniorCompanyTask.OnLoadSelectCompanyFinishListener onLoadSelectCompanyFinishListener) {
		this.onLoadSelectCompanyFinishListener = onLoadSelectCompanyFinishListener;
	}


	/**
	 * Builds the form parameters, posts them, and reports back only through the listener callback.
	 */
	public void searchCompanys() {
		HashMap<String,String> params = new HashMap<>();
		params.put("keyword",conditions.keyword);
		params.put("userId","0");
		params.put("searchType","true");
		params.put("pageIndex",""+page);
		params.put("pagesize",""+size);
		// String concatenation turns each value into text, so a null field here is sent as the
		// text null.
		params.put("province",""+conditions.provice);
		params.put("city",""+conditions.city);
		params.put("organizationType",""+conditions.industry);

		// 组装网络请求
		NetManager netManager = new NetManager(BaseApplication.getInstance());

		netManager.post(TAG, url, params, new StringCallback() {
			@Override
			public void onError(Response<String> response) {
				super.onError(response);
				// A network failure is reported through onSuccess with a null list, so listeners
				// must check for null rather than expect a separate error call.
				if (onLoadSelectCompanyFinishListener != null)
					onLoadSelectCompanyFinishListener.onSuccess(null,limitCompanyCount);

			}

			@Override
			public void onSuccess(Response<String> response) {
				try {
					List<GetCompanyInfo> resultData = new ArrayList<>();
					NetManager.JSONResult jsonResult = new NetManager.JSONResult(response.body());

					int result = jsonResult.getResult();
					int RecoedCount =  jsonResult.getIntValue("RecoedCount");
					// Set before the result check, so a reply with a negative result still updates
					// the count.
					limitCompanyCount = RecoedCount;
					// Only a non-negative result is parsed; otherwise the listener gets an empty
					// list, not null.
					if (result >= 0) {
						JSONArray pageDataArray = jsonResult.getJSONArrayData("PageData");
						if (pageDataArray != null && pageDataArray.size() > 0) {
							for (int i = 0; i < pageDataArray.size(); i++) {
								JSONObject pageData = pageDataArray.getJSONObject(i);
								CompanyInfoBean companyInfo = new CompanyInfoBean();
								String CompanyName = pageData.getString("CompanyName");
								// getInteger and getBoolean return boxed values. A missing field
								// makes the unboxing throw, the catch below logs it, and the
								// listener gets a null list.
								int RootId = pageData.getInteger("RootId");
								String SmallName = pageData.getString("SmallName");
								String BannerImg = pageData.getString("BannerImg");
								String CompanyNo = pageData.getString("CompanyNo");
								int UseFor = pageData.getInteger("UseFor");
								int Normal = pageData.getInteger("Normal");
								int MsgCount = pageData.getInteger("MsgCount");
								int ApplyType = pageData.getInteger("ApplyType");
								boolean IsActive = pageData.getBoolean("IsActive");


								// The bean stores flags as ints, so IsActive true becomes 1 and
								// false becomes 0, as IsExpired does below.
								if (IsActive){
									companyInfo.setActive(1);
								}else {
									companyInfo.setActive(0);
								}
								boolean ExpiredTime = pageData.getBoolean("IsExpired");

								// An empty or missing string leaves the bean's field at its
								// default instead of writing an empty value.
								if (!TextUtils.isEmpty(CompanyName)){
									companyInfo.setCompanyname(CompanyName);
								}
								companyInfo.setRootid(RootId);
								if (!TextUtils.isEmpty(SmallName)){
									companyInfo.setSmallname(SmallName);
								}
								if (!TextUtils.isEmpty(BannerImg)){
									companyInfo.setBannerimg(BannerImg);
								}
								if (!TextUtils.isEmpty(CompanyNo)){
									companyInfo.setCompanyno(CompanyNo);
								}


								int ExpiredTime_num;
								if (ExpiredTime){
									ExpiredTime_num = 1;
								}else {
									ExpiredTime_num = 0;
								}
								companyInfo.setExpiredtime(ExpiredTime_num);
								companyInfo.setUsefor(UseFor);
								companyInfo.setNormal(Normal);
								companyInfo.setMsgcount(MsgCount);
								companyInfo.setSeaapplytype(ApplyType);

								GetCompanyInfo convertTo = companyInfo.convertTo();
								// 过滤掉 usefor 为 18 的公司
								if(convertTo.usefor==18 ){
									continue;
								}
								resultData.add(convertTo);

							}
						}
					}
					// An empty list here means a negative result, or a PageData that is missing or
					// empty, or every entry filtered out.
					if (onLoadSelectCompanyFinishListener != null)
						onLoadSelectCompanyFinishListener.onSuccess(resultData,limitCompanyCount);
				} catch (Exception e) {
					// Any exception, including a missing numeric field, ends the whole page:
					// entries already parsed are discarded and the listener gets null.
					e.printStackTrace();
					if (onLoadSelectCompanyFinishListener != null)
						onLoadSelectCompanyFinishListener.onSuccess(null,limitCompanyCount);
				}
			}

		});


	}
}
