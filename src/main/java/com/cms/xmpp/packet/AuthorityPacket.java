/*
 * Models the OAuth2 exchange with the server as an IQ. The client fills in app id, package name,
 * redirect URIs, scopes and request flags, and getChildElementXML writes them as attributes on a
 * query element that has no children. message and result hold reply values and are not written out
 * here. Each string attribute passes through Smack's StringUtils.escapeForXML, so quotes,
 * ampersands and angle brackets in values are turned into entities.
 */
package com.cms.xmpp.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 和服务端通讯格式
 */
public class AuthorityPacket extends IQ {
    public static final String ELEMENT_NAME = "query";
    public static final String NAME_SPACE = "mos:iq:oauth2";

    public static final String ATTRIBUTE_APPID = "appid";
    public static final String ATTRIBUTE_APPNAME = "appname";
    public static final String ATTRIBUTE_PACKAGENAME = "packagename";
    public static final String ATTRIBUTE_REDIRECTURIS = "redirecturis";
    public static final String ATTRIBUTE_ALLOWEDSCOPES = "allowedscopes";
    public static final String ATTRIBUTE_ISGETOAUTH2INFO = "isgetoauth2info";
    public static final String ATTRIBUTE_ISGETAPPNAME = "isgetappname";
    public static final String ATTRIBUTE_OAUTH2 = "oauth2";
    public static final String ATTRIBUTE_MESSAGE = "message";
    public static final String ATTRIBUTE_RESULT = "result";

    // 属性
    private String appName;
    /**
     * Written only when exactly 1; any other value leaves the isgetappname attribute off.
     */
    private int isGetAppName;
    private int isGetOauth2Info; //获取odm是否有效 1为获取 其他不获取
    private String appId;
    private String packageName; //包名
    private String redirectUris; //重定向 uri
    private String allowedScopes; //scope
    /**
     * Sent back as an attribute when non-null, escaped like the other strings.
     */
    private String oauth2; //服务端返回的随机码
    private String message; //返回的宇符串 (成功为success 失败为失败信息)
    private int result; //value=0 成功，否则失败

    /**
     * Takes no element name or namespace, because getChildElementXML uses the class constants
     * directly.
     */
    public AuthorityPacket() {

    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getIsGetAppName() {
        return isGetAppName;
    }

    public void setIsGetAppName(int isGetAppName) {
        this.isGetAppName = isGetAppName;
    }

    public int getIsGetOauth2Info() {
        return isGetOauth2Info;
    }

    public void setIsGetOauth2Info(int isGetOauth2Info) {
        this.isGetOauth2Info = isGetOauth2Info;
    }

    public String getAllowedScopes() {
        return allowedScopes;
    }

    public void setAllowedScopes(String allowedScopes) {
        this.allowedScopes = allowedScopes;
    }

    public String getRedirectUris() {
        return redirectUris;
    }

    public void setRedirectUris(String redirectUris) {
        this.redirectUris = redirectUris;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getOauth2() {
        return oauth2;
    }

    public void setOauth2(String oauth2) {
        this.oauth2 = oauth2;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * Attributes appear in a fixed order: appid, packagename, redirecturis, allowedscopes, the two
     * flags, oauth2, then appname. For example, appId "a&b" with isGetAppName 1 gives a query with
     * appid="a&amp;b" and isgetappname="1" and no content.
     */
    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        buf.append(String.format("<%s xmlns=\"%s\"", ELEMENT_NAME, NAME_SPACE));
        if (appId != null)
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_APPID, StringUtils.escapeForXML(appId)));

        if (packageName != null)
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_PACKAGENAME, StringUtils.escapeForXML(packageName)));

        if (redirectUris != null)
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_REDIRECTURIS, StringUtils.escapeForXML(redirectUris)));

        if (allowedScopes != null)
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_ALLOWEDSCOPES, StringUtils.escapeForXML(allowedScopes)));

        // Compares to exactly 1 rather than to positive, so 2 or -1 is omitted just like 0.
        if (isGetOauth2Info == 1)
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_ISGETOAUTH2INFO, isGetOauth2Info));

        if (isGetAppName == 1)
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_ISGETAPPNAME, isGetAppName));

        if (oauth2 != null)
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_OAUTH2, StringUtils.escapeForXML(oauth2)));

        if (appName != null)
            buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_APPNAME, StringUtils.escapeForXML(appName)));

        // Always closes with a separate end tag; the query never holds child content.
        buf.append(">");
        buf.append(String.format("</%s>", ELEMENT_NAME));
        return buf.toString();
    }
}
