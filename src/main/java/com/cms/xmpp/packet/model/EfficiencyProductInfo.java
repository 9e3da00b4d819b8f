/*
 * Holds one product record as public fields and renders it as a single self-closing product
 * element through toXML, which overrides the BaseModel method. Integer fields are written only
 * when positive and string fields only when non-null. A zero or negative value therefore looks the
 * same in the output as one that was never set. Attributes always appear in the fixed order of the
 * if-chain in toXML.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;

public class EfficiencyProductInfo  extends BaseModel implements Serializable{

	public static final String ATTRIBUTE_productid = "productid";
	public static final String ATTRIBUTE_producttitle = "producttitle";
	public static final String ATTRIBUTE_producttypeid = "producttypeid";
	public static final String ATTRIBUTE_isdraw = "isdraw";
	public static final String ATTRIBUTE_coversurl = "coversurl";
	public static final String ATTRIBUTE_rules = "rules";
	public static final String ATTRIBUTE_details = "details";
	public static final String ATTRIBUTE_score = "score";
	public static final String ATTRIBUTE_stock = "stock";
	public static final String ATTRIBUTE_exchangenum = "exchangenum";
	public static final String ATTRIBUTE_point = "point";
	public static final String ATTRIBUTE_stoptime = "stoptime";

	public static final String ATTRIBUTE_createtime = "createtime";
	public static final String ATTRIBUTE_updatetime = "updatetime";
	public static final String ATTRIBUTE_isdel = "isdel";
	public static final String ATTRIBUTE_isdisable = "isdisable";

	public int itemType;
	public int loadingState;
	public String loadingText;
	public static final String ELEMENT_NAME = "product";

	public int productid;
	public String producttitle;
	public int producttypeid;
	public int isdraw;
	public String coversurl;
	public String rules;
	public String details;
	public int score;
	public int stock;
	public int exchangenum;
	public int point;
	public String stoptime;


	public String createtime;
	public String updatetime;
	public int isdel;
	public int isdisable;

	@Override
	public String toXML() {
		// Builds the element by hand: the opening tag, then each attribute in a fixed order, then
		// the self-closing end. The attribute order follows the if-chain below, not the order of
		// the constant declarations. For example, productid 5, stock 0 and a null producttitle
		// produce only the productid attribute between "<product" and "/>".
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s", ELEMENT_NAME));
		// productid 0 counts as unset and is omitted, so an object with every field at its default
		// serializes to just "<product/>".
		if(productid > 0)
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_productid,productid);
		if(producttitle !=null)
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_producttitle,producttitle);
		if(producttypeid > 0)
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_producttypeid,producttypeid);
		if(isdraw > 0)
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_isdraw,isdraw);
		if(coversurl !=null)
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_coversurl,coversurl);
		if(rules !=null)
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_rules,rules);
		if(details !=null)
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_details,details);
		if(score > 0)
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_score,score);
		if(stock > 0)
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_stock,stock);
		if(exchangenum > 0)
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_exchangenum,exchangenum);
		if(point > 0)
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_point,point);
		if(stoptime !=null)
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_stoptime,stoptime);
		if(createtime !=null)
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_createtime,createtime);
		if(updatetime !=null)
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_updatetime,updatetime);
		// isdel and isdisable are written only when above zero, so both 0 and any negative value
		// are left out of the XML.
		if(isdel > 0)
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_isdel,isdel);
		if(isdisable > 0)
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_isdisable,isdisable);
		buf.append("/>");
		return buf.toString();
	}

}
