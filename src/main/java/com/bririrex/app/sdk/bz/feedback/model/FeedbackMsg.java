/*
 * Holds one reply message within a feedback theme; its natural order puts larger commitDate values
 * first, and a null argument compares as -1, so the receiver sorts ahead of it.
 */
package com.bririrex.app.sdk.bz.feedback.model;

import com.bririrex.app.sdk.bz.usermgr.model.account.User;

public class FeedbackMsg implements Comparable<FeedbackMsg>{
    public long feedbackId;// 反馈id
    public User user;// 用户信息
    public long commitDate;// 提交时间
    public String msg;// 反馈内容
    public long id;// 反馈详情id
    public User replyToUser; //被回复的用户
    /**
     * Starts true; the service counts messages that still carry this flag as unread replies.
     */
    public boolean isNew = true;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("feedbackId:")
               .append(feedbackId)
               .append(",id=")
               .append(id)
               .append(",")
               .append("msg=")
               .append(msg);
        return builder.toString();
    }

    @Override
    public int compareTo(FeedbackMsg other) {
        if (null == other) {
            return -1;
        } else if(this.commitDate - other.commitDate > 0){
            return -1;
        } else if (this.commitDate - other.commitDate == 0) {
            return 0;
        }
        return 1;
    }
}
