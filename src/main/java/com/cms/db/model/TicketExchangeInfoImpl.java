/*
 * Describes the ticketexchangerecord table of exchanges made for a ticket, carries one record in
 * memory and shows it to the user. getCreateTableSql builds the schema. getUpgradeTableSql returns
 * that same CREATE statement for databases older than version 8, so the table is created on
 * upgrade. showDialog reads exchangetype and isSys to pick one of four dialog fragments and shows
 * it through the FragmentManager it is given. The enum exchangeType is held beside the int
 * exchangetype and is set separately.
 */
package com.cms.db.model;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.cms.base.widget.dialogfragment.DialogTicketExchangeMoney;
import com.cms.base.widget.dialogfragment.DialogTicketExchangePic;
import com.cms.base.widget.dialogfragment.DialogTicketExchangeSys;
import com.cms.base.widget.dialogfragment.DialogTicketExchangeText;

/**
 * 用于调用本地数据库，获取兑换信息<br>
 *
 */
public class TicketExchangeInfoImpl {

	public static final String TABLE_NAME = "ticketexchangerecord";
	public static final String COLUMN_TICKETID = "ticketid";
	public static final String COLUMN_START_DATE = "startdate";
	public static final String COLUMN_ENDDATE = "enddate";
	public static final String COLUMN_TOTALVALUE = "totalvalue";
	public static final String COLUMN_EXCHANGETYPE = "exchangetype";
	public static final String COLUMN_EXCHANGEVALUE = "exchangevalue";
	public static final String COLUMN_EXCHANGEOBJECT = "exchangeobject";
	public static final String COLUMN_EXCHANGEMONEY = "exchangemoney";
	public static final String COLUMN_ISSYS = "issys";

	public static String getCreateTableSql() {
		StringBuilder sb = new StringBuilder();
		// No primary key is declared, so several rows may share one ticketid.
		sb.append("CREATE TABLE ").append(TABLE_NAME).append("(");
		sb.append(" ").append(COLUMN_TICKETID).append(" INTEGER");
		sb.append(",").append(COLUMN_START_DATE).append(" VARCHAR(20)");
		sb.append(",").append(COLUMN_ENDDATE).append(" VARCHAR(20)");
		sb.append(",").append(COLUMN_TOTALVALUE).append(" VARCHAR(20)");
		sb.append(",").append(COLUMN_EXCHANGETYPE).append(" INTEGER");
		sb.append(",").append(COLUMN_EXCHANGEVALUE).append(" VARCHAR(20)");
		// exchangeobject is TEXT with no length limit, since it holds either a text description or
		// an image path.
		sb.append(",").append(COLUMN_EXCHANGEOBJECT).append(" TEXT");
		sb.append(",").append(COLUMN_EXCHANGEMONEY).append(" VARCHAR(20)");
		sb.append(",").append(COLUMN_ISSYS).append(" VARCHAR(20)");
		sb.append(")");
		return sb.toString();
	}

	public static String getUpgradeTableSql(int oldVersion, int newVersion) {
		String sql = null;
		// The whole table is created at once, with no ALTER steps. For example, version 7 gives
		// the full CREATE statement, and 8 or later gives null.
		if (oldVersion < 8) {
			sql = getCreateTableSql();
		}
		return sql;
	}

	private int ticketid; // 任务ID
	private String startdate; // 开始时间
	private String enddate; // 结束时间
	private String totalvalue; // 兑换的印币
	private int exchangetype; // 兑换类型1：文字;2:图片; 3:红包
	private String exchangevalue; // 兑换值（数量）
	private String exchangeobject; // 兑换物（文字描述或者是图片路径）
	private String exchangemoney;
	/**
	 * isSys only affects showDialog when exchangetype is 2. A value of 0 picks the picture dialog
	 * and 1 picks the system dialog.
	 */
	private int isSys;
	/**
	 * Nothing here derives exchangeType from exchangetype, and showDialog reads only the int.
	 */
	private EnumExchangeType exchangeType;

	/**
	 * Chooses a dialog by exchangetype: 1 gives text and 3 gives money. Type 2 gives the picture
	 * dialog when isSys is 0 and the system dialog when isSys is 1. Every dialog gets totalvalue
	 * and isShowDetail. The money dialog also gets exchangemoney, and the other three get
	 * exchangeobject.
	 */
	public void showDialog(FragmentManager manager, boolean isShowDetail) {
		DialogFragment fm = null;
		if (exchangetype == 1) {
			fm = DialogTicketExchangeText.getInstance(totalvalue, exchangeobject, isShowDetail);
		} else if (exchangetype == 3) {
			fm = DialogTicketExchangeMoney.getInstance(totalvalue, exchangemoney, isShowDetail);
		} else if (exchangetype == 2 && isSys == 0) {
			fm = DialogTicketExchangePic.getInstance(totalvalue, exchangeobject, isShowDetail);
		} else if (exchangetype == 2 && isSys == 1) {
			fm = DialogTicketExchangeSys.getInstance(totalvalue, exchangeobject, isShowDetail);
		}
		// Any other combination, such as type 0, or type 2 with isSys 2, leaves fm null, and
		// nothing is shown.
		if (fm != null) {
			// Each dialog is added under the tag ticketExchange, so it can be found in the manager
			// by that tag.
			fm.show(manager, "ticketExchange");
		}
	}

	public int getTicketid() {
		return ticketid;
	}

	public void setTicketid(int ticketid) {
		this.ticketid = ticketid;
	}

	public String getStartdate() {
		return startdate;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	public String getEnddate() {
		return enddate;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}

	public String getTotalvalue() {
		return totalvalue;
	}

	public void setTotalvalue(String totalvalue) {
		this.totalvalue = totalvalue;
	}

	public int getExchangetype() {
		return exchangetype;
	}

	public void setExchangetype(int exchangetype) {
		this.exchangetype = exchangetype;
	}

	public String getExchangevalue() {
		return exchangevalue;
	}

	public void setExchangevalue(String exchangevalue) {
		this.exchangevalue = exchangevalue;
	}

	public String getExchangeobject() {
		return exchangeobject;
	}

	public void setExchangeobject(String exchangeobject) {
		this.exchangeobject = exchangeobject;
	}

	public String getExchangemoney() {
		return exchangemoney;
	}

	public void setExchangemoney(String exchangemoney) {
		this.exchangemoney = exchangemoney;
	}

	/**
	 * 当前兑换类型<br>
	 * 
	 */
	public EnumExchangeType getExchangeType() {
		return exchangeType;
	}

	public void setExchangeType(EnumExchangeType exchangeType) {
		this.exchangeType = exchangeType;
	}

	public int getIsSys() {
		return isSys;
	}

	public void setIsSys(int issys) {
		this.isSys = issys;
	}

	public enum EnumExchangeType {
		/**
		 * 文字<br>
		 */
		Text,
		/**
		 * 图片<br>
		 */
		Image,
		/**
		 * 金钱<br>
		 */
		Money
	}
}
