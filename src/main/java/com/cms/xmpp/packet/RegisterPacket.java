package com.cms.xmpp.packet;

/**
 * 注册个人帐号 IQ packet: asks for or checks the mobile code and registers the account. The same
 * object carries the reply of the HTTP registration (JsonParserUtils.parseRegist).
 */
public class RegisterPacket extends BaseIQ<BaseModel> {

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:regist";

	private String account;
	private String code;
	private String accountType;
	private String realName;
	private String password;
	private String result;
	private String message;
	private String jsonMsg;
	private String registError;
	private String digest;
	private String companyName;
	private int rootId;
	private int userId;
	private int taskType;

	public RegisterPacket() {
		super(ELEMENT_NAME, NAME_SPACE);
	}

	/**
	 * Writes each request field that is set, under the names RegistPersonProvider reads back.
	 */
	@Override
	public String getAttributesXML() {
		StringBuilder sb = new StringBuilder();
		appendAttribute(sb, "account", account);
		appendAttribute(sb, "code", code);
		appendAttribute(sb, "accounttype", accountType);
		appendAttribute(sb, "realname", realName);
		appendAttribute(sb, "password", password);
		return sb.toString();
	}

	private static void appendAttribute(StringBuilder sb, String name, String value) {
		if (value != null) {
			sb.append(String.format(" %s=\"%s\"", name, value.replace("&", "&amp;")
					.replace("<", "&lt;").replace("\"", "&quot;")));
		}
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

	public String getAccountType() {
		return accountType;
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

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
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

	public String getRegistError() {
		return registError;
	}

	public void setRegistError(String registError) {
		this.registError = registError;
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

	public int getTaskType() {
		return taskType;
	}

	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}
}
