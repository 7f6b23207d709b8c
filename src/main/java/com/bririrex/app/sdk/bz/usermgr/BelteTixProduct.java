/*
 * Enumerates the SDK's client products, each carrying a display name, a hex-style code string, a
 * type of TYPE_COMPANY (0) or TYPE_CONSUME (1) and a description.
 */
package com.bririrex.app.sdk.bz.usermgr;

public enum BelteTixProduct {
    AutoBelteTix("AutoDashcam", "0x1001", 0, "车联网管理系统的移动"),
    BelteTix("Halo", "0x1002", 1,
            "Halo行车记录仪app国内版"),
    BelteTixOversea("Dashcam", "0x1003", 1, "Halo行车记录仪app海外版"),
    Youmera("Roadview", "0x1004", 1,"roadview行车记录仪app海外版"),

    Owlzer("Huntcam", "0x1005", 1, "户外打猎相机huntcam"),

    Partner("拍档", "0x1006", 1, "渠道管理app");

    /**
     * Values for ptype: AutoBelteTix is the only company-type entry.
     */
    public static final int TYPE_COMPANY = 0;
    public static final int TYPE_CONSUME = 1;
    // 产品名称
    public String pname;
    // 产品编号
    public String pcode;
    // 产品类型
    public int ptype;
    // 产品描述
    public String pdetails;

    /**
     * Fields are public and non-final, so writing to them changes the shared constant for every
     * user.
     */
    private BelteTixProduct(String pname, String pcode, int ptype, String pdetails) {
        this.pname = pname;
        this.pcode = pcode;
        this.ptype = ptype;
        this.pdetails = pdetails;
    }
}
