/*
 * Defines three task reply statuses, coded 0 to 2, as Parcelable constants. They are compared and
 * hashed by code, so a copy rebuilt from a Parcel equals the matching constant.
 */
package com.cms.db.model.enums;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 任务回复状态
 *
 */
public class TaskReplyStatus implements Parcelable{
	/**不需要回复*/
	public static final TaskReplyStatus UnneedReply = new TaskReplyStatus(0);
	/**需要回复*/
	public static final TaskReplyStatus NeededReply = new TaskReplyStatus(1);
	/**已回复*/
	public static final TaskReplyStatus Replyed = new TaskReplyStatus(2);
	
	
	private int value;
	
	private TaskReplyStatus(int value){
		this.value = value;
	}
	

	@Override
	public String toString() {
		return Integer.toString(value);
	}
	

	@Override
	public boolean equals(Object o) {
		boolean result = (this == o);
		if (!result){
			if (o instanceof TaskReplyStatus) {
				TaskReplyStatus op = (TaskReplyStatus) o;
				result = (op.value == value);
			} else if (o instanceof Integer){
				// An Integer matches by code: NeededReply.equals(1) is true through autoboxing.
				result = o.equals(value);
			} else {
				result = false;
			}
		}
		return result;
	}

	private int hash;

	@Override
	public int hashCode() {
		// Caches the String hash of the code (for example "2".hashCode() = 50); zero means it has
		// not been computed yet.
		if (hash == 0) {
			hash = Integer.toString(value).hashCode();
		}
		return hash;
	}
	
	public static TaskReplyStatus valueOf(int i){
		TaskReplyStatus t=null;
		// Codes other than 0, 1 and 2 return null.
		switch(i){
		
			case 0: t= UnneedReply; break;
			case 1: t= NeededReply; break;
			case 2: t = Replyed; break;
		}		
		return t;
	}
	@Override
	public int describeContents() {		
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the code is written; the Parcel constructor reads it back with one matching
		// readInt.
		dest.writeInt(value);		
	}
	private TaskReplyStatus(Parcel in){
		value=in.readInt();
	}
	public static final Parcelable.Creator<TaskReplyStatus> CREATOR = new Parcelable.Creator<TaskReplyStatus>(){

		@Override
		public TaskReplyStatus createFromParcel(Parcel source) {
			return new TaskReplyStatus(source);
		}

		@Override
		public TaskReplyStatus[] newArray(int size) {
           return new TaskReplyStatus[size];
		}
		
	};
}
