/*
 * Wraps a page of EfficiencyProductInfo entries in a products element. The paging counts and the
 * isdraw flag are written as attributes when positive, and each product's own toXML output is
 * nested in list order.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class EfficiencyProductsInfo extends BaseModel {
	public static final String ATTRIBUTE_PAGE = "page";
	public static final String ATTRIBUTE_SIZE = "size";
	public static final String ATTRIBUTE_ITEMCOUNT = "itemcount";
	public static final String ATTRIBUTE_isdraw = "isdraw";


	public static final String ELEMENT_NAME = "products";

	public int page;
	public int size;
	public int itemcount;
	public int isdraw;

	public List<EfficiencyProductInfo> products;

	public EfficiencyProductsInfo(){
		products = new ArrayList<EfficiencyProductInfo>();
	}

	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s", ELEMENT_NAME));
		if(page > 0)
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_PAGE,page);
		if(size > 0)
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_SIZE,size);
		if(itemcount > 0)
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_ITEMCOUNT,itemcount);
		if(isdraw > 0)
			GenerateSimpleXmlAttribute(buf,ATTRIBUTE_isdraw,isdraw);
		// products must be non-null, which the constructor guarantees. With no products the
		// element closes itself; otherwise each child is appended in order, followed by the
		// closing products tag.
		if(products.size() > 0){
			buf.append(">");
			for (EfficiencyProductInfo entry : products){
				buf.append(entry.toXML());
			}
			buf.append(String.format("</%s>", ELEMENT_NAME));
		}
		else {
			buf.append("/>");
		}
		return buf.toString();
	}

}
