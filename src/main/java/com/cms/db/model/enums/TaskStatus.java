/*
 * Defines a closed set of task status codes as shared constants, each pairing an integer code with
 * display text, in the style of an enum that can also travel through an Android Parcel. valueOf
 * maps stored integer codes back to those constants, and the static group methods return arrays of
 * statuses that callers can use as stage filters. Identity is by code alone: equals and hashCode
 * ignore the description, so a status rebuilt from a Parcel, or a boxed Integer, compares equal to
 * the matching constant.
 */
package com.cms.db.model.enums;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskStatus implements Parcelable {

    public final static TaskStatus Report = new TaskStatus(-1,"小结汇报");
    public final static TaskStatus New = new TaskStatus(0,"新任务");
    public final static TaskStatus Restart = new TaskStatus(1,"已重启");
    public final static TaskStatus Refuse = new TaskStatus(2,"不接受");
    public final static TaskStatus Modify = new TaskStatus(3,"再次下达");
    public final static TaskStatus Accept = new TaskStatus(4,"已接受");

    public final static TaskStatus RequestDelay = new TaskStatus(5,"申请延期");
    public final static TaskStatus AllowDelay = new TaskStatus(6,"已延期");
    public final static TaskStatus NotAllowDelay = new TaskStatus(7,"未延期");

    public final static TaskStatus RequestCancel = new TaskStatus(8,"申请撤销");
    public final static TaskStatus NotAllowCancel = new TaskStatus(9,"继续执行");

    public final static TaskStatus ConsiderCompleted = new TaskStatus(10,"已完成");
    public final static TaskStatus ConsiderNotCompleted = new TaskStatus(11,"没完成");

    public final static TaskStatus Completed = new TaskStatus(12,"认定已完成");
    public final static TaskStatus NotCompleted = new TaskStatus(13,"认定未完成");

    public final static TaskStatus Timeout = new TaskStatus(14,"已超时");
    public final static TaskStatus Cancel = new TaskStatus(15,"已撤销");

    public final static TaskStatus Unkown = new TaskStatus(16,"未知");

    public final static TaskStatus undertakerTimeOut = new TaskStatus(17,"自认已完成超时");
    public final static TaskStatus unAcceptTimeOut = new TaskStatus(18,"超时未接受");

    /**
     * Rebuilds statuses through the Parcel constructor, so unparcelled objects are new instances
     * rather than the shared constants; compare them with equals, not ==.
     */
    public final static Creator<TaskStatus> CREATOR = new Creator<TaskStatus>() {

        @Override
        public TaskStatus createFromParcel(Parcel source) {
            return new TaskStatus(source);
        }

        @Override
        public TaskStatus[] newArray(int size) {
            return new TaskStatus[size];
        }
    };

    /**
     * Statuses still waiting for the assignee to accept: New, Restart and Modify. Each call builds
     * a new array, so a caller may change it without affecting other callers.
     */
    public static TaskStatus[] getWaitAcceptStatus(){
        return new TaskStatus[] {
                New,
                Restart,
                Modify,
        };
    }

    public static TaskStatus[] getCancelAcceptStatus(){
        return new TaskStatus[] {
                Cancel,
        };
    }

    /**
     * Union of the waiting-to-accept group and getRunningStatus, nine codes in all (0, 1 and 3 to
     * 9); Refuse (2) is left out.
     */
    public static TaskStatus[] getAllRunningStatus(){
        return new TaskStatus[] {
                New,
                Restart,
                Modify,
                Accept,
                RequestDelay,
                AllowDelay,
                NotAllowDelay,
                RequestCancel,
                NotAllowCancel
        };
    }

    public static TaskStatus[] getRunningStatus(){
        return new TaskStatus[] {
                Accept,
                RequestDelay,
                AllowDelay,
                NotAllowDelay,
                RequestCancel,
                NotAllowCancel
        };
    }

    public static TaskStatus[] getUnfinishedStatus(){
        return new TaskStatus[] {
                Refuse,
                ConsiderNotCompleted,
                NotCompleted,
                Timeout,
                unAcceptTimeOut
        };
    }

    /**
     * Cancel appears here as well as in getCancelAcceptStatus, so those two groups overlap.
     * Report, Unkown and undertakerTimeOut are in none of the groups.
     */
    public static TaskStatus[] getFinishedStatus(){
        return new TaskStatus[] {
                ConsiderCompleted,
                Completed,
                Cancel,
        };
    }

    /**
     * The integer code used for parcelling, equality and hashing; description is display text
     * only.
     */
    private final int value;
    private final String description;

    private TaskStatus(int value,String desc) {
        this.value = value;
        this.description = desc;
    }

    public int toInteger(){
        return value;
    }
    /**
     * Yields the code as decimal text, e.g. "4" for Accept, not the description; hashCode relies
     * on this.
     */
    public String toString(){
        return Integer.toString(value);
    }
    public String toDescription(){
        return description;
    }
    /**
     * Lazily cached hash; zero means it has not been computed yet.
     */
    private int hash;
    public boolean equals(Object other){
        if(this == other) return true;

        // A boxed Integer matches a status holding the same code, so Accept.equals(4) is true; the
        // description is never compared.
        if(other instanceof Integer)
            return value == (Integer)other;
        else if (other instanceof TaskStatus)
            return value == ((TaskStatus)other).value;
        return false;
    }
    public int hashCode(){
        // Hashes the decimal text of the code: Accept gives "4".hashCode() = 52, and Report gives
        // "-1".hashCode() = 45*31+49 = 1444.
        if(hash == 0)
            hash = toString().hashCode();
        return hash;
    }

    public static TaskStatus valueOf(int value){
        // Any code without a case, including 16, resolves to Unkown rather than null.
        TaskStatus s = Unkown;
        // For known codes the shared constant itself is returned, e.g. valueOf(12) yields an
        // object identical (==) to Completed.
        switch (value){
            case -1:
                s = Report;
                break;
            case 0:
                s = New;
                break;
            case 1:
                s = Restart;
                break;
            case 2:
                s = Refuse;
                break;
            case 3:
                s = Modify;
                break;
            case 4:
                s = Accept;
                break;

            case 5:
                s = RequestDelay;
                break;
            case 6:
                s = AllowDelay;
                break;
            case 7:
                s = NotAllowDelay;
                break;
            case 8:
                s = RequestCancel;
                break;
            case 9:
                s = NotAllowCancel;
                break;

            case 10:
                s = ConsiderCompleted;
                break;
            case 11:
                s = ConsiderNotCompleted;
                break;

            case 12:
                s = Completed;
                break;
            case 13:
                s = NotCompleted;
                break;
            case 14:
                s = Timeout;
                break;
            case 15:
                s = Cancel;
                break;
            case 17:
                s = undertakerTimeOut;
                break;
            case 18:
                s = unAcceptTimeOut;
                break;
        }
        return s;
    }
    /**
     * Reads the code and then the description, the same order writeToParcel writes them; changing
     * the order on only one side would misread the parcel.
     */
    private TaskStatus(Parcel in){
        value = in.readInt();
        description = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
        dest.writeString(description);
    }
}
