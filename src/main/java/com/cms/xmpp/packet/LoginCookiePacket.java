/*
 * Query IQ in the mos:iq:logincookie namespace that sends a single optional cookie attribute; it
 * extends the raw BaseIQ type, so it has no typed item model.
 */
package com.cms.xmpp.packet;

public class LoginCookiePacket extends BaseIQ {
    public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:logincookie";
    public static final String ATTRIBUTE_COOKIE = "cookie";
    private String cookie;

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public LoginCookiePacket() {
        super(ELEMENT_NAME, NAME_SPACE);
    }

    @Override
    public String getAttributesXML() {
        // A null cookie gives an empty attribute string; any other value, including an empty one,
        // is written verbatim between the quotes.
        StringBuilder sb = new StringBuilder();
        if(cookie!=null){
            sb.append(String.format(" %s=\"%s\"", ATTRIBUTE_COOKIE, cookie));
        }
        return sb.toString();
    }

}
