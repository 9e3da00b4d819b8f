/*
 * Holds one exchange record that is sent as a "record" XML element and can be shown as a dialog.
 * Setters fill the fields. toXML writes each set field as an attribute of one self-closing
 * element. showDialog picks a dialog class from exchangetype and isSys and adds it to a
 * FragmentManager. startdate, enddate, ticketid and exchangevalue are used only in serialization,
 * not by the dialog.
 */
package com.cms.xmpp.packet.model;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.cms.base.widget.dialogfragment.DialogTicketExchangeMoney;
import com.cms.base.widget.dialogfragment.DialogTicketExchangePic;
import com.cms.base.widget.dialogfragment.DialogTicketExchangeSys;
import com.cms.base.widget.dialogfragment.DialogTicketExchangeText;
import com.cms.xmpp.packet.BaseModel;

public class TicketExchangeRecord extends BaseModel {
	public static final String ELEMENT_NAME = "record";
	public static final String ATTRIBUTE_TICKETID = "ticketid";
	public static final String ATTRIBUTE_START_DATE = "startdate";
	public static final String ATTRIBUTE_ENDDATE = "enddate";
	public static final String ATTRIBUTE_TOTALVALUE = "totalvalue";
	public static final String ATTRIBUTE_EXCHANGETYPE = "exchangetype";
	public static final String ATTRIBUTE_EXCHANGEVALUE = "exchangevalue";
	public static final String ATTRIBUTE_EXCHANGEOBJECT = "exchangeobject";
	public static final String ATTRIBUTE_EXCHANGEMONEY = "exchangemoney";
	public static final String ATTRIBUTE_ISSYS = "issys";
	
	/**
	 * showDialog compares exchangetype with these values; any other value, including the default
	 * 0, shows no dialog.
	 */
	public static final int EXCHANGETYPE_TEXT = 1;
	public static final int EXCHANGETYPE_PIC = 2;
	public static final int EXCHANGETYPE_MONEY = 3;
	private int ticketid;
	private String startdate;
	private String enddate;
	private String totalvalue;
	private int exchangetype;
	private String exchangevalue;
	private String exchangeobject;
	private String exchangemoney;
	/**
	 * Only the picture branch of showDialog reads this: 0 selects the picture dialog and 1 the
	 * system dialog. toXML leaves it out when it is 0 or less.
	 */
	private int isSys;
	
	/**
	 * The text and picture dialogs get exchangeobject, and the money dialog gets exchangemoney.
	 * Every dialog gets totalvalue and flag unchanged. A picture record whose isSys is neither 0
	 * nor 1 matches no branch, so nothing is shown.
	 */
	public void showDialog(FragmentManager fm,boolean flag){
		DialogFragment df = null;
		if(exchangetype == EXCHANGETYPE_TEXT){
			df = DialogTicketExchangeText.getInstance(totalvalue, exchangeobject,flag);
		}else if(exchangetype ==EXCHANGETYPE_MONEY){
			df = DialogTicketExchangeMoney.getInstance(totalvalue, exchangemoney, flag);
		}else if(exchangetype == EXCHANGETYPE_PIC&&isSys==0){
			df = DialogTicketExchangePic.getInstance(totalvalue, exchangeobject, flag);
		}else if(exchangetype == EXCHANGETYPE_PIC&&isSys==1){
			df = DialogTicketExchangeSys.getInstance(totalvalue, exchangeobject, flag);
		}
		// commitAllowingStateLoss lets the add go through after the host has saved its state,
		// where commit would throw; the dialog may then be lost on restore. Each call adds a new
		// fragment under the same tag.
		if(df!=null){
			fm.beginTransaction().add(df, "ticketExchange").commitAllowingStateLoss();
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
	 * A number is written only when above 0 and a string only when non-null, so a zero id or type
	 * is never sent but an empty string is. Attributes always appear in this fixed order.
	 */
	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s", ELEMENT_NAME));
		if (this.ticketid > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_TICKETID, this.ticketid);
		}
		if (this.startdate != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_START_DATE, this.startdate);
		}
		if (this.enddate != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ENDDATE, this.enddate);
		}
		if (this.totalvalue != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_TOTALVALUE, this.totalvalue);
		}
		if (this.exchangetype > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_EXCHANGETYPE, this.exchangetype);
		}
		if (this.exchangevalue != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_EXCHANGEVALUE, this.exchangevalue);
		}
		if (this.exchangeobject != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_EXCHANGEOBJECT, this.exchangeobject);
		}
		if (this.exchangemoney != null) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_EXCHANGEMONEY, this.exchangemoney);
		}
		if (this.isSys > 0) {
			GenerateSimpleXmlAttribute(buf, ATTRIBUTE_ISSYS, this.isSys);
		}
		buf.append("/>");
		return buf.toString();
	}

	public int getIsSys() {
		return isSys;
	}

	public void setIsSys(int isSys) {
		this.isSys = isSys;
	}
}
