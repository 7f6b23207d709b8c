// Stand-in for the Youzan shop SDK's GoodsShareModel: what the shop page offers to share.
package com.youzan.sdk.model.goods;

public class GoodsShareModel {

    private String title, desc, link;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getLink() {
        return link;
    }
}
