/*
 * Builds the red-highlighted introduction text for the tipping red-packet activity and puts it
 * into a TextView, in two forms: a dialog text filled from a RedPacketDefaultConfig and a detail
 * text filled from a SubjectInfoImpl. Each public setter pairs a fixed template that holds
 * numbered #n placeholders with a builder for the same data. The builder divides the stored
 * amounts by 100 and formats each value. It then replaces the placeholders one at a time, noting
 * where each inserted value starts and ends, and colours every noted range red in a
 * SpannableString.
 */
package com.cms.activity.redpacket;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.cms.bean.RedPacketDefaultConfig;
import com.cms.common.Util;
import com.cms.db.model.SubjectInfoImpl;

public class RedPacketIntro {
	/**
	 * Fills the dialog template's nine placeholders from dto; the SpannableString set here keeps
	 * its red spans in the TextView.
	 */
	public static void setDialogInfo(TextView tv,RedPacketDefaultConfig dto){
		String brif = getDialogBrifText();
		tv.setText(getDialogTipString(dto, brif));
	}
	
	/**
	 * Uses the eight-placeholder detail template; dto's public fields are read directly, so it
	 * must not be null.
	 */
	public static void setDetailInfo(TextView tv,SubjectInfoImpl dto){
		String brif = getDetailBrifText();
		tv.setText(getDetailTipString(brif, dto));
	}
	
	/**
	 * 数据:1.总打赏金额,2.被打赏人,3.发起人,4.主办方,5.成长基金,6.开奖金额,7.开奖时间,8.红包数量比例,9.打赏金额
	 */
	private static SpannableString getDialogTipString(
			RedPacketDefaultConfig dto, String brif) {
		// Multiplying by 1.0f forces float division, so getGratuityMoney() 250 gives 2.5 rather
		// than 2. Each share below is this total times its percent over 100, e.g.
		// getReplyPercent() 60 gives 2.5*60/100 = 1.5, which is formatted to 2 places.
		float totalDouble = dto.getGratuityMoney()*1.0f/100;
		
		String zongjine1 = Util.fromatNumber(totalDouble, 2)+"元";
		String beidashangren2 = Util.fromatNumber(totalDouble*dto.getReplyPercent()/100, 2)+"元";
		String faqiren3 = Util.fromatNumber(totalDouble*dto.getAuthorPercent()/100, 2)+"元";
		String weiling4 = Util.fromatNumber(totalDouble*dto.getComapnyPercent()/100, 2)+"元";
		String chengzhangjijin5 = Util.fromatNumber(totalDouble*dto.getRedPoolPercent()/100, 2)+"元";
		// The opening amount is divided by 100 on its own and is not a share of the total; #7 and
		// #8 carry the raw day count and percent, each with its own unit suffix.
		String kaijiangjine6 = Util.fromatNumber(dto.getRedPacketMoney()/100f, 2)+"元";
		String kaijiangshijian7 = dto.getGrabStartDay()+"天";
		String dashangbili8 = dto.getRedPacketPercent()+"%";
		// #9 repeats the text of the total amount.
		String dashangjine9 = zongjine1;
		// Each start is read before its replacement and each end after it, both in the text as
		// already expanded for earlier placeholders. Earlier ranges stay valid only because the
		// template lists #1 to #9 in ascending order, so every later replacement lands to the
		// right of the ranges already noted.
		int indexStart1 = brif.indexOf("#1");
		brif=brif.replace("#1", zongjine1);
		// The inserted value ends in 元, so the first 元 from the start is its last character.
		int indexEnd1 = brif.indexOf("元", indexStart1);
		int indexStart2 = brif.indexOf("#2");
		brif=brif.replace("#2", beidashangren2);
		int indexEnd2= brif.indexOf("元", indexStart2);
		int indexStart3 = brif.indexOf("#3");
		brif=brif.replace("#3", faqiren3);
		int indexEnd3= brif.indexOf("元", indexStart3);
		int indexStart4 = brif.indexOf("#4");
		brif=brif.replace("#4", weiling4);
		int indexEnd4= brif.indexOf("元", indexStart4);
		int indexStart5 = brif.indexOf("#5");
		brif=brif.replace("#5", chengzhangjijin5);
		int indexEnd5= brif.indexOf("元", indexStart5);
		int indexStart6 = brif.indexOf("#6");
		brif=brif.replace("#6", kaijiangjine6);
		int indexEnd6= brif.indexOf("元", indexStart6);
		int indexStart7 = brif.indexOf("#7");
		brif=brif.replace("#7", kaijiangshijian7);
		// #7 ends in 天 and #8 in %, so their end search looks for that unit instead of 元.
		int indexEnd7= brif.indexOf("天", indexStart7);
		int indexStart8 = brif.indexOf("#8");
		brif=brif.replace("#8", dashangbili8);
		int indexEnd8= brif.indexOf("%", indexStart8);
		int indexStart9 = brif.indexOf("#9");
		brif=brif.replace("#9", dashangjine9);
		int indexEnd9= brif.indexOf("元", indexStart9);
		
		// setSpan's end is exclusive, hence indexEnd+1 to include the unit character; a
		// placeholder missing from the template leaves a start of -1, which setSpan rejects with
		// an exception.
		SpannableString spanString = new SpannableString(brif);
		spanString.setSpan(new ForegroundColorSpan(Color.RED), indexStart1, indexEnd1+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE); 
		spanString.setSpan(new ForegroundColorSpan(Color.RED), indexStart2, indexEnd2+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE); 
		spanString.setSpan(new ForegroundColorSpan(Color.RED), indexStart3, indexEnd3+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE); 
		spanString.setSpan(new ForegroundColorSpan(Color.RED), indexStart4, indexEnd4+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE); 
		spanString.setSpan(new ForegroundColorSpan(Color.RED), indexStart5, indexEnd5+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE); 
		spanString.setSpan(new ForegroundColorSpan(Color.RED), indexStart6, indexEnd6+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE); 
		spanString.setSpan(new ForegroundColorSpan(Color.RED), indexStart7, indexEnd7+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE); 
		spanString.setSpan(new ForegroundColorSpan(Color.RED), indexStart8, indexEnd8+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE); 
		spanString.setSpan(new ForegroundColorSpan(Color.RED), indexStart9, indexEnd9+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE); 
		return spanString;
	}

	/**
	 * Placeholders #1 to #9 each appear once and in that order, which the index tracking in
	 * getDialogTipString depends on.
	 */
	private static String getDialogBrifText() {
		String brif = "\t\t这是一个非常有趣且“刺激”的活动形式！本研讨内的所有参与人员，在看到Ta人的精彩发言后，"
				+"可以向Ta进行打赏，每次打赏的总金额默认为#1。其中,#2作为被打赏人的收益；#3作为您（发起人）的收益，#4作为主办方的收益；"
				+"#5将作为供养“红包娃娃”的“成长基金”。当“红包娃娃”因为大量的“成长基金”供养而长成（达到您设置的“开奖金额”，默认为#6），抑或到达"
				+ "最终的“长成时间”（到达您设置的“开奖时间”，默认为#7），“红包娃娃”将向大家发红包！发出的红包个数，取决于您设置的“红包数量比例”"+
				"（“红包娃娃”发红包的个数占总打赏人次的比例，系统默认为#8）。大家抢到的是大红包，还是小红包，取决于大家“拼手气”的结果。"+
				"原则上来说，每个人打赏的次数越多，抢红包的机会自然也越多！讲的内容越精彩，获得打赏的机会就越多，而您作为活动的发起人，赚的也就越多，"+
				"这样的活动机制是不是很刺激？需要注意的是，当“红包娃娃”开始发红包后，每次打赏的#9总金额将完整打赏给被打赏人，"+
				"您与主办方及“红包娃娃”将不再提取任何比例，同时也不再增加大家的抢红包机会。";
		return brif;
	}

	/**
	 * 数据:1.总打赏金额,2.被打赏人,3.发起人,4.主办方,5.成长基金,6.开奖金额,7.开奖时间
	 */
	private static SpannableString getDetailTipString(
			String brif, SubjectInfoImpl dto) {
		// Same scaling as the dialog form, read from public fields instead of getters.
		float totalDouble = dto.gratuitymoney*1.0f/100;
		
		String zongjine1 = Util.fromatNumber(totalDouble, 2)+"元";
		String beidashangren2 = Util.fromatNumber(totalDouble*dto.replypercent/100, 2)+"元";
		String faqiren3 = Util.fromatNumber(totalDouble*dto.authorpercent/100, 2)+"元";
		String weiling4 = Util.fromatNumber(totalDouble*dto.comapnypercent/100, 2)+"元";
		String chengzhangjijin5 = Util.fromatNumber(totalDouble*dto.redpoolpercent/100, 2)+"元";
		String kaijiangjine6 = Util.fromatNumber(dto.RedPacketMaxMoney/100, 2)+"元";
		String kaijiangshijian7 = dto.RedPacketStartDay+"天";
		int indexStart1 = brif.indexOf("#1");
		brif=brif.replace("#1", zongjine1);
		int indexEnd1 = brif.indexOf("元", indexStart1);
		int indexStart2 = brif.indexOf("#2");
		// The share placeholders get the raw percent in parentheses ahead of the amount, e.g.
		// replypercent 60 with a total of 2.5 yields (60%) followed by 1.5 formatted. The red
		// range starts at the parenthesis and runs to the trailing 元, since the prefix holds no 元.
		brif=brif.replace("#2", "("+dto.replypercent+"%)"+beidashangren2);
		int indexEnd2= brif.indexOf("元", indexStart2);
		int indexStart3 = brif.indexOf("#3");
		brif=brif.replace("#3", "("+dto.authorpercent+"%)"+faqiren3);
		int indexEnd3= brif.indexOf("元", indexStart3);
		int indexStart4 = brif.indexOf("#4");
		brif=brif.replace("#4", "("+dto.comapnypercent+"%)"+weiling4);
		int indexEnd4= brif.indexOf("元", indexStart4);
		int indexStart5 = brif.indexOf("#5");
		brif=brif.replace("#5", "("+dto.redpoolpercent+"%)"+chengzhangjijin5);
		int indexEnd5= brif.indexOf("元", indexStart5);
		int indexStart6 = brif.indexOf("#6");
		brif=brif.replace("#6", kaijiangjine6);
		int indexEnd6= brif.indexOf("元", indexStart6);
		int indexStart7 = brif.indexOf("#7");
		brif=brif.replace("#7", kaijiangshijian7);
		int indexEnd7= brif.indexOf("天", indexStart7);
		// #8 reuses the text of the total amount.
		int indexStart8 = brif.indexOf("#8");
		brif=brif.replace("#8", zongjine1);
		int indexEnd8= brif.indexOf("元", indexStart8);
		
		SpannableString spanString = new SpannableString(brif);
		spanString.setSpan(new ForegroundColorSpan(Color.RED), indexStart1, indexEnd1+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE); 
		spanString.setSpan(new ForegroundColorSpan(Color.RED), indexStart2, indexEnd2+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE); 
		spanString.setSpan(new ForegroundColorSpan(Color.RED), indexStart3, indexEnd3+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE); 
		spanString.setSpan(new ForegroundColorSpan(Color.RED), indexStart4, indexEnd4+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE); 
		spanString.setSpan(new ForegroundColorSpan(Color.RED), indexStart5, indexEnd5+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE); 
		spanString.setSpan(new ForegroundColorSpan(Color.RED), indexStart6, indexEnd6+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE); 
		spanString.setSpan(new ForegroundColorSpan(Color.RED), indexStart7, indexEnd7+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE); 
		spanString.setSpan(new ForegroundColorSpan(Color.RED), indexStart8, indexEnd8+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE); 
		return spanString;
	}

	/**
	 * Holds #1 to #8 in order, once each, as getDetailTipString requires.
	 */
	private static String getDetailBrifText() {
		String brif = "\t\t这是一个非常有趣且“刺激”的活动形式！本研讨内的所有参与人员，在看到Ta人的精彩发言后，"
				+"可以向Ta进行打赏，每次打赏的金额默认为#1。这其中的#2作为被打赏人的收益；#3作为研讨发起人的收益，#4"
				+"作为主办方的收益；#5将作为供养“红包娃娃”的“成长基金”。当“成长基金”达到#6，"
				+"或研讨发起时间超过#7后，“红包娃娃”将向大家发“红包”，抢到的是大红包，还是小红包，"
				+ "取决于“拼手气”的结果。原则上来说，每个人打赏的次数越多，抢红包的机会自然也越多！需要注意的是，"
				+"当红包娃娃开始发红包后，每次打赏的#8将完整打赏给被打赏人，不再从中抽取“成长基金”，也不再增加大家的抢红包机会。"
				+"\n正所谓：讲的多，得奖就多，抢的更多！怎么样？这样的活动机制是不是特别有趣？那就赶快去发表你的精彩评论吧！";
		return brif;
	}
}
