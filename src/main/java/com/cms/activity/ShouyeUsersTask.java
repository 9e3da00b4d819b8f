/*
 * Searches one page of users from one of three endpoints, chosen by a type string. Optional
 * filters come from a MingluSearchParams object supplied earlier through setParams. loadUsers
 * picks the url, sends "page", "size" and each non-empty filter, and on success parses the "data"
 * array into UserItem objects when getCode is positive. The param and url fields persist across
 * calls, so filters stay in effect until they are replaced, and url keeps the last path chosen.
 */
package com.cms.activity;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.adapter.bean.UserItem;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;

public class ShouyeUsersTask {

	private Context context;
	NetManager netManager;
	/**
	 * The filters used by every later loadUsers call; null means none are sent.
	 */
	MingluSearchParams param;
	/**
	 * This default is overwritten by whichever type loadUsers accepts.
	 */
	String url = "/api/leader/users/search/userlist";
	private String TAG = "userlist";
	private OnLoadFinishListener onLoadFinishListener;

	public ShouyeUsersTask(Context context,
			OnLoadFinishListener onLoadXiaoXiFinishListener) {
		this.context = context;
		this.onLoadFinishListener = onLoadXiaoXiFinishListener;
	}

	/**
	 * This must run before loadUsers for the filters to apply; passing null clears them.
	 */
	public void setParams(MingluSearchParams params) {
		this.param = params;
	}

	/**
	 * The type must be exactly "all", "know" or "peer". For example, an empty string or "ALL"
	 * returns without a request and without calling the listener.
	 */
	public void loadUsers(int pages, int pagesizes, int userid, String type) {
		if (TextUtils.isEmpty(type)) {
			return;
		} else if (type.equals("all")) {
			url = "/api/leader/users/search/userlist";
		} else if (type.equals("know")) {
			url = "/api/leader/users/search/know/userlist";
		} else if (type.equals("peer")) {
			url = "/api/leader/users/search/enterpriseindustry/userlist";
		} else {
			return;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", "" + pages);
		// The page size goes out under the key "size", not "pagesize" as in the other tasks.
		params.put("size", "" + pagesizes);

		// TextUtils.isEmpty is true for both null and "", so unset filters are left out rather
		// than sent blank.
		if (param != null) {
			if (!TextUtils.isEmpty(param.getKeyword())) {// 搜索
				params.put("keyword", param.getKeyword());
			}
			if (!TextUtils.isEmpty(param.getCurrentaddress())) {
				params.put("currentaddress", param.getCurrentaddress());
			}
			if (!TextUtils.isEmpty(param.getDuties())) {// 职务
				params.put("duties", param.getDuties());
			}
			if (!TextUtils.isEmpty(param.getEducation())) {// 学历
				params.put("education", param.getEducation());
			}
			// The two age bounds are added independently, so a request may carry only one of them.
			if (!TextUtils.isEmpty(param.getEndage())) {// 年龄范围
				params.put("endage", param.getEndage());
			}
			if (!TextUtils.isEmpty(param.getStartage())) {// 年龄范围
				params.put("startage", param.getStartage());
			}
			if (!TextUtils.isEmpty(param.getStartlocation())) {// 籍贯
				params.put("startlocation", param.getStartlocation());
			}
			if (!TextUtils.isEmpty(param.getEndlocation())) {// 籍贯
				params.put("endlocation", param.getEndlocation());
			}
			if (!TextUtils.isEmpty(param.getEnterpriseindustryid())) {// 行业
				params.put("enterpriseindustryid",
						param.getEnterpriseindustryid());
			}
			if (!TextUtils.isEmpty(param.getEnterprisename())) {// 企业名称
				params.put("enterprisename", param.getEnterprisename());
			}
			if (!TextUtils.isEmpty(param.getEnterprisenatureid())) {// 企业性质
				params.put("enterprisenatureid", param.getEnterprisenatureid());
			}
			if (!TextUtils.isEmpty(param.getEnterprisetypeid())) {// 企业类型
				params.put("enterprisetypeid", param.getEnterprisetypeid());
			}
			if (!TextUtils.isEmpty(param.getHobby())) {// 兴趣爱好
				params.put("hobby", param.getHobby());
			}
			if (!TextUtils.isEmpty(param.getOrgid())) {// 机构id
				params.put("orgid", param.getOrgid());
			}
			if (!TextUtils.isEmpty(param.getSex())) {// 性别
				params.put("sex", param.getSex());
			}
			if (!TextUtils.isEmpty(param.getUsername())) {// 用户名
				params.put("username", param.getUsername());
			}

		}
		netManager = new NetManager(context);
		netManager.post(TAG, url, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				try {
					NetManager.JSONResult res = new NetManager.JSONResult(response.body());
					int result = res.getCode();
					List<UserItem> list = null;
					// A code of 0 or less leaves list null, and the listener receives null.
					if (result > 0) {
						JSONArray jas = res.getJSONArrayData("data");
						list = res.toList(jas, UserItem.class);
					}
					if (onLoadFinishListener != null) {
						onLoadFinishListener.onLoadXiaoXiFinish(list);
					}
				} catch (Exception e) {
					// After a parse exception only the stack trace is printed, and the listener is
					// not called at all.
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {

			}
		});
	}

	/**
	 * The list passed here is null when the code was not positive.
	 */
	public interface OnLoadFinishListener {
		public void onLoadXiaoXiFinish(List<UserItem> list);
	}
}
