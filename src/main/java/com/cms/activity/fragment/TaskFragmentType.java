/*
 * Defines named, string-valued constants that select a task list view, and makes them Parcelable
 * so they can be carried in a Bundle or Intent. equals and hashCode both compare the value
 * case-insensitively. An instance read back from a Parcel is a new object, so == fails against the
 * matching constant, but equals still matches it.
 */
package com.cms.activity.fragment;

import android.os.Parcel;
import android.os.Parcelable;

public final class TaskFragmentType implements Parcelable {


	public static final TaskFragmentType Fragment_Executor = new TaskFragmentType("FRAGMENT_EXECUTOR");
	public static final TaskFragmentType Executor_Running = new TaskFragmentType("EXECUTOR_RUNNING");
	public static final TaskFragmentType Executor_Unfinished = new TaskFragmentType("EXECUTOR_UNFINISHED");
	public static final TaskFragmentType Executor_Finished = new TaskFragmentType("EXECUTOR_FINISHED");


	public static final TaskFragmentType Fragment_Related = new TaskFragmentType("RELATED");
	public static final TaskFragmentType Related_NeedReplay = new TaskFragmentType("RELATED_NEED_REPLAY");
	public static final TaskFragmentType Related_Replayed = new TaskFragmentType("RELATED_REPLAYED");
	public static final TaskFragmentType Related_UnneededReplay = new TaskFragmentType("RELATED_UNNEEDED_REPLAY");

	public static final TaskFragmentType Fragment_Author = new TaskFragmentType("AUTHOR");
	public static final TaskFragmentType Author_Running = new TaskFragmentType("AUTHOR_RUNNING");
	public static final TaskFragmentType Author_Unfinished = new TaskFragmentType("AUTHOR_UNFINISHED");
	public static final TaskFragmentType Author_Finished = new TaskFragmentType("AUTHOR_FINISHED");
	public static final TaskFragmentType Notification_All = new TaskFragmentType("NOTIFICATION_ALL");

	public final static Creator<TaskFragmentType> CREATOR = new Creator<TaskFragmentType>() {

		@Override
		public TaskFragmentType createFromParcel(final Parcel in) {
			// Rebuilds an instance from the one string writeToParcel wrote; the result is a fresh
			// object, not the matching constant.
			return new TaskFragmentType(in);
		}

		@Override
		public TaskFragmentType[] newArray(final int size) {

			return new TaskFragmentType[size];
		}
	};

	public static final TaskFragmentType my = new TaskFragmentType("my_task");
	public static final TaskFragmentType high_level =new TaskFragmentType("high_level");
	public static final TaskFragmentType low_level =new TaskFragmentType("low_level");
	public static final TaskFragmentType same_level =new TaskFragmentType("same_level");

	private final String value;

	private TaskFragmentType(final String value) {
		this.value = value;
	}

	private TaskFragmentType(final Parcel in) {
		value = in.readString();
	}

	@Override
	public String toString() {
		return value.toString();
	}

	@Override
	public boolean equals(final Object o) {
		if (o == null || !(o instanceof TaskFragmentType))
			return false;
		return ((TaskFragmentType) o).value.equalsIgnoreCase(value);
	}

	@Override
	public int hashCode() {
		// Matches equalsIgnoreCase by folding each char through upper case and then lower case
		// before the usual 31 * h step, so "my_task" and "MY_TASK" get the same hash, as equals
		// requires.
		int h = 0;
		for (int i = 0; i < value.length(); i++)
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(value.charAt(i)));
		return h;
	}

	@Override
	public int describeContents() {
		// Nothing but a string is written, so no special contents are reported.
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(value);
	}

}
