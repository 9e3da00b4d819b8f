/*
 * Posts a new exchange meeting form to the server and reports the outcome through an optional
 * callback. upload copies the fields of a SubjectParams into string form parameters, posts them
 * with NetManager to "/ExchangeMeeting/" plus the path given to the constructor, and reads the
 * JSON result. The listener receives "success" when the result code is positive, and "error" for
 * any other code or a network error.
 */
package com.cms.activity.jiaoliuhui;

import android.content.Context;

import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

public class JiaoLiuHuiSubmitHttpTask {

	Context context;
	/**
	 * Path segment appended after "/ExchangeMeeting/"; the local uri inside upload holds the full
	 * path.
	 */
	String uri = "";
	OnFinishListener finishListener;

	public JiaoLiuHuiSubmitHttpTask(Context context, String uri) {
		this.uri = uri;
		this.context = context;
	}

	/**
	 * Optional; with no listener set, the outcome is silently dropped.
	 */
	public void setOnFinishListener(OnFinishListener finishListener) {
		this.finishListener = finishListener;
	}

	interface OnFinishListener {
		public void taskFinish(String result);
	}

	/**
	 * Numeric and boolean fields are turned into strings by concatenation, so a null string field
	 * is stored as null, not as text. Repeated keys simply overwrite the earlier value in the map.
	 */
	public void upload(JiaoLiuHuiNewActivity.SubjectParams subject) {
		NetManager netManager = new NetManager(context);
		String uri = "/ExchangeMeeting/" + this.uri;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("title", subject.title);
		params.put("content", subject.content);
		params.put("allowspeakoutoftime", subject.allowspeakoutoftime + "");
		params.put("attIds", subject.attids);
		params.put("chargeAmount", subject.chargeAmount + "");
		params.put("content", subject.content);
		params.put("expiryDay", subject.expiryday + "");
		params.put("grabStartDay", "44");
		params.put("imgUrl", subject.imgUrl);
		params.put("isCharge", subject.isCharge + "");
		params.put("isDirect", subject.isdirect + "");
		params.put("isExtend", subject.isextend + "");
		params.put("isLianMai", subject.isLianMai + "");
		params.put("isOpenRedPacket", "false");
		params.put("isSpeak", subject.isspeak + "");
		params.put("joinLeaderUserIds", subject.leaderUserids);
		params.put("joinUserDepartIds", subject.departmentids);
		params.put("joinUserIds", subject.canyuUserids);
		params.put("lianMaiNum", subject.lianMaiNum);
		params.put("mEndTime", subject.endtime);
		params.put("mStartTime", subject.starttime);
		params.put("meetingFormat", subject.meetingFormat + "");
		params.put("meetingType", subject.meetingType + "");
		params.put("needconfirm", subject.isconfirm + "");// 参加者需要回复确认
		params.put("smsRemindUserIds", subject.receivedSmsUserids);// 要接收短信的人员Ids
		params.put("smsremindrisktaker", subject.canSendSms + "");// 可以发送短信
		params.put("smallTitle", subject.smalltitle);// 副标题
		params.put("title", subject.title);
		params.put("typeId", subject.type + "");
		// The callbacks run asynchronously after upload returns.
		netManager.post("", uri, params, new StringCallback() {

			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				int result = res.getResult();
				// Any result code of 0 or less is reported as "error", the same as a failed
				// request.
				if (result > 0) {
					if (finishListener != null) {
						finishListener.taskFinish("success");
					}
				} else {
					if (finishListener != null) {
						finishListener.taskFinish("error");
					}
				}
			}

			@Override
			public void onError(Response<String> response) {
				super.onError(response);
				if (finishListener != null) {
					finishListener.taskFinish("error");
				}
			}
		});
	}
}
