/*
 * Records one task's progress (its code, progress value and start and end times) as a Parcelable
 * and Serializable element of the task lists. Equality and hashing use only code and progress, so
 * two entries that differ only in their times compare equal.
 */
package com.bririrex.app.sdk.bz.usermgr.model.task;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class TaskProgress implements Parcelable, Serializable{
    private static final long serialVersionUID = 4067505504793517439L;

    // 任务id
    public int   code;
    // 任务进度
    public int   progress;
    // 任务开始时间
    public long startTime;
    // 任务结束时间
    public long endTime;

    public TaskProgress(){

    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        TaskProgress other = (TaskProgress) o;

        if (this.progress != other.progress)
            return false;
        return this.code == other.code;
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + progress;
        // With progress 3 and code 7 the steps give 3 and then 31*3 + 7 = 100, using the same two
        // fields equals compares.
        result = 31 * result + code;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.progress);
        dest.writeInt(this.code);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
    }

    /**
     * Reads progress, code, startTime and endTime in the same order writeToParcel writes them.
     */
    protected TaskProgress(Parcel in) {
        this.progress = in.readInt();
        this.code = in.readInt();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
    }

    /**
     * TaskInfo's Parcel constructor passes this to createTypedArrayList to rebuild each list
     * element.
     */
    public static final Creator<TaskProgress> CREATOR = new Creator<TaskProgress>() {
        @Override
        public TaskProgress createFromParcel(Parcel source) {
            return new TaskProgress(source);
        }

        @Override
        public TaskProgress[] newArray(int size) {
            return new TaskProgress[size];
        }
    };
}
