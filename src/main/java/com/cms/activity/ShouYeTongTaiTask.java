/*
 * Loads one page of space news items from the server and passes them to a listener as a list of
 * DongTaiBean. loadDongTai sends the page and page size together with fixed filter values, posting
 * through a new NetManager. The success callback reads the "PageData" array only when "Result" is
 * positive. On a successful response the listener, if set, gets a non-null list, which is empty
 * when the result is not positive or parsing throws.
 */
package com.cms.activity;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.bean.DongTaiBean;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShouYeTongTaiTask {

	private Context context;
	NetManager netManager;
	String url = "/Space/GetSpaceNewsListJson";
	private String TAG = "GetSpaceNewsListJson";
	private OnLoadDongTaiFinishListener onLoadDongTaiFinishListener;

	public ShouYeTongTaiTask(Context context,
			OnLoadDongTaiFinishListener onLoadDongTaiFinishListener) {
		this.context = context;
		this.onLoadDongTaiFinishListener = onLoadDongTaiFinishListener;
	}

	/**
	 * 
	 * 企业圈：/Space/GetSpaceNewsListJson 参数： page pagesize
	 * searchType 0
	 * 
	 * @param pages
	 * @param pagesizes
	 */
	public void loadDongTai(int pages, int pagesizes) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", "" + pages);
		params.put("pagesize", "" + pagesizes);
		params.put("searchType", "0");
		params.put("enterpriseId", "-4");
		params.put("keyword", "");
		params.put("TypeId", "0");
		params.put("isInit", "1");
		// A new NetManager is created on each call, and the field keeps only the latest one.
		netManager = new NetManager(context);
		netManager.post(TAG, url, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				try {
					NetManager.JSONResult res = new NetManager.JSONResult(response.body());
					List<DongTaiBean> list = null;
					int code = res.getIntValue("Result");
					// A Result of 0 or less leaves list null, which the copy step below turns into
					// an empty list.
					if (code > 0) {
						JSONArray jas = res.getJSONArrayData("PageData");
						list = res.toList(jas,
								DongTaiBean.class);
					}
					// Copying into a fresh list means the listener never sees null, even when
					// PageData was skipped or held no items.
					List<DongTaiBean> newList = new ArrayList<DongTaiBean>();
					if (list != null && list.size() > 0) {
						for (DongTaiBean bean : list) {
							newList.add(bean);
						}
					}
					if (onLoadDongTaiFinishListener != null) {
						onLoadDongTaiFinishListener.onLoadDongTaiFinish(newList);
					}
				} catch (Exception e) {
					// A parse failure ends here, and the listener then gets an empty list.
					e.printStackTrace();
					if (onLoadDongTaiFinishListener != null) {
						onLoadDongTaiFinishListener.onLoadDongTaiFinish(new ArrayList<DongTaiBean>());
					}
				}
			}

			@Override
			public void onFinish() {

			}
		});
	}

	/**
	 * The listener receives the parsed items, or an empty list when nothing was parsed.
	 */
	public interface OnLoadDongTaiFinishListener {
		public void onLoadDongTaiFinish(List<DongTaiBean> list);
	}
}
