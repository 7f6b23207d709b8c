// Stand-in for the Facebook SDK's SharePhotoContent (the code only asks whether it can be shown).
package com.facebook.share.model;

public final class SharePhotoContent {
}
