/*
 * Holds the card check reply. getBankName reads validated first, so a reply with validated false
 * yields null even when bank holds a code.
 */
package com.bririrex.app.sdk.bz.usermgr.model.account;

import java.io.Serializable;

/**
 * 银行卡校验结果（validateAndCacheCardInfo 的应答）
 */
public class BankCardInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 卡类型，如 DC 借记卡、CC 信用卡 */
    public String cardType;
    /** 发卡行代码 */
    public String bank;
    /** 卡号是否有效 */
    public boolean validated;

    /**
     * Null when the card number was not recognised.
     */
    public String getBankName() {
        return validated ? bank : null;
    }
}
