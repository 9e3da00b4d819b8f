/*
 * Loads one page of system messages and hands them to a listener as ShouYeXiaoXiBean items.
 * loadXiaoXi posts page, page size, user id and module through a new NetManager. The callback
 * parses "PageData" only when "recoedCount" is positive. Unlike the news task, the listener gets
 * null both for an empty result and after a parse exception.
 */
package com.cms.activity;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.bean.ShouYeXiaoXiBean;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;

public class ShouYeXiaoXiTask {

	private Context context;
	NetManager netManager;
	String url = "/SystemMessage/GetSystemMessageJson";
	private String TAG = "GetMongoSystemMessageJson";
	private OnLoadXiaoXiFinishListener onLoadXiaoXiFinishListener;

	public ShouYeXiaoXiTask(Context context,
			OnLoadXiaoXiFinishListener onLoadXiaoXiFinishListener) {
		this.context = context;
		this.onLoadXiaoXiFinishListener = onLoadXiaoXiFinishListener;
	}

	/**
	 * 系统消息：/SystemMessage/GetSystemMessageJson 参数： page pagesize fromUserId keyword module
	 */
	public void loadXiaoXi(int pages, int pagesizes, int userid, int module) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", "" + pages);
		params.put("pagesize", "" + pagesizes);
		params.put("keyword", "");
		// Both ints are sent as decimal strings; for example, userid 12 becomes "12".
		params.put("fromUserId", ""+userid);
		params.put("module", ""+module);
		netManager = new NetManager(context);
		netManager.post(TAG, url, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				try {
					NetManager.JSONResult res = new NetManager.JSONResult(response.body());
					List<ShouYeXiaoXiBean> list = null;
					// A count of 0 or less skips parsing, so list stays null and is passed on as
					// is; listeners must check for null.
					int code = res.getIntValue("recoedCount");
					if (code > 0) {
						JSONArray jas = res.getJSONArrayData("PageData");
						list = res.toList(jas,
								ShouYeXiaoXiBean.class);
					}
					if (onLoadXiaoXiFinishListener != null) {
						onLoadXiaoXiFinishListener.onLoadXiaoXiFinish(list);
					}
				} catch (Exception e) {
					// On any parse failure the listener receives null, as for an empty result.
					e.printStackTrace();
					if (onLoadXiaoXiFinishListener != null) {
						onLoadXiaoXiFinishListener.onLoadXiaoXiFinish(null);
					}
				}
			}

			@Override
			public void onFinish() {

			}
		});
	}

	/**
	 * The list passed here may be null as well as empty.
	 */
	public interface OnLoadXiaoXiFinishListener {
		public void onLoadXiaoXiFinish(List<ShouYeXiaoXiBean> list);
	}
}
