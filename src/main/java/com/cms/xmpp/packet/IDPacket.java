/*
 * Builds the attribute text for a query IQ in the mos:iq:id namespace from five optional String
 * fields and an int flag. Callers fill the fields through the setters. getAttributesXML then walks
 * the fields in a fixed order and skips unset ones. It passes each remaining value to
 * GenerateSimpleXmlAttribute, which escapes String values through convertXMLKeyword before putting
 * them in quotes.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.IDInfo;

public class IDPacket extends BaseIQ<IDInfo> {
    public static final String ELEMENT_NAME = "query";

    public static final String NAME_SPACE = "mos:iq:id";
    public static final String ATTRIBUTE_IDSTATE = "idstate";
    public static final String ATTRIBUTE_IDTYPE="idtype";
    public static final String ATTRIBUTE_IDNUMBER="idnumber";
    public static final String ATTRIBUTE_IDIMAGEID = "idimageid";
    public static final String ATTRIBUTE_IDNAME = "idname";

    public static final String ISDESC = "isdesc";

    /**
     * Written as the isdesc attribute only when nonzero, so both the default 0 and an explicit 0
     * give no attribute, while negative values are still written.
     */
    private int isdesc;

    public IDPacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }

    public int getIsdesc() {
        return isdesc;
    }
    public void setIsdesc(int isdesc) {
        this.isdesc = isdesc;
    }

    @Override
    public String getAttributesXML() {
        StringBuilder sb = new StringBuilder();
        // Attributes come out in this fixed order whatever order the setters were called in; with
        // only isdesc=1 and idtype "2" set, the result is a leading space followed by isdesc="1"
        // idtype="2".
        if (isdesc != 0){
            GenerateSimpleXmlAttribute(sb, ISDESC, isdesc);
        }
        // Null means unset and is skipped; an empty string is not null, so it is still written as
        // an attribute with an empty value.
        if(idstate != null){
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IDSTATE, idstate);
        }
        if(idtype != null){
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IDTYPE, idtype);
        }
        if(idnumber != null){
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IDNUMBER, idnumber);
        }
        if(idimageid != null){
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IDIMAGEID, idimageid);
        }
        if(idname != null){
            GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IDNAME, idname);
        }
        return sb.toString();
    }

    /**
     * Each attribute starts with a space so that successive calls can append to the same builder.
     * Strings go through convertXMLKeyword first; other objects, such as the int isdesc, are
     * formatted with %s, that is, by their toString, and are not escaped.
     */
    public void GenerateSimpleXmlAttribute(StringBuilder builder, String key, Object value){
        if(value instanceof String){
            builder.append(String.format(" %s=\"%s\"", key, convertXMLKeyword(value)));
        }else{
            builder.append(String.format(" %s=\"%s\"", key, value));
        }
    }


    /**
     * Non-String objects are returned unchanged. Example: a&<b becomes a&amp;&lt;b.
     */
    protected Object convertXMLKeyword(Object obj){
        if(obj instanceof String){
            String text = (String)obj;

            // "&" first, so the entities added below are not escaped again
            text = text.replaceAll("&", "&amp;");
            text = text.replaceAll("<", "&lt;");
            text = text.replaceAll(">", "&gt;");
            text = text.replaceAll("\"", "&quot;");
            text = text.replaceAll("'", "&apos;");

            obj = text;
        }

        return obj;
    }

    private String  idstate ; // 1有 2无 3有效且认证通过 4有效未认证通过   5无效

    public String getIdstate() {
        return idstate;
    }

    public void setIdstate(String idstate) {
        this.idstate = idstate;
    }

    private String  idtype ; // 1普通用户 2大V

    public String getIdtype() {
        return idtype;
    }

    public void setIdtype(String idtype) {
        this.idtype = idtype;
    }

    private String  idnumber ;

    public String getIdnumber() {
        return idnumber;
    }

    public void setIdnumber(String idnumber) {
        this.idnumber = idnumber;
    }

    private String  idimageid ;

    public String getIdimageid() {
        return idimageid;
    }

    public void setIdimageid(String idimageid) {
        this.idimageid = idimageid;
    }

    private String  idname ;

    public String getIdname() {
        return idname;
    }

    public void setIdname(String idname) {
        this.idname = idname;
    }
}
