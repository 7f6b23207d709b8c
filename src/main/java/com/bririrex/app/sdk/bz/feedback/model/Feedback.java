/*
 * Holds one feedback theme as exchanged with the server and the local store, together with its
 * cached reply messages. Messages enter msgList only through addMsg2MsgList, which drops any whose
 * id is already present, so a list passed to add2MsgList merges without duplicates, even within
 * the list itself. update copies server-side changes onto a cached instance, and compareTo gives
 * the newest-first order used when lists of themes are sorted.
 */
package com.bririrex.app.sdk.bz.feedback.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.model.device.TerminalClient;
import com.bririrex.app.sdk.bz.usermgr.model.device.TerminalDevice;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Natural order is newest first: a later feedbackDate sorts earlier, and a null date sorts before
 * any non-null date; two null dates compare equal.
 */
public class Feedback implements Comparable<Feedback>{
    /**
     * Excluded from JSON, so it is filled in locally after a theme is read; toString still prints
     * it.
     */
    @JsonIgnore
    public User user;
    public TerminalDevice terminalDev;// 设备
    public TerminalClient terminalClient;// 终端
    public String feedbackDes;// 反馈描述内容
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+08:00")
    public Date feedbackDate;// 反馈时间
    public FEEDBACK_STATUS status = FEEDBACK_STATUS.open;// 反馈状态
    public long id;// 反馈id 问题反馈的主键id
    public String faqLink = "";// 常见问题的链接地址
    public int type = 0;// 问题反馈类型
    public long msgCount;// 反馈消息数量
    public String logName;// 上传的日志文件的名称
    /**
     * Kept out of JSON; filled only by the add methods, or replaced wholesale by update with the
     * other object's list.
     */
    @JsonIgnore
    public List<FeedbackMsg> msgList = new ArrayList<FeedbackMsg>();

    public void add2MsgList(List<FeedbackMsg> list) {
        for (FeedbackMsg msg : list) {
            this.addMsg2MsgList(msg);
        }
    }

    /**
     * Linear scan by id: with ids 5 and 7 present, a message with id 7 is dropped and one with id
     * 9 is appended at the end, so the list keeps insertion order until a caller sorts it.
     */
    public void addMsg2MsgList(FeedbackMsg msg) {
        boolean isContains = false;
        for (FeedbackMsg mi : msgList) {
            if (msg.id == mi.id) {
                isContains = true;
                break;
            }
        }
        if (!isContains) {
            msgList.add(msg);
        }
    }

    @Override
    public String toString() {
        return "Feedback [user=" + user + ", terminalDev=" + terminalDev + ", terminalClient=" + terminalClient
                + ", feedbackDes=" + feedbackDes + ", feedbackDate=" + feedbackDate + ", status=" + status + ", id="
                + id + ", faqLink=" + faqLink + ", type=" + type + ", msgCount=" + msgCount + ", msgList=" + msgList
                + "]";
    }

    /**
     * 方法描述：更新
     */
    public void update(Feedback other) {
        if (other == null) {
            return;
        }
        // Copies every field except id, feedbackDate, type and logName, so the receiver keeps its
        // identity and date; msgList is assigned by reference, so both objects then share one
        // list.
        this.user = other.user;
        this.terminalDev = other.terminalDev;
        this.terminalClient = other.terminalClient;
        this.feedbackDes = other.feedbackDes;
        this.status = other.status;
        this.faqLink = other.faqLink;
        this.msgCount = other.msgCount;
        this.msgList = other.msgList;
    }

    public enum FEEDBACK_STATUS {
        // 问答状态
        open, // 处理中
        refuse, // 拒绝
        planded, // 已回复
        close
        // 关闭
    }

    @Override
    public int compareTo(Feedback other) {
        if (other == null) {
            return -1;
        } else if (this.feedbackDate == null) {
            return other.feedbackDate == null ? 0 : -1;
        } else if (other.feedbackDate == null) {
            return 1;
        } else if (this.feedbackDate.getTime() - other.feedbackDate.getTime() > 0) {
            return -1;
        } else if(this.feedbackDate.getTime() - other.feedbackDate.getTime() == 0){
            return 0;
        } else {
            return 1;
        }
    }
}
