/*
 * Holds the fields of a registration request and of its reply, and writes the request as one empty
 * query element whose attributes are the five request fields. Only account, code, account type,
 * real name and password are serialised. Result, user id, root id, digest, company name, message,
 * JSON message and task type are set and read only through the accessors.
 */
package com.cms.xmpp.packet;

import org.jivesoftware.smack.packet.IQ;

/**
 * The registration query (mos:iq:register): the account (mobile or mail), the code sent to it, the
 * account type, the real name and the password go out as attributes of the query, and the reply
 * carries Result and the same attributes back (RegistPersonProvider). The HTTP registration
 * (JsonParserUtils.parseRegist) fills the same packet from its JSON reply; taskType tells the
 * caller which step a reply answers.
 */
public class RegisterPacket extends IQ {
	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:register";

	public static final String ATTRIBUTE_ACCOUNT = "account";
	public static final String ATTRIBUTE_CODE = "code";
	public static final String ATTRIBUTE_ACCOUNTTYPE = "accounttype";
	public static final String ATTRIBUTE_REALNAME = "realname";
	public static final String ATTRIBUTE_PASSWORD = "password";

	private String result;
	private String account;
	private String code;
	private String accountType;
	private String realName;
	private String password;
	/**
	 * Stored and returned as given; nothing in this class checks its value.
	 */
	private int taskType;
	private int rootId;
	private int userId;
	private String digest;
	private String companyName;
	private String message;
	private String jsonMsg;
	private String registError;

	@Override
	public String getChildElementXML() {
		StringBuilder sb = new StringBuilder();
		// The tag is left open without '>' so the attributes below land inside it, and the final
		// "/>" closes it as an empty element.
		sb.append(String.format("<%s xmlns=\"%s\"", ELEMENT_NAME, NAME_SPACE));
		// Attributes always come in this order: account, code, account type, real name, password.
		// A null field adds nothing, so with only account and code set the element holds just
		// xmlns, account and code.
		appendAttribute(sb, ATTRIBUTE_ACCOUNT, account);
		appendAttribute(sb, ATTRIBUTE_CODE, code);
		appendAttribute(sb, ATTRIBUTE_ACCOUNTTYPE, accountType);
		appendAttribute(sb, ATTRIBUTE_REALNAME, realName);
		appendAttribute(sb, ATTRIBUTE_PASSWORD, password);
		sb.append("/>");
		return sb.toString();
	}

	private static void appendAttribute(StringBuilder sb, String name, String value) {
		if (value != null) {
			// The ampersand is replaced first so that the '&' of entities added afterwards is not
			// escaped again. For example, a<b"c becomes a&lt;b&quot;c. replaceAll takes a regex,
			// but none of these four characters is special there. Apostrophes stay as they are,
			// which holds because values sit in double quotes.
			String escaped = value.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;")
					.replaceAll("\"", "&quot;");
			// An empty string still writes the attribute with an empty value; only null leaves it
			// out.
			sb.append(String.format(" %s=\"%s\"", name, escaped));
		}
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getTaskType() {
		return taskType;
	}

	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}

	public int getRootId() {
		return rootId;
	}

	public void setRootId(int rootId) {
		this.rootId = rootId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getJsonMsg() {
		return jsonMsg;
	}

	public void setJsonMsg(String jsonMsg) {
		this.jsonMsg = jsonMsg;
	}

	public void setRegistError(String registError) {
		this.registError = registError;
	}

}
