/*
 * Holds one feedback exchange between operators and a user, tied to a feedback theme. It orders
 * itself newest first, so Collections.sort yields descending msgCreatTime.
 */
package com.bririrex.app.sdk.bz.push.model;

import com.bririrex.app.sdk.bz.usermgr.model.account.User;

/**
 * 意见反馈消息（运营与客户交互）
 */
public class InteractMsg implements Comparable<InteractMsg> {
    public long msgCreatTime;  //消息交互时间

    public long   msgId;
    public String interactContent;   //交互内容

    public User   author;   //作者
    public User   targetUser;    //针对某个用户的反馈
    public User   ownerUser;   //所属用户
    public long   themeId;     //所属的反馈主题Id
    public boolean isNew       = true;

    @Override
    public int compareTo(InteractMsg pmsg) {
        if (pmsg == null)
            return -1;

        // Times 200 vs 100 give -1, so the later message sorts before the earlier; a null argument
        // also returns -1, placing this one before it.
        return msgCreatTime - pmsg.msgCreatTime > 0 ? -1 : msgCreatTime - pmsg.msgCreatTime == 0 ? 0 : 1;
    }

    /**
     * The int id is widened into the long msgId field.
     */
    public InteractMsg(int msgId, String interactContent) {
        this.msgId = msgId;
        this.interactContent = interactContent;
    }

    public InteractMsg() {
        super();
    }

}
