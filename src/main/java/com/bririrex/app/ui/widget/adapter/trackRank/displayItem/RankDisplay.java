/*
 * Shared by the rank rows to show a user's avatar and name.
 */
package com.bririrex.app.ui.widget.adapter.trackRank.displayItem;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.ui.widget.CircleNetworkImageView;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;

/** Shows a rank row's user: the avatar from the server, or the unknown user's picture, and the name. */
class RankDisplay {

    static void showUser(CircleNetworkImageView avatar, EmojiconTextView name, User user) {
        avatar.setDefaultImageResId(R.drawable.user_img_unknown_user);
        // Both branches set an image, so a reused row never keeps the previous user's avatar; a
        // null user or an empty coverPath gets the unknown user's picture.
        if (user != null && !StringUtils.isEmpty(user.coverPath)) {
            avatar.setImageUrl(RemoteUtils.getImgDownUrls(user.coverPath));
        } else {
            avatar.setImageResource(R.drawable.user_img_unknown_user);
        }
        // A null user gives an empty name, so no old name stays on a reused row either.
        name.setString(user == null ? "" : user.getShowNickName());
    }
}
