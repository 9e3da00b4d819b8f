/*
 * Fetches the detail of one harvest record by id and hands the parsed ChengGuoListBean to a
 * listener. loadZiXunDetail sends a GET tagged with TAG through a new NetManager and parses a
 * successful body into the ziXunBean field. onFinish then passes whatever that field holds to the
 * listener, and cancel stops requests under the same tag.
 */
package com.cms.activity.chengguozhanshi;

import android.content.Context;

import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class LoadChengGuoDetailTask {

	private String url = "/Api/Harvest/GetHarvestInfo";
	private String TAG = "GetConsultInfo";
	private Context context;
	OnLoadFinishListener onLoadFinishListener;
	/**
	 * Holds the last parsed result between the success and finish callbacks; if a first load
	 * fails, it stays null.
	 */
	private ChengGuoListBean ziXunBean;
	NetManager netManager;
	
	public LoadChengGuoDetailTask(Context context,OnLoadFinishListener onLoadFinishListener){
		this.context = context;
		this.onLoadFinishListener = onLoadFinishListener;
	}
	
	public void  loadZiXunDetail(int consultId){
		HashMap<String, String> params = new HashMap<String, String>();
		// The id is sent as its decimal text, so 42 becomes "42".
		params.put("harvestId", consultId+"");
		netManager = new NetManager(context);
		netManager.get(TAG, url, params, new StringCallback() {
			
			@Override
			public void onSuccess(Response<String> response) {
		
			    NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				ziXunBean = res.toObject(ChengGuoListBean.class); 
			}
			
			@Override
			public void onFinish() {
			  // Reports from onFinish rather than onSuccess, so the listener is also called when
			  // the request does not succeed.
			  onLoadFinishListener.onLoadFinish(ziXunBean);
			}
		});
	}
	
	public interface OnLoadFinishListener{
		public void onLoadFinish(ChengGuoListBean ziXunBean);
	}
	
	/**
	 * Call only after loadZiXunDetail, which is where netManager is created.
	 */
	public void cancel(){
		netManager.cancel(TAG);
	}
}
