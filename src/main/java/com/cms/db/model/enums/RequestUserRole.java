/*
 * Lists the roles a user can hold on a request or related record, each an int id kept in data plus
 * a label. Three lookups resolve an id differently. getState and getStateName search StateList,
 * which holds only ids 1 to 6 and 89. valueOf switches over ids 1 to 8 and 89. Ids 9, 10 and -99
 * are found by none of them.
 */
package com.cms.db.model.enums;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class RequestUserRole implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 请示人 */
	public final static RequestUserRole REQUESTUSER = new RequestUserRole(1,
			"请示人");

	/** 被请示人 */
	public final static RequestUserRole BEIREQUESTUSER = new RequestUserRole(2,
			"被请示人");

	/** 共同被请示人 */
	public final static RequestUserRole JOINEQUESTUSER = new RequestUserRole(3,
			"共同被请示人");

	/** 抄报人 */
	public final static RequestUserRole REPORTEQUESTUSER = new RequestUserRole(
			4, "抄报人");

	/** 抄送人 */
	public final static RequestUserRole INFOCOPYEQUESTUSER = new RequestUserRole(
			5, "抄送人");

	/** 信息通报人 */
	public final static RequestUserRole INFONOTICEEQUESTUSER = new RequestUserRole(
			6, "信息通报人");

	/** 参与者 */
	public final static RequestUserRole PARTICIPANT_USER = new RequestUserRole(
			7, "参与者");

	/** 主持人 */
	public final static RequestUserRole HOST_USER = new RequestUserRole(8,
			"主持人");

	/** 发起人 */
	public final static RequestUserRole PROMOTER_USER = new RequestUserRole(9,
			"发起人");

	/** 转交人 */
	public final static RequestUserRole ZHUANJIAO_USER = new RequestUserRole(10,
			"转交人");

	/** 负责人 */
	public final static RequestUserRole Leader_USER = new RequestUserRole(89,
			"负责人");
	
	/** 参与人 */
	public final static RequestUserRole ASSISTOR_REQUEST_USER = new RequestUserRole(-99,
			"参与人");

	private final int value;

	private final String name;

	/**
	 * The constructor is public and the class is Serializable, so two equal roles need not be the
	 * same object. Compare roles by getValue rather than with ==.
	 */
	public RequestUserRole(int value, String name) {
		this.value = value;
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public String getName() {
		return name;
	}

	/**
	 * Arrays.asList gives a fixed-size list backed by an array, so calling add or remove on it
	 * throws UnsupportedOperationException.
	 */
	public final static List<RequestUserRole> StateList = Arrays.asList(
			REQUESTUSER, BEIREQUESTUSER, JOINEQUESTUSER, REPORTEQUESTUSER,
			INFOCOPYEQUESTUSER, INFONOTICEEQUESTUSER, Leader_USER);

	/**
	 * Returns the label of the first StateList entry with that value. For example, 89 gives 负责人,
	 * but 7 gives null because PARTICIPANT_USER is not in the list.
	 */
	public static String getStateName(int value) {
		for (RequestUserRole state : StateList) {
			if (state.getValue() == value) {
				return state.getName();
			}
		}
		return null;
	}

	public static RequestUserRole getState(int value) {
		for (RequestUserRole state : StateList) {
			if (state.getValue() == value) {
				return state;
			}
		}
		return null;
	}

	public static RequestUserRole valueOf(int value) {
		// Covers ids 7 and 8, which StateList lacks, so valueOf(7) yields PARTICIPANT_USER while
		// getState(7) yields null.
		switch (value) {
		case 1: {
			return REQUESTUSER;
		}
		case 2: {
			return BEIREQUESTUSER;
		}
		case 3: {
			return JOINEQUESTUSER;
		}
		case 4: {
			return REPORTEQUESTUSER;
		}
		case 5: {
			return INFOCOPYEQUESTUSER;
		}
		case 6: {
			return INFONOTICEEQUESTUSER;
		}
		case 7: {
			return PARTICIPANT_USER;
		}
		case 8: {
			return HOST_USER;
		}
		case 89: {
			return Leader_USER;
		}
		}
		return null;
	}

	@Override
	public String toString() {
		// Prints the id rather than the label, so string concatenation or String.valueOf gives,
		// for example, "4" for REPORTEQUESTUSER.
		return Integer.toString(value);
	}

	/**
	 * Builds a new array on each call, so a caller can change it without affecting other callers.
	 * It holds the roles with ids 3 to 6.
	 */
	public static RequestUserRole[] getAssistorUserRoles() {
		RequestUserRole[] rur = { JOINEQUESTUSER, REPORTEQUESTUSER,
				INFOCOPYEQUESTUSER, INFONOTICEEQUESTUSER };
		return rur;
	}

}
