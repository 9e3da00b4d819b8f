/*
 * Fetches one red-packet info record from the wallet API path held in url and hands it to the
 * listener given at construction, parsed into RedPacketInfoBean. loadRedpacketInfos creates a
 * NetManager, issues a GET tagged with TAG and no parameters, and on a successful response turns
 * the body's JSON object into the bean. onLoadFinish is reported separately once the request ends.
 * cancel uses the same TAG and the NetManager from the latest load, so it has effect only after
 * loadRedpacketInfos has run; FaHongBaoUser is the element type of the bean's SendRedPacketUser
 * list.
 */
package com.cms.activity.redpacket2;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WeilingRedPacketInfoTask {
	/**
	 * Relative path, passed unchanged to NetManager.get.
	 */
	private String url = "/Api/Wallet/GetCardRedPacketInfo";
	/**
	 * Doubles as the request tag: get and cancel both pass it, which is how cancel finds the
	 * request it stops.
	 */
	private String TAG = "GetCardRedPacketInfo";
	private Context context;

	private OnLoadRedPacketInfoListener onLoadRedPacketInfoListener;

	/**
	 * Assigned anew on each load, so it refers only to the most recent request's manager and stays
	 * null until the first load.
	 */
	NetManager netManager;

	public WeilingRedPacketInfoTask(Context context,
			OnLoadRedPacketInfoListener onLoadRedPacketInfoListener) {
		this.context = context;
		this.onLoadRedPacketInfoListener = onLoadRedPacketInfoListener;
	}

	/**
	 * Each call starts a new request with an empty parameter map. Calling twice replaces
	 * netManager, so cancel then reaches only the second manager.
	 */
	public void loadRedpacketInfos() {

		HashMap<String, String> params = new HashMap<String, String>();
		netManager = new NetManager(context);
		netManager.get(TAG, url, params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(response
						.body());
				// When no JSON object is obtained, the bean callback is skipped entirely and the
				// caller sees only onLoadFinish.
				JSONObject jo = res.getJSONObject();
				if (jo != null) {
					// fastjson builds the bean from the object's keys.
					RedPacketInfoBean redPacketInfoBean = JSON.toJavaObject(jo,
							RedPacketInfoBean.class);
					onLoadRedPacketInfoListener
							.onLoadRedPacketInfoFinish(redPacketInfoBean);
				}
			}

			@Override
			public void onFinish() {
				onLoadRedPacketInfoListener.onLoadFinish();
			}
		});
	}

	/**
	 * Before any load netManager is null and the call does nothing.
	 */
	public void cancel() {
		if (netManager != null) {
			netManager.cancel(TAG);
		}
	}

	/**
	 * Callers get two separate signals: the parsed bean, only on a successful response that yields
	 * a JSON object, and the end of the request in every case OkGo reports.
	 */
	public interface OnLoadRedPacketInfoListener {
		void onLoadRedPacketInfoFinish(RedPacketInfoBean redPacketInfoBean);

		void onLoadFinish();
	}

	/**
	 * Data holder filled by fastjson from the response; the integer amounts are kept exactly as
	 * received, with no conversion here.
	 */
	public static class RedPacketInfoBean implements Serializable {
		private int RedPacketId;//红包id
		private int Balance;//我的余额
		private int CompletePercent;//资金完成率
		private int SurplusTime;
		private int RedPacketPercent;
		private int RedPacketStartDay;//第几期

		private int RedPacketMoney;
		private int RedPacketMaxMoney;
		private boolean IsGrabRedPacket;
		private String GrabStareTime;//倒计时开始时间
		private boolean IsGrabHaveRedPacket;//是否可抢红包

		//红包池相关
		private int RedPoolPercent;//红包池完成率
		private int GratuityMoney;//打赏金额
		private int RedPacketNumber;//下期抢红包个数
		private int CanGrabNumber;
		private int GrabNumber;
		private String GratuityUserTip;//打赏信息
		private String GratuityFailUser;//打赏信息
		private boolean Agreement;//是否签署协议
		private int CanGrabRedPacketCount;
		/**
		 * Starts as an empty list, so getSendRedPacketUser returns a list rather than null until
		 * the setter or parsing replaces it.
		 */
		private List<FaHongBaoUser> SendRedPacketUser = new ArrayList<FaHongBaoUser>();
		private int GratuityNum;
		private int SpecialBalance;//"可用钱包"

		public int getRedPacketId() {
			return RedPacketId;
		}

		public void setRedPacketId(int redPacketId) {
			RedPacketId = redPacketId;
		}

		public int getRedPacketMaxMoney() {
			return RedPacketMaxMoney;
		}

		public void setRedPacketMaxMoney(int redPacketMaxMoney) {
			RedPacketMaxMoney = redPacketMaxMoney;
		}

		public int getRedPacketMoney() {
			return RedPacketMoney;
		}

		public void setRedPacketMoney(int redPacketMoney) {
			RedPacketMoney = redPacketMoney;
		}

		/**
		 * IsGrabRedPacket has two setters, setIsGrabRedPacket and setGrabRedPacket, and both write
		 * this same field.
		 */
		public boolean isGrabRedPacket() {
			return IsGrabRedPacket;
		}

		public void setIsGrabRedPacket(boolean grabRedPacket) {
			this.IsGrabRedPacket = grabRedPacket;
		}

		public String getGrabStareTime() {
			return GrabStareTime;
		}

		public void setGrabStareTime(String grabStareTime) {
			this.GrabStareTime = grabStareTime;
		}

		public int getRedPacketPercent() {
			return RedPacketPercent;
		}

		public void setRedPacketPercent(int redPacketPercent) {
			this.RedPacketPercent = redPacketPercent;
		}

		public int getCanGrabRedPacketCount() {
			return CanGrabRedPacketCount;
		}

		public void setCanGrabRedPacketCount(int canGrabRedPacketCount) {
			CanGrabRedPacketCount = canGrabRedPacketCount;
		}

		public int getCompletePercent() {
			return CompletePercent;
		}

		public void setCompletePercent(int completePercent) {
			this.CompletePercent = completePercent;
		}

		public int getSurplusTime() {
			return SurplusTime;
		}

		public void setSurplusTime(int surplusTime) {
			this.SurplusTime = surplusTime;
		}

		/**
		 * IsGrabHaveRedPacket is read by both getIsGrabHaveRedPacket and isGrabHaveRedPacket and
		 * written by two setters; all four touch one field.
		 */
		public boolean getIsGrabHaveRedPacket() {
			return IsGrabHaveRedPacket;
		}

		public void setIsGrabHaveRedPacket(boolean isGrabHaveRedPacket) {
			this.IsGrabHaveRedPacket = isGrabHaveRedPacket;
		}

		public int getRedPacketStartDay() {
			return RedPacketStartDay;
		}

		public void setRedPacketStartDay(int redPacketStartDay) {
			RedPacketStartDay = redPacketStartDay;
		}

		public void setGrabRedPacket(boolean grabRedPacket) {
			IsGrabRedPacket = grabRedPacket;
		}

		public boolean isGrabHaveRedPacket() {
			return IsGrabHaveRedPacket;
		}

		public void setGrabHaveRedPacket(boolean grabHaveRedPacket) {
			IsGrabHaveRedPacket = grabHaveRedPacket;
		}

		public int getGratuityMoney() {
			return GratuityMoney;
		}

		public void setGratuityMoney(int gratuityMoney) {
			GratuityMoney = gratuityMoney;
		}

		public int getRedPoolPercent() {
			return RedPoolPercent;
		}

		public void setRedPoolPercent(int redPoolPercent) {
			RedPoolPercent = redPoolPercent;
		}

		public boolean isAgreement() {
			return Agreement;
		}

		public void setAgreement(boolean agreement) {
			Agreement = agreement;
		}

		public int getBalance() {
			return Balance;
		}

		public void setBalance(int balance) {
			Balance = balance;
		}

		public String getGratuityUserTip() {
			return GratuityUserTip;
		}

		public void setGratuityUserTip(String gratuityUserTip) {
			GratuityUserTip = gratuityUserTip;
		}

		public int getRedPacketNumber() {
			return RedPacketNumber;
		}

		public void setRedPacketNumber(int redPacketNumber) {
			RedPacketNumber = redPacketNumber;
		}

		public int getCanGrabNumber() {
			return CanGrabNumber;
		}

		public void setCanGrabNumber(int canGrabNumber) {
			CanGrabNumber = canGrabNumber;
		}

		public int getGrabNumber() {
			return GrabNumber;
		}

		public void setGrabNumber(int grabNumber) {
			this.GrabNumber = grabNumber;
		}


		public String getGratuityFailUser() {
			return GratuityFailUser;
		}

		public void setGratuityFailUser(String gratuityFailUser) {
			GratuityFailUser = gratuityFailUser;
		}

		public List<FaHongBaoUser> getSendRedPacketUser() {
			return SendRedPacketUser;
		}

		public void setSendRedPacketUser(List<FaHongBaoUser> sendRedPacketUser) {
			SendRedPacketUser = sendRedPacketUser;
		}

		public int getGratuityNum() {
			return GratuityNum;
		}

		public void setGratuityNum(int gratuityNum) {
			GratuityNum = gratuityNum;
		}

		public int getSpecialBalance() {
			return SpecialBalance;
		}

		public void setSpecialBalance(int specialBalance) {
			SpecialBalance = specialBalance;
		}
	}

	/**
	 * Element of SendRedPacketUser, holding one getter and setter per field.
	 */
	public static class FaHongBaoUser implements Serializable {
		private int UserId;
		private int Sex;
		private String RealName;
		private String Avatar;
		private String RoleName;

		public int getUserId() {
			return UserId;
		}

		public void setUserId(int userId) {
			this.UserId = userId;
		}

		public int getSex() {
			return Sex;
		}

		public void setSex(int sex) {
			this.Sex = sex;
		}

		public String getRealName() {
			return RealName;
		}

		public void setRealName(String realName) {
			this.RealName = realName;
		}

		public String getAvatar() {
			return Avatar;
		}

		public void setAvatar(String avatar) {
			this.Avatar = avatar;
		}

		public String getRoleName() {
			return RoleName;
		}

		public void setRoleName(String roleName) {
			this.RoleName = roleName;
		}
	}
}
