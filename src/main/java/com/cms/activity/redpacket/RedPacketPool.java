/*
 * Hands out grabbable red packets from the bean's can-grab list one entry at a time, using a
 * cursor that only moves forward. get picks the entry at the cursor and remembers it; notifyNum
 * then decrements that remembered entry and the bean's overall count, so each grab calls get
 * before notifyNum. Both are synchronized because they share the cursor and the remembered entry.
 */
package com.cms.activity.redpacket;

import com.cms.bean.RedPacketBean;
import com.cms.bean.RedPacketBean.RedPacket;

import java.util.List;

/**
 * 奖池。
 * 依次发放可抢的红包。
 */
public class RedPacketPool {
	private RedPacketBean redPacketBean;
	private List<RedPacket> redPackets;
	private int currIndex;
	
	private RedPacketBean.RedPacket currRedPacket;

	/** 奖池
	 * @param bean 红包数据
	 */
	public RedPacketPool(RedPacketBean bean) {
		this.redPacketBean = bean;
		this.redPackets =redPacketBean.getCanGrabList();
	}
	
	private RedPacket gen() {
		if(currIndex>=redPackets.size()){
			return null;
		}else{
			RedPacket redPacket = redPackets.get(currIndex);
			// An exhausted entry moves the cursor one step, and the next entry is returned without
			// its count being checked.
			if(redPacket.getNumber()<=0){
				currIndex++;
				if(currIndex >= redPackets.size()){
					return null;
				}else{
					redPacket = redPackets.get(currIndex);
				}
			}
			return redPacket;
		}
	}

	public synchronized RedPacket get() {
		currRedPacket = gen();
		return currRedPacket;
	}
	
	/**
	 * Returns the entry's remaining count, floored at 0, or 0 when the last get found nothing.
	 */
	public synchronized int notifyNum(){
		if(currRedPacket!=null){
			int num = currRedPacket.getNumber();
			num--;
			if(num<0){
				num=0;
			}
			currRedPacket.setNumber(num);//减少服务器端返回来的红包个数
			int totalNum = redPacketBean.getNumber();
			totalNum--;
			redPacketBean.setNumber(totalNum);//减少总红包数
			return num;
		}
		return 0;
	}

	public RedPacket getRedPacket(int position) {
		return redPackets.size()>position?redPackets.get(position):null;
	}

	/** 返回来源为明牌池（fromId为7）的红包 */
	public RedPacket getMingPianChiRedPacket() {
		for (RedPacket p : redPackets) {
			if(p.getSorce().getFromId()==7){
				return p;
			}
		}
		return null;
	}
	
	public int getRedPacketTotalNum(){
		return redPacketBean.getNumber();
	}
}
