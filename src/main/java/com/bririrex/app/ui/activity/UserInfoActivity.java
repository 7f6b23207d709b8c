/*
 * Shows a user's profile and, when that user is the signed-in account, lets them edit it. onCreate
 * compares the "extra_user" intent extra with the current account to set isSelf, and onResume
 * reloads the data: the current account for self, or a server query plus shared-item count for
 * others. Sex and location edits update the shared user object, call updateUser on a background
 * task, and on result 0 persist it through userDao; on any other result they restore the old
 * value. The avatar flow runs showSetAvatar, then gallery or camera, then onActivityResult, then a
 * crop intent that writes TEMP_IMAGE_PATH, then saveCropAvatorAndUpload. Nickname and signature
 * edits open fragments in fragmentArea in place of mainArea, and backActionInner unwinds them.
 */
package com.bririrex.app.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fennera.geometry.R;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.usermgr.listener.AbsSvrUploadListener;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.framework.language.LanguageSupportChecker;
import com.bririrex.app.sdk.transport.exception.CommNetworkException;
import com.bririrex.app.sdk.utils.CommonUtil;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.ImgUtils;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.UiConst;
import com.bririrex.app.ui.fragment.AbsFragment;
import com.bririrex.app.ui.fragment.UserNickNameFragment;
import com.bririrex.app.ui.fragment.UserSignatureFragment;
import com.bririrex.app.ui.util.NetworkUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.CircleNetworkImageView;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;
import com.bririrex.app.ui.widget.emojicon.EmojiconTextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:用户自己的信息和他人的信息
 */
public class UserInfoActivity extends AbsActionbarActivity implements View.OnClickListener {
    private static final String TAG = "UserInfoActivity";

    /**
     * Size in pixels used both as the requested crop output and as the target when decoding the
     * cropped file, so the avatar ends up at about 200 by 200.
     */
    private static final int HEAD_IMG_WIDTH = 200;
    private static final int HEAD_IMG_HEIGHT = 200;

    private View rootView;

    /**
     * fragmentArea holds the edit fragments and mainArea holds the profile rows;
     * switch2OtherFragment and backActionInner swap which one is visible.
     */
    private ViewGroup fragmentArea;
    private ViewGroup mainArea;
    private View advandInfoly;
    private TextView advandStatus;

    private CircleNetworkImageView headIV;
    private EmojiconTextView nickTV;
    private TextView loginTV;
    private TextView userSexTV;
    private TextView userLocTv;
    private EmojiconTextView userSignaTv;
    private TextView logoutTv;

    /**
     * The profile being shown. For self it is the current account object, so edits made here
     * change that shared instance; for others onResume may replace it with a freshly queried copy.
     */
    private User user;
    /**
     * Indexed directly by user.sex, so the stored sex code is the position of the chosen entry in
     * the user_sex_item array.
     */
    private String[] sexItems;
    /**
     * Set while a fragment switch is in progress so a second tap cannot stack another fragment;
     * backActionInner clears it once the back step is handled.
     */
    private boolean actionSwitch = false;

    private TextView pointsNumTv;

    private TextView sharedNumTv;
    private ImageView sharedNextIv;
    /**
     * Starts true, so an intent with no extras or no "extra_user" shows the current account in
     * editable mode.
     */
    private boolean isSelf = true;
    /**
     * Shared-item count loaded in onResume for other users; the shared row opens the list only
     * when it is above zero.
     */
    private int sharedNum = 0;

    private WaitingDialog waitDialog;
    /**
     * The open edit fragment, which gets the first chance to handle back through onBack.
     */
    private AbsFragment curFragment;

    /**
     * One temp file shared by the whole avatar flow: the camera writes into it, the crop writes
     * its output into it, and the crop result is decoded from it.
     */
    private static final String TEMP_IMAGE_PATH = StorageMgr.TRUNK_PATH_IMAGE + "tempAvatar.jpg";
    private PopupWindow avatorPop;

    /**
     * Marks that the image came from the camera, so saveCropAvatorAndUpload applies the rotation
     * read from the photo.
     */
    private boolean isFromCamera;
    /**
     * Rotation in degrees read by ImgUtils.readPictureDegree from the camera photo at
     * TEMP_IMAGE_PATH.
     */
    private int degree;

    /**
     * Takes 90 off the read rotation on the devices listed in isRotate, for example 90 becomes 0
     * and 270 becomes 180; on other devices the value is unchanged.
     */
    private int ReviseRotate(int degree) {
        if (isRotate()) {
            return degree - 90;
        } else {
            return degree;
        }
    }

    /**
     * Value holder of device model, SDK string and release string, compared as a whole so one
     * device entry matches only when all three fields match.
     */
    static class PhoneModel {
        String model;
        String sdkVersion;
        String releaseVersion;

        public PhoneModel(String modal, String sdk, String re) {
            model = modal;
            sdkVersion = sdk;
            releaseVersion = re;
        }

        /**
         * Null-safe field-by-field equality: two null fields count as equal, and a null field
         * never equals a non-null one.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            PhoneModel that = (PhoneModel) o;

            if (model != null ? !model.equals(that.model) : that.model != null)
                return false;
            if (sdkVersion != null ? !sdkVersion.equals(that.sdkVersion) : that.sdkVersion != null)
                return false;
            return releaseVersion != null ? releaseVersion.equals(that.releaseVersion) : that.releaseVersion == null;
        }

        /**
         * Combines the three field hashes with the usual factor of 31, keeping it consistent with
         * equals.
         */
        @Override
        public int hashCode() {
            int result = model != null ? model.hashCode() : 0;
            result = 31 * result + (sdkVersion != null ? sdkVersion.hashCode() : 0);
            result = 31 * result + (releaseVersion != null ? releaseVersion.hashCode() : 0);
            return result;
        }
    }

    // Devices whose camera images need an extra rotation correction
    private boolean isRotate() {
        // The list is rebuilt on every call. The current device matches only on an exact triple,
        // such as model "SM-G9350" with SDK "23" and release "6.0.1"; Build.VERSION.SDK is the
        // string form of the SDK level.
        List<PhoneModel> modelList = new ArrayList<>();
        PhoneModel model0 = new PhoneModel("SM-N7508V", "18", "4.3");
        PhoneModel model1 = new PhoneModel("SM-G9350", "23", "6.0.1");
        modelList.add(model0);
        modelList.add(model1);
        PhoneModel phoneModel = new PhoneModel(android.os.Build.MODEL, android.os.Build.VERSION.SDK,
                android.os.Build.VERSION.RELEASE);
        for (PhoneModel m : modelList) {
            if (m.equals(phoneModel)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 初始化界面
     */
    private void initDisplay() {
        // The logout row is hidden in every case. The shared row appears only for other users, who
        // also lose the edit arrows and the points row.
        logoutTv.setVisibility(View.GONE);
        findViewById(R.id.setting_shared_layout).setVisibility(
            isSelf ? View.GONE : View.VISIBLE);
        if (!isSelf) {
            findViewById(R.id.img_arrows_head).setVisibility(View.INVISIBLE);
            findViewById(R.id.user_nick_next).setVisibility(View.INVISIBLE);
            findViewById(R.id.user_sex_next).setVisibility(View.INVISIBLE);
            findViewById(R.id.user_loc_next).setVisibility(View.INVISIBLE);
            findViewById(R.id.user_signature_next).setVisibility(View.INVISIBLE);

            findViewById(R.id.user_value_layout).setVisibility(View.GONE);
        }
        // The points row is also hidden for self when the language check rejects motor scores,
        // whatever the earlier branch did.
        if (!LanguageSupportChecker.isSupportMotorScore(null)) {
            findViewById(R.id.user_value_layout).setVisibility(View.GONE);
        }

    }

    @Override
    @SuppressWarnings("deprecation")
    public void backAction() {
        backActionInner(false);
    }

    /**
     * anim is true only for the action bar home button; it forces the fragment to close even if
     * its onBack wants to handle back itself.
     */
    private void backActionInner(boolean anim) {
        if (fragmentArea.getVisibility() == View.VISIBLE) {
            FragmentManager fm = getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();
            // A fragment that returns true from onBack has handled back on its own, so the else
            // branch returns early and leaves actionSwitch set.
            if (curFragment == null || !curFragment.onBack() || anim) {
                // With more than one back-stack entry the top fragment is popped. With one entry
                // the main area slides back in, and the close-exit listener is given the fragment
                // manager and fragmentArea to tidy up once the animation ends.
                if (count > 1) {
                    fm.popBackStack();
                } else {
                    curFragment = null;
                    mainArea.setAnimation(AnimationUtils.loadAnimation(this, getCloseEnter()));
                    mainArea.setVisibility(View.VISIBLE);
                    Animation exitAnim = AnimationUtils.loadAnimation(this, getCloseExit());
                    exitAnim.setAnimationListener(
                        new AbsFragment.FragmentCloseExitAnimListener(fm, fragmentArea));
                    fragmentArea.setAnimation(exitAnim);
                    ActionBar actionBar = getSupportActionBar();
                    actionBar.setTitle(R.string.activity_title_userinfo);
                    // Re-reads the nickname, signature and points, because the edit fragment may
                    // have changed the shared user object.
                    refreshView();
                }
            } else {
                return;
            }
        } else {
            // No fragment is open, so back leaves the activity; finish also sets RESULT_OK.
            finish();
        }
        actionSwitch = false;
    }

    /**
     * Other users get only the avatar viewer and the shared list; the editable rows get click
     * handlers only for self.
     */
    private void initListener() {
        headIV.setOnClickListener(this);
        if (!isSelf) {
            findViewById(R.id.setting_shared_layout).setOnClickListener(this);
        } else {
            findViewById(R.id.layout_head).setOnClickListener(this);
            findViewById(R.id.setting_nick_layout).setOnClickListener(this);
            findViewById(R.id.setting_sex_layout).setOnClickListener(this);
            findViewById(R.id.setting_location_layout).setOnClickListener(this);
            findViewById(R.id.setting_signature_layout).setOnClickListener(this);
            findViewById(R.id.setting_advand_info_layout).setOnClickListener(this);
            findViewById(R.id.user_value_layout).setOnClickListener(this);
            logoutTv.setOnClickListener(UserInfoActivity.this);
        }
    }

    private void setLocationInfo() {
        DialogInterface.OnClickListener onCL = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                // Saves the old location before the background task changes it, so a failed update
                // can restore it.
                final String lastLoc = user.location;
                SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(Object... params) {
                        // Item 0 fetches a location with getLocation(5) and stores its two-part
                        // short address joined by "·"; item 1 clears the location. Either way
                        // updateUser is then called.
                        if (which == 0) {
                            VLocationInfo info = AppLib.getInstance().gpsMgr.getLocation(5);
                            if (info == null || StringUtils.isEmpty(
                                info.getShortAdress(2, "·"))) {
                                // No location or an empty address returns -1, which onPostExecute
                                // treats like a server failure and rolls back.
                                return -1;
                            }
                            user.location = info.getShortAdress(2, "·");
                        } else if (which == 1) {
                            user.location = "";
                        }
                        return AppLib.getInstance().userMgr.updateUser(user);
                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        // The local database is updated only after the server call returns 0, so
                        // local data follows the server.
                        if (result == 0) {
                            AppLib.getInstance().userMgr.userDao.update(user);
                        } else {
                            user.location = lastLoc;
                            VToast.makeShort(R.string.comm_msg_save_failed);
                        }
                        userLocTv.setText(StringUtils.isEmpty(user.location)
                            ? getString(R.string.comm_unknown) : user.location);
                    }
                });
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoActivity.this);
        builder.setTitle(getString(R.string.user_title_set_location));
        builder.setItems(getResources().getStringArray(R.array.user_location_item), onCL);
        builder.show();
    }

    /**
     * 设置性别
     */
    private void setSex() {
        DialogInterface.OnClickListener onCL = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The new sex is shown at once; the old code is kept so a failed server update can
                // put back both the field and the label.
                final int sex = user.sex;
                user.sex = id;
                userSexTV.setText(sexItems[user.sex]);
                SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(Object... params) {
                        return AppLib.getInstance().userMgr.updateUser(user);
                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        if (result == 0) {
                            AppLib.getInstance().userMgr.userDao.update(user);
                        } else {
                            user.sex = sex;
                            userSexTV.setText(sexItems[user.sex]);
                            VToast.makeShort(R.string.comm_msg_save_failed);
                        }
                    }
                });
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoActivity.this);
        builder.setTitle(getString(R.string.user_title_set_sex));
        builder.setItems(sexItems, onCL);
        builder.show();
    }

    /**
     * 修改用户头像
     */
    @SuppressLint("SimpleDateFormat")
    private void showSetAvatar() {
        DialogInterface.OnClickListener onCL = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Item 0 opens the gallery picker and item 1 the camera. Both delete the temp file
                // first, so the camera result check later sees only a fresh photo.
                switch (id) {
                    case 0:
                        FileUtils.deleteFile(TEMP_IMAGE_PATH);
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, null);
                        photoPickerIntent.setType("image/*");
                        startActivityForResult(photoPickerIntent, UiConst.ACTIVITY_RST_PHOTO_CHOOSE);
                        break;
                    case 1:
                        FileUtils.deleteFile(TEMP_IMAGE_PATH);
                        File file = new File(TEMP_IMAGE_PATH);
                        // On a device without a camera the dialog closes and nothing starts.
                        if (!CommonUtil.hasCamera(UserInfoActivity.this)) {
                            break;
                        }
                        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        Uri uri;
                        // Up to SDK 23 the camera gets a plain file Uri. Above that it gets a
                        // FileProvider content Uri with a read grant, since file Uris can no
                        // longer be passed to other apps there.
                        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.M) {
                            uri = Uri.fromFile(file);
                        } else {
                            imageCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            uri = FileProvider.getUriForFile(UserInfoActivity.this,
                                "com.geometry.apps.camera.takephoto.fileprovider",
                                new File(TEMP_IMAGE_PATH));
                        }
                        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(imageCaptureIntent, UiConst.ACTIVITY_RST_CAMERA);
                        break;
                }

            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoActivity.this);
        builder.setItems(getResources().getStringArray(R.array.user_avatar_item), onCL);
        builder.setTitle(getString(R.string.user_title_set_avatar));
        builder.show();
    }

    /**
     * Uses the same Uri as crop input and output and enables the FileProvider substitution; the
     * camera result path goes through here.
     */
    private void startImageAction(Uri fileUri, int outputX, int outputY, int requestCode,
                                  boolean isCrop) {
        startImageAction(fileUri, fileUri, outputX, outputY, requestCode, isCrop, true);
    }

    /**
     * Looks up the MediaStore row whose DATA column equals the file's absolute path and builds a
     * media content Uri from its _ID. If no row exists but the file does, it inserts one and
     * returns the new Uri; if the file is missing it returns null.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver()
            .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        }
        if (imageFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            return null;
        }
    }

    /**
     * Builds the system crop intent when isCrop is set and a get-content intent otherwise. The
     * extras ask for a 1:1 crop of outputX by outputY, saved as JPEG to the output Uri rather than
     * returned as data. The result comes back to onActivityResult under requestCode.
     */
    private void startImageAction(Uri inputUri, Uri outputUri, int outputX, int outputY,
                                  int requestCode, boolean isCrop, boolean isNeedFileProvider) {
        Intent intent = null;
        if (isCrop) {
            intent = new Intent("com.android.camera.action.CROP");
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        }
        // Above SDK 25 with isNeedFileProvider, the input becomes the MediaStore content Uri of
        // the temp file, so the crop app reads the image through the media provider.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N_MR1 && isNeedFileProvider) {
            inputUri = getImageContentUri(UserInfoActivity.this, new File(TEMP_IMAGE_PATH));
        }
        VLog.v(TAG, "startImageAction inputUri:" + inputUri);
        intent.setDataAndType(inputUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N_MR1 && isNeedFileProvider) {
            // This branch puts a Uri of the temp file as EXTRA_OUTPUT. The other branch passes the
            // caller's outputUri.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(TEMP_IMAGE_PATH)));
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        }
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, requestCode);
    }

    /**
     * Returns null when the Uri cannot be opened or decoded; the stream is closed in every case.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (FileNotFoundException e) {
            VLog.e(TAG, e);
        } finally {
            IoUtils.closeSilently(is);
        }
        return bitmap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled picker, camera or crop ends the flow without touching the temp file or the
        // avatar.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        Bitmap photo = null;
        File tempFile = null;
        switch (requestCode) {
            case UiConst.ACTIVITY_RST_CAMERA://通过相机
                // Deletes the user's local background image file, if any, before handling a new
                // camera photo.
                if (new File(user.getLocalBgPath()).exists()) {
                    VLog.v(TAG, user.getLocalBgPath() + " is delete ");
                    FileUtils.deleteFile(user.getLocalBgPath());
                }

                tempFile = new File(TEMP_IMAGE_PATH);
                // Crops only if the camera reported OK and actually wrote the temp file that
                // showSetAvatar deleted beforehand.
                if (resultCode == RESULT_OK && tempFile.exists()) {
                    isFromCamera = true;
                    degree = ImgUtils.readPictureDegree(TEMP_IMAGE_PATH);
                    VLog.v(TAG, "camera degree:" + degree);
                    Uri tempFileUri;
                    if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.M) {
                        tempFileUri = Uri.fromFile(tempFile);
                    } else {
                        tempFileUri = FileProvider.getUriForFile(UserInfoActivity.this,
                            "com.geometry.apps.camera.takephoto.fileprovider", tempFile);
                        // Grants read and write on the photo Uri to the "com.android.camera"
                        // package, which the crop step may use.
                        grantUriPermission("com.android.camera", tempFileUri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    startImageAction(tempFileUri, HEAD_IMG_WIDTH, HEAD_IMG_HEIGHT, UiConst.ACTIVITY_RST_PHOTO_CROP, true);
                }
                break;
            case UiConst.ACTIVITY_RST_PHOTO_CHOOSE: //通过图库
                if (new File(user.getLocalBgPath()).exists()) {
                    VLog.v(TAG, user.getLocalBgPath() + " is delete ");
                    FileUtils.deleteFile(user.getLocalBgPath());
                }
                if (intent != null && intent.getData() != null) {
                    Uri uri = intent.getData();
                    if (uri == null) {
                        break;
                    }
                    // Below SDK 24, where a file path can be resolved, the picked content Uri is
                    // replaced by a file Uri. The crop then reads the file itself. Otherwise the
                    // original Uri is kept.
                    String path = ImgUtils.getPath_above19(this, uri);
                    VLog.v(TAG, "inputUri:" + uri + " " + path);
                    // Resolves the picked image to a file path and, below SDK 24, swaps in a file
                    // Uri for it. The crop output goes to the temp file without the FileProvider
                    // substitution.
                    if (path != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        uri = Uri.fromFile(new File(path));
                    }
                    startImageAction(uri, Uri.fromFile(new File(TEMP_IMAGE_PATH)),
                        HEAD_IMG_WIDTH, HEAD_IMG_HEIGHT, UiConst.ACTIVITY_RST_PHOTO_CROP, true, false);
                }
                break;
            case UiConst.ACTIVITY_RST_PHOTO_CROP: //剪裁所有图片
                try {
                    // Decodes the crop output from the temp file scaled to the avatar size; a
                    // failure is logged and leaves photo null, so nothing is saved.
                    photo = ImgUtils.getImageScale(TEMP_IMAGE_PATH, HEAD_IMG_WIDTH, HEAD_IMG_HEIGHT);
                } catch (Exception e) {
                    VLog.e(TAG, e.toString());
                }
                if (photo != null) {
                    saveCropAvatorAndUpload(photo); // 保存裁剪后的图片并上传服务器
                    // The bitmap can be recycled here because saveCropAvatorAndUpload works on the
                    // rounded copy.
                    photo.recycle();
                }
                break;
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void saveCropAvatorAndUpload(Bitmap photo) {
        VLog.v(TAG, "head image - bitmap = " + photo);
        // Offline, the avatar is left unchanged with only a toast, so the local copy and the
        // server do not drift apart.
        if (photo != null) {
            // 判断网络
            if (!NetworkUtils.isInternetConnected()) {
                VToast.makeLong(R.string.svr_network_err);
                return;
            }
            // 圆角化
            Bitmap roundBit = ImgUtils.toRoundCorner(photo, 180);
            if (isFromCamera) {
                if (degree != 0) {
                    roundBit = ImgUtils.rotaingImageView(ReviseRotate(degree), roundBit);
                }
            }

            // The rounded image is saved in the cover cache folder under the file name of the
            // user's default cover path. That path becomes localCoverPath, which onCreate and the
            // avatar viewer read.
            final File cacheFile = new File(user.getLocalDftCoverPath());
            ImgUtils.saveBitmap(StorageMgr.CACHE_PATH_COVER, cacheFile.getName(), roundBit, true);
            headIV.setImageBitmap(roundBit);
            if (roundBit != null && roundBit.isRecycled()) {
                roundBit.recycle();
            }
            user.localCoverPath = cacheFile.getAbsolutePath();
            // The local record is updated and SVR_USER_AVATAR_CHANGED is sent before the upload
            // starts, so other screens show the new avatar at once.
            AppLib.getInstance().userMgr.userDao.update(user);
            AppLib.getInstance().userMgr.notifyMessage(GlobalMsgID.SVR_USER_AVATAR_CHANGED, user);
            SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Void>() {
                @Override
                protected Void doInBackground(Object... params) {
                    // The upload runs off the main thread, and listener receives its finish or
                    // error callbacks.
                    AppLib.getInstance().userMgr.storageMgr.updateAvatar(user.localCoverPath, user,
                        listener);
                    return null;
                }
            });
        }
    }

    private AbsSvrUploadListener listener = new AbsSvrUploadListener() {
        @Override
        public void onFinish(Object bean) {
            super.onFinish(bean);
        }

        @Override
        public void onUpError(Object bean, Exception ex) {
            // Upload errors are reported only while this screen is showing, and the toast is
            // posted to the UI thread.
            if (!isActivityShow()) {
                return;
            }
            UserInfoActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VToast.makeLong(R.string.svr_network_err);
                }
            });
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home always closes an open fragment, because anim=true skips the fragment's
                // onBack veto.
                backActionInner(true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onHorizentalSlide(boolean next, int gestureType) {
        // A slide with next set acts like a normal back, so the fragment's onBack still applies;
        // any other slide is not consumed.
        if (next) {
            backActionInner(false);
            return true;
        }
        return false;
    }

    private void logout() {
        // onPreExecute shows a waiting dialog, doInBackground calls logoutServer, and
        // onPostExecute dismisses the dialog and reads the result.
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
            @Override
            protected Integer doInBackground(Object... params) {
                return AppLib.getInstance().userMgr.logoutServer();
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Skips all UI work if the activity is finishing or no longer shown, because the
                // dialog and views may be gone.
                if ((isFinishing()) || (!isActivityShow())) {
                    return;
                }
                if (waitDialog != null) {
                    waitDialog.dismiss();
                    waitDialog = null;
                }
                // Result 0 marks the user as logged off, returns to MainActivity with SINGLE_TOP
                // and closes this screen; any other code shows a network error.
                if (result == 0) {
                    user.isLogon = false;
                    VToast.makeShort(R.string.user_logout);
                    Intent intent = new Intent(UserInfoActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    VToast.makeLong(R.string.svr_network_err);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                waitDialog = WaitingDialog
                    .createGeneralDialog(getContext(), getString(R.string.account_logout_wait));
                waitDialog.show(10);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.layout_head:
                showSetAvatar();
                break;
            case R.id.setting_advand_info_layout:
                Intent secrecyIntent = new Intent(UserInfoActivity.this,
                    UserAdvandInfoEditActivity.class);
                // The advanced-info editor receives the current account's secrecyInfo as a
                // Parcelable only when it exists.
                if (AppLib.getInstance().userMgr.getUser().secrecyInfo != null) {
                    secrecyIntent.putExtra("advand_info_bundle",
                        (Parcelable) AppLib.getInstance().userMgr.getUser().secrecyInfo);
                }
                startActivity(secrecyIntent);
                break;
            case R.id.setting_logout_layout:
                logout();
                break;
            case R.id.setting_nick_layout:
                curFragment = new UserNickNameFragment();
                curFragment.setParameters(user);
                switch2OtherFragment(curFragment);
                break;
            case R.id.setting_location_layout:
                setLocationInfo();
                break;
            case R.id.setting_sex_layout:
                setSex();
                break;
            case R.id.setting_signature_layout:
                curFragment = new UserSignatureFragment();
                curFragment.setParameters(user);
                switch2OtherFragment(curFragment);
                break;
            case R.id.avator_iv:
                // The avatar viewer gets the local file path only if that file exists, plus the
                // remote path, and an empty string for whichever is missing.
                String localCoverPath = "";
                String coverPath = "";
                if (!StringUtils.isEmpty(user.localCoverPath) && new File(user.localCoverPath)
                    .exists()) {
                    localCoverPath = user.localCoverPath;
                }
                if (!StringUtils.isEmpty(user.coverPath)) {
                    coverPath = user.coverPath;
                }
                Intent intentAvate = new Intent(UserInfoActivity.this, AvataActivity.class);
                intentAvate.putExtra("avata_remote", coverPath);
                intentAvate.putExtra("avata_local", localCoverPath);
                startActivity(intentAvate);
                break;
            case R.id.setting_shared_layout:
                if (sharedNum > 0) {
                    Intent sharedIntent = new Intent(UserInfoActivity.this, MineShareActivity.class);
                    sharedIntent.putExtra("extra_user", (Parcelable) user);
                    startActivity(sharedIntent);
                }
                break;
            case R.id.user_value_layout:
                startActivity(new Intent(UserInfoActivity.this, UserPointActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Ignores null and ignores calls while a previous switch has not been undone by
     * backActionInner. Each accepted fragment replaces the current one and goes on the back stack;
     * the slide animation runs only when fragmentArea was not yet visible.
     */
    public void switch2OtherFragment(AbsFragment otherFragment) {
        if (otherFragment == null) {
            return;
        }
        if (actionSwitch) {
            return;
        }
        actionSwitch = true;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_area_layout, otherFragment);
        ft.addToBackStack(null);
        // Allows the commit even after state has been saved, accepting that the transaction may be
        // lost on restore.
        ft.commitAllowingStateLoss();
        if (fragmentArea.getVisibility() != View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(this, getOpenEnter());
            fragmentArea.setAnimation(anim);
            fragmentArea.setVisibility(View.VISIBLE);
            Animation exitAnim = AnimationUtils.loadAnimation(this, getOpenExit());
            mainArea.setAnimation(exitAnim);
            mainArea.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_info);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.activity_title_userinfo);
        setGestureEnable(true);
        rootView = findViewById(R.id.root);

        fragmentArea = (ViewGroup) findViewById(R.id.fragment_area_layout);
        mainArea = (ViewGroup) findViewById(R.id.main_area_layout);

        headIV = (CircleNetworkImageView) findViewById(R.id.avator_iv);
        nickTV = (EmojiconTextView) findViewById(R.id.user_nick_tv);
        loginTV = (TextView) findViewById(R.id.user_login_tv);
        userSexTV = (TextView) findViewById(R.id.user_sex_tv);
        userLocTv = (TextView) findViewById(R.id.user_loc_tv);
        userSignaTv = (EmojiconTextView) findViewById(R.id.user_signature_tv);
        logoutTv = (TextView) findViewById(R.id.setting_logout_layout);
        sexItems = getResources().getStringArray(R.array.user_sex_item);

        pointsNumTv = (TextView) findViewById(R.id.points_num);
        sharedNumTv = (TextView) findViewById(R.id.user_shared_num);
        sharedNextIv = (ImageView) findViewById(R.id.user_shared_next);
        advandInfoly = findViewById(R.id.setting_advand_info_layout);
        advandStatus = (TextView) findViewById(R.id.advand_info_tv);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            user = b.getParcelable("extra_user");
            if (user != null) {
                // A null login name becomes "" so the equals check cannot throw. isSelf is true
                // only when a logged-on current account has the same login name, for example "a"
                // and "a".
                if (user.loginName == null) user.loginName = "";
                User cur = AppLib.getInstance().userMgr.getUser();
                isSelf = (cur != null && cur.isLogon && user.loginName.equals(cur.loginName));
            }
        }
        if (isSelf) {
            // For self the extra is replaced by the current account object, so edits here act on
            // the instance shared with the user manager.
            user = AppLib.getInstance().userMgr.getUser();
            if (user.point != null) {
                pointsNumTv.setText(Html
                    .fromHtml(MessageFormat.format(getString(R.string.point_total_label_param),
                        "<font color=\"#f36858\">" + user.point.totalPoints + "</font>",
                        "<font color=\"#f36858\">" + user.point.curWeekPoints + "</font>")));
            }
        }

        updateUserInfo();
        // A local cover file that exists takes priority; otherwise the remote cover is loaded with
        // the unknown-user image as placeholder. With neither, the view keeps its layout image.
        if (!StringUtils.isEmpty(user.localCoverPath) && new File(user.localCoverPath).exists()) {
            headIV.setImageDrawable(Drawable.createFromPath(user.localCoverPath));
        } else {
            if (!StringUtils.isEmpty(user.coverPath)) {
                headIV.setDefaultImageResId(R.drawable.user_img_unknown_user);
                headIV.setImageUrl(RemoteUtils.getImgDownUrls(user.coverPath));
            }
        }
        initListener();
        initDisplay();
    }

    @Override
    protected boolean shouldReconnectApCamera() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Uses the raw nickName here, while updateUserInfo shows getShowNickName.
     */
    private void refreshView() {
        nickTV.setString(user.nickName);
        userSignaTv.setString(user.des);
        if (user.point != null) {
            pointsNumTv.setText(Html
                .fromHtml(MessageFormat.format(getString(R.string.point_total_label_param),
                    "<font color=\"#f36858\">" + user.point.totalPoints + "</font>",
                    "<font color=\"#f36858\">" + user.point.curWeekPoints + "</font>")));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so changes made in the advanced-info editor show when the user
        // returns.
        updateAdvandInfoStatus();
        if (!isSelf) {
            SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>() {
                @Override
                protected Integer doInBackground(Object... params) {
                    // Any exception from the query leaves num at 0, so the UI shows "no shares"
                    // and the shared row stays inert.
                    int num = 0;
                    try {
                        User queriedUser = AppLib.getInstance().userMgr.queryUser(user);
                        if (queriedUser != null) {
                            // Only a successful query replaces user and counts that user's shared
                            // items by id.
                            user = queriedUser;
                            num = AppLib.getInstance().userMgr.storageMgr.fragDao
                                .queryUserFragCount(user.id);
                        }
                    } catch (CommNetworkException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return num;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    sharedNum = result;
                    updateUserInfo();
                    if (result == 0) {
                        sharedNumTv.setText(R.string.user_info_shared_no);
                        sharedNextIv.setVisibility(View.INVISIBLE);
                    } else {
                        sharedNumTv.setText(String.valueOf(result));
                        sharedNextIv.setVisibility(View.VISIBLE);
                    }
                }
            });

        } else {
            // Self reloads the current account and points, picking up changes made on other
            // screens.
            user = AppLib.getInstance().userMgr.getUser();
            if (user.point != null) {
                pointsNumTv.setText(Html
                    .fromHtml(MessageFormat.format(getString(R.string.point_total_label_param),
                        "<font color=\"#f36858\">" + user.point.totalPoints + "</font>",
                        "<font color=\"#f36858\">" + user.point.curWeekPoints + "</font>")));
            }
        }
    }

    private void updateAdvandInfoStatus() {
        // The advanced-info row appears only when bank cards are supported. Its status reads empty
        // for valid secrecy info and uses the "no" string otherwise.
        if (!GlobalConfig.isSupportBankcard()) {
            advandInfoly.setVisibility(View.GONE);
        } else {
            advandInfoly.setVisibility(View.VISIBLE);
        }

        if (AppLib.getInstance().userMgr.getUser() != null && AppLib.getInstance().userMgr
                .getUser().secrecyInfo != null && AppLib.getInstance()
                .userMgr.getUser().secrecyInfo.isValid()) {
            advandStatus.setText("");
        } else {
            advandStatus.setText(R.string.user_info_shared_no);
        }
    }

    @Override
    public void finish() {
        // Every exit reports RESULT_OK to the caller, including plain back navigation.
        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * user.sex must be a valid index into sexItems; the location shows the "unknown" string when
     * it is empty.
     */
    private void updateUserInfo() {
        nickTV.setString(user.getShowNickName());
        loginTV.setText(user.getShowLoginName());
        userSexTV.setText(sexItems[user.sex]);
        userLocTv.setText(
            StringUtils.isEmpty(user.location) ? getString(R.string.comm_unknown) : user.location);
        userSignaTv.setString(user.des);
    }

    @Override
    public void onBackPressed() {
        // Hardware back uses the non-forcing path, so an open fragment can handle it through
        // onBack first.
        backAction();
    }
}
