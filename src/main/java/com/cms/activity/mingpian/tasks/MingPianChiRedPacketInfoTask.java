/*
 * Loads red-packet info over HTTP and reports it as a RedPacketInfoBean through a listener.
 * loadRedpacketInfos clears the stored bean and sends a GET with no parameters through a new
 * NetManager. onSuccess fills the bean, and onFinish passes on whatever the bean holds at that
 * point. Because onFinish reports the field, a failed request or a reply with a haveRedPacket
 * count of 0 reaches the listener as null. RedPacketInfoBean and FaHongBaoUser are plain holders
 * that fastjson fills from the reply's JSON object.
 */
package com.cms.activity.mingpian.tasks;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.activity.corporate_club_versign.browserfun.NetManager;
import com.cms.common.Util;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MingPianChiRedPacketInfoTask {
	private String url = "/Api/Card/GetCardRedPacketInfo";
	private String TAG = "loadRedpacketInfos";
	private Context context;
	private OnLoadRedPacketInfoListener onLoadRedPacketInfoListener;
	NetManager netManager;
	/**
	 * Shared by the two callbacks of the current request: onSuccess writes it and onFinish reads
	 * it.
	 */
	RedPacketInfoBean redPacketInfoBean;
	public MingPianChiRedPacketInfoTask(Context ctx,OnLoadRedPacketInfoListener l){
		this.context = ctx;
		this.onLoadRedPacketInfoListener = l;
	}
	public void loadRedpacketInfos(){
		HashMap<String, String> params = new HashMap<String, String>();
		// Cleared before each request, so a bean from an earlier call is never reported if this
		// one fails.
		redPacketInfoBean = null;
		// A new NetManager is built on every call.
		netManager = new NetManager(context);
		netManager.get(TAG, url, params, new StringCallback() {
			
			@Override
			public void onSuccess(Response<String> response) {
				NetManager.JSONResult res = new NetManager.JSONResult(response.body());
				JSONObject jo = res.getJSONObject();
				// The text check guards getInteger, so the count is read only when the body
				// contains the haveRedPacket key. For example, a body of {"haveRedPacket":0}
				// returns early with a null bean, while {"haveRedPacket":2,...} falls through and
				// is mapped.
				if(response != null && !Util.isNullOrEmpty(response.body()) && response.body().contains("haveRedPacket")){
					int packetNum = jo.getInteger("haveRedPacket");
					if(packetNum == 0){
						// The bean is a field, not a local. It is cleared when each call starts,
						// so a call whose onSuccess never runs reports null.
						redPacketInfoBean = null;
						return;
					}
				}
				// Any other reply with a JSON object, including one without the haveRedPacket key,
				// is mapped onto the bean by property name.
				if(jo!=null){
					redPacketInfoBean = JSON.toJavaObject(jo, RedPacketInfoBean.class);
				}
			}
			
			@Override
			public void onFinish() {
				// Reports whatever the field holds when the request ends, which is the mapped bean
				// or null.
				onLoadRedPacketInfoListener.onLoadRedPacketInfoFinish(redPacketInfoBean);
			}
		});
	}
	
	/**
	 * Field names follow the capitalized spelling of the reply's keys so that fastjson can match
	 * them. The boolean haveRedPacket takes the same key that onSuccess reads as an integer.
	 */
	public static class RedPacketInfoBean implements Serializable{
		private int RedPacketId,RedPacketMaxMoney,RedPacketMoney,RedPacketNumber,CanGrabNumber,GrabNumber,CanGrabRedPacketCount,SurplusTime,RedPacketPercent,
		CompletePercent,RedPoolPercent;
		//是否同意使用规则
		private boolean Agreement;
		private String GrabStareTime,GratuityUserTip,GratuityFailUser;
		
		private int Balance;
		
		private boolean IsGrabRedPacket;
		
		private boolean haveRedPacket;

		private int RedPacketStartDay;
		
		private boolean IsGrabHaveRedPacket;
		
		private int GratuityMoney,GratuityNum;
		
		
		/**
		 * Starts as an empty list, so getSendRedPacketUser returns a list rather than null when
		 * this value is never set.
		 */
		private List<FaHongBaoUser> SendRedPacketUser = new ArrayList<FaHongBaoUser>();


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
		 * isGrabRedPacket, setIsGrabRedPacket and setGrabRedPacket all read or write the same
		 * field, IsGrabRedPacket.
		 */
		public boolean isGrabRedPacket() {
			return IsGrabRedPacket;
		}
		public void setIsGrabRedPacket(boolean IsGrabRedPacket) {
			this.IsGrabRedPacket = IsGrabRedPacket;
		}
		public String getGrabStareTime() {
			return GrabStareTime;
		}
		public void setGrabStareTime(String grabStareTime) {
			GrabStareTime = grabStareTime;
		}
		public int getRedPacketPercent() {
			return RedPacketPercent;
		}
		public void setRedPacketPercent(int redPacketPercent) {
			RedPacketPercent = redPacketPercent;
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
			CompletePercent = completePercent;
		}
		public int getSurplusTime() {
			return SurplusTime;
		}
		public void setSurplusTime(int surplusTime) {
			SurplusTime = surplusTime;
		}
		/**
		 * getIsGrabHaveRedPacket and isGrabHaveRedPacket return the same field, and both of its
		 * setters write it.
		 */
		public boolean getIsGrabHaveRedPacket() {
			return IsGrabHaveRedPacket;
		}
		public void setIsGrabHaveRedPacket(boolean IsGrabHaveRedPacket) {
			this.IsGrabHaveRedPacket = IsGrabHaveRedPacket;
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
			GrabNumber = grabNumber;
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
		public boolean isHaveRedPacket() {
			return haveRedPacket;
		}
		public void setHaveRedPacket(boolean haveRedPacket) {
			this.haveRedPacket = haveRedPacket;
		}
		
		
	}
	/**
	 * One entry of SendRedPacketUser, filled from the reply's JSON in the same way.
	 */
	public static class FaHongBaoUser implements Serializable {
		private int UserId,Sex;
		private String RealName,Avatar;
		public int getUserId() {
			return UserId;
		}
		public void setUserId(int userId) {
			UserId = userId;
		}
		public int getSex() {
			return Sex;
		}
		public void setSex(int sex) {
			Sex = sex;
		}
		public String getRealName() {
			return RealName;
		}
		public void setRealName(String realName) {
			RealName = realName;
		}
		public String getAvatar() {
			return Avatar;
		}
		public void setAvatar(String avatar) {
			Avatar = avatar;
		}
	}
	
	
	
	/**
	 * Receives null when the count is 0, when the request fails or when no JSON object could be
	 * mapped.
	 */
	public interface OnLoadRedPacketInfoListener{
		void onLoadRedPacketInfoFinish(RedPacketInfoBean reInfoBean);
	}

}
