/*
 * Defines a fixed set of seven request statuses, coded 0 to 6, each a shared constant with an
 * integer code and a display text, plus lookups and Android Parcel support. Callers either use the
 * constants directly or map a stored code back with valueOf. Equality and hashing go by the code
 * alone. An instance rebuilt from a Parcel is a new object, so == against the constant is false,
 * but it still equals the matching constant.
 */
package com.cms.db.model.enums;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 报送Responsive状态
 * 
 * 
 */
public class ResponsiveStatus implements Parcelable {

	private static final long serialVersionUID = 1L;
	
	/**新诉求*/
	public static final ResponsiveStatus New = new ResponsiveStatus(0, "新诉求");
	/**已通过*/
	public static final ResponsiveStatus Audit = new ResponsiveStatus(1, "已通过");
	/**不通过*/
	public static final ResponsiveStatus Inextricability = new ResponsiveStatus(2, "不通过");
	/**已执行*/
	public static final ResponsiveStatus Executed = new ResponsiveStatus(3, "已执行");
	/**已解决*/
	public static final ResponsiveStatus Solve = new ResponsiveStatus(4, "已解决");
	/**未解决*/
	public static final ResponsiveStatus NoSolve = new ResponsiveStatus(5, "未解决");
	/**无法执行*/
	public static final ResponsiveStatus NotExecuted = new ResponsiveStatus(6, "无法执行");
	

	/**
	 * Returns a new array of all seven statuses in code order, so a caller may change it without
	 * touching the constants.
	 */
	public static ResponsiveStatus[] getWaitAcceptStatus() {
		ResponsiveStatus[] rs = new ResponsiveStatus[]{ResponsiveStatus.New, ResponsiveStatus.Audit, ResponsiveStatus.Inextricability,ResponsiveStatus.Executed, 
				ResponsiveStatus.Solve, ResponsiveStatus.NoSolve, ResponsiveStatus.NotExecuted};
		return rs;
	}
	
	/**可编辑状态*/
	public static ResponsiveStatus[] getEditStatus() {
		// A fresh array on each call, holding codes 1 and 2.
		ResponsiveStatus[] rs = new ResponsiveStatus[]{ResponsiveStatus.Audit, ResponsiveStatus.Inextricability};		
		return rs;
	}


	
	
	
	
	private final int value;
	private final String description;

	private ResponsiveStatus(int value, String desc) {
		this.value = value;
		this.description = desc;
	}

	public int toInteger() {
		return value;
	}

	@Override
	public String toString() {
		return Integer.toString(value);
	}

	public String toDescription() {
		return description;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = (this == o);
		if (!result) {
			// An Integer argument matches by code, so Executed.equals(Integer.valueOf(3)) is true.
			if (o instanceof Integer) {
				result = ((Integer) o).equals(value);
			} else if (o instanceof ResponsiveStatus) {
				ResponsiveStatus op = (ResponsiveStatus) o;
				result = (op.value == value);
			} else {
				result = false;
			}
		}
		return result;
	}

	private int hash;

	@Override
	public int hashCode() {
		// Zero marks an unset cache. The cached value is the String hash of the decimal code (code
		// 3 gives "3".hashCode() = 51), which is never zero for these codes, so it is computed
		// once.
		if (hash == 0) {
			hash = Integer.toString(value).hashCode();
		}
		return hash;
	}

	public static ResponsiveStatus valueOf(int i) {
		// Codes outside 0 to 6 match no case and return null.
		ResponsiveStatus t = null;
		switch (i) {
		case 0:
			t = New;
			break;
		case 1:
			t = Audit;
			break;
		case 2:
			t = Inextricability;
			break;
		case 3:
			t = Executed;
			break;
		case 4:
			t = Solve;
			break;
		case 5:
			t = NoSolve;
			break;	
		case 6:
			t = NotExecuted;
			break;				
		}
		return t;
	}

	/**
	 * Reads the fields in the order writeToParcel writes them: the int code, then the description.
	 */
	private ResponsiveStatus(Parcel in) {
		value = in.readInt();
		description = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the Parcel constructor, or code and text are read back wrongly.
		dest.writeInt(value);
		dest.writeString(description);
	}

	public static final Parcelable.Creator<ResponsiveStatus> CREATOR = new Parcelable.Creator<ResponsiveStatus>() {

		@Override
		public ResponsiveStatus createFromParcel(Parcel source) {
			return new ResponsiveStatus(source);
		}

		@Override
		public ResponsiveStatus[] newArray(int size) {
			return new ResponsiveStatus[size];
		}

	};
}
