/*
 * Holds a user's task state (ids, daily and one-time task progress lists, and the consecutive
 * login count) and carries it between Android components as a Parcelable or through Java
 * serialization. equals and hashCode cover the same fields. writeToParcel and the Parcel
 * constructor must use the same field order, because the reader takes values back by position.
 */
package com.bririrex.app.sdk.bz.usermgr.model.task;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class TaskInfo implements Parcelable, Serializable {
    private static final long serialVersionUID = 5898955249002864532L;

    public int gold;
    public long id;
    public long userId;
    // 普通每日任务
    public List<TaskProgress> normalTasks;
    // 一次性任务列表
    public List<TaskProgress> uniqueTask;
    // 已连续登陆天数
    public int loginDays;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        TaskInfo taskInfo = (TaskInfo) o;

        // Equality compares the fields hashCode mixes: the folded ids, userId, both task lists
        // and loginDays.
        long hashCode1 = id;
        long hashCode2 = taskInfo.id;
        // The long keeps its high 32 bits and only mixes them into the low half, so the fold is
        // reversible and folded ids match exactly when the raw ids do; for example 1L<<32 folds to
        // (1L<<32)|1, which differs from 1, the fold of 1.
        hashCode1 = hashCode1 ^ (hashCode1 >>> 32);
        hashCode2 = hashCode2 ^ (hashCode2 >>> 32);

        return hashCode1 == hashCode2 && userId == taskInfo.userId && loginDays == taskInfo.loginDays
                && (normalTasks != null ? normalTasks.equals(taskInfo.normalTasks) : taskInfo.normalTasks == null)
                && (uniqueTask != null ? uniqueTask.equals(taskInfo.uniqueTask) : taskInfo.uniqueTask == null);

    }

    @Override
    public int hashCode() {
        // hashCode mixes id, userId, both lists and loginDays, the fields equals compares, so
        // equal objects hash alike in hash-based collections.
        long hashCode1 = id;
        long hashCode2 = userId;
        int result = 0;
        // Each step multiplies the running total by 31 before adding the next field; with id 1,
        // userId 2, both lists null and loginDays 0 the steps give 1, 33, 1023, 31713 and 983103.
        result = 31 * result + (int) (hashCode1 ^ (hashCode1 >>> 32));
        result = 31 * result + (int) (hashCode2 ^ (hashCode2 >>> 32));
        result = 31 * result + (normalTasks != null ? normalTasks.hashCode() : 0);
        result = 31 * result + (uniqueTask != null ? uniqueTask.hashCode() : 0);
        result = 31 * result + loginDays;
        return result;
    }

    @Override
    public String toString() {
        return "TaskInfo{" +
                "id=" + id +
                ", userId=" + userId +
                ", task='" + normalTasks + '\'' +
                ", uniqueTask='" + uniqueTask + '\'' +
                ", loginDays=" + loginDays +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(userId);
        // writeTypedList records a null list as a marker, so a null list comes back as null from
        // createTypedArrayList rather than as an empty list.
        dest.writeTypedList(normalTasks);
        dest.writeTypedList(uniqueTask);
        dest.writeInt(loginDays);
    }

    public TaskInfo() {
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them; reordering either side shifts
     * every later field.
     */
    protected TaskInfo(Parcel in) {
        this.id = in.readLong();
        this.userId = in.readLong();
        this.normalTasks = in.createTypedArrayList(TaskProgress.CREATOR);
        this.uniqueTask = in.createTypedArrayList(TaskProgress.CREATOR);
        this.loginDays = in.readInt();
    }

    public static final Creator<TaskInfo> CREATOR = new Creator<TaskInfo>() {
        @Override
        public TaskInfo createFromParcel(Parcel source) {
            return new TaskInfo(source);
        }

        @Override
        public TaskInfo[] newArray(int size) {
            return new TaskInfo[size];
        }
    };
}
