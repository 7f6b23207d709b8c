/*
 * Serves the circle module as a thin layer over a set of data-access objects for fragments,
 * comments, likes, collections, locations, events and common messages, and adds uploads to cloud
 * storage. Most methods forward straight to one DAO. The event methods also copy a successful
 * result onto the EventInfo they were given, and queryNewComMsgs copies new messages into the push
 * store and announces them. preInit creates the DAOs and subscribes the service to the
 * internet-connected message. Each time that message arrives, msgArrival may start a background
 * thread that walks the local track folder, uploads matching zip files one at a time and rewrites
 * the stored track paths to their remote locations.
 */
package com.bririrex.app.sdk.bz.paiyouq.service;

import android.content.Context;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.map.util.MapUtils;
import com.bririrex.app.sdk.bz.paiyouq.dao.AddressMsgDao;
import com.bririrex.app.sdk.bz.paiyouq.dao.CommonMsgNao;
import com.bririrex.app.sdk.bz.paiyouq.dao.EventNao;
import com.bririrex.app.sdk.bz.paiyouq.dao.LocNao;
import com.bririrex.app.sdk.bz.paiyouq.dao.OTONao;
import com.bririrex.app.sdk.bz.paiyouq.dao.ResCommentDao;
import com.bririrex.app.sdk.bz.paiyouq.dao.ResEnshrineDao;
import com.bririrex.app.sdk.bz.paiyouq.dao.ResFavDao;
import com.bririrex.app.sdk.bz.paiyouq.dao.ResFragDao;
import com.bririrex.app.sdk.bz.paiyouq.dao.ResFragMsgDao;
import com.bririrex.app.sdk.bz.paiyouq.model.CommonMsg;
import com.bririrex.app.sdk.bz.paiyouq.model.EventInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.ResComment;
import com.bririrex.app.sdk.bz.paiyouq.model.ResEnshrine;
import com.bririrex.app.sdk.bz.paiyouq.model.ResFav;
import com.bririrex.app.sdk.bz.paiyouq.model.ResLocation;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.model.ResfragCategory;
import com.bririrex.app.sdk.bz.paiyouq.model.ResfragMsg;
import com.bririrex.app.sdk.bz.paiyouq.model.UploadInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.VShopLocation;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.push.model.VPushMsg;
import com.bririrex.app.sdk.bz.push.service.VPushService;
import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.bririrex.app.sdk.bz.usermgr.listener.ISvrUploadListener;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.transport.exception.CommNetworkException;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 圈子模块存储管理类(云存储)
 */
public class StorageService extends AbsService implements IMsgObserver {
    private static final String TAG = "StorageService";

    /**
     * 上传文件命名：前缀_yyyyMMddHHmmss_序号.扩展名
     */
    public static final String UPLAOD_FILE_NAME_PATTERN = "([ -\u007F]*)_([0-9]{14})_([0-9]{1,8})(.[ -\u007F]*)";
    /**
     * Same shape as UPLAOD_FILE_NAME_PATTERN, with one more group of 1 to 10 digits between the
     * 14-digit timestamp and the 1 to 8 digit sequence; the prefix and extension groups accept
     * only characters from space to DEL.
     */
    public static final String UPLAOD_FILE_NAME_PATTERN2 = "([ -\u007F]*)_([0-9]{14})_([0-9]{1,10})_([0-9]{1,8})(.[ -\u007F]*)";

    /**
     * The DAO fields stay null until preInit runs, so any query or update method called before it
     * throws NullPointerException; they are public, so other code can also use them directly.
     */
    public AddressMsgDao addrDao;
    public LocNao locDao;

    public ResFragMsgDao fragMsgDao;

    public ResFragDao fragDao;
    public ResCommentDao commentDao;
    public ResFavDao favDao;

    public ResEnshrineDao enshrineDao;

    public OTONao oToDao;
    public EventNao eventNao;

    public CommonMsgNao msgNao;

    /**
     * Guards against overlapping upload runs: the background thread sets it for the whole of
     * doUploadDriveData and clears it afterwards, even when the run throws.
     */
    private boolean isUploadGpsSensorData = false;

    /**
     * Only the context is passed on; the account service argument is not kept.
     */
    public StorageService(Context context, AccountService accountService) {
        super(context);
    }

    @Override
    public void init() {
    }

    @Override
    public void preInit() {
        this.fragDao = new ResFragDao();
        this.fragMsgDao = new ResFragMsgDao();
        this.commentDao = new ResCommentDao();
        this.favDao = new ResFavDao();
        this.addrDao = new AddressMsgDao();
        this.locDao = new LocNao();
        this.enshrineDao = new ResEnshrineDao();
        this.oToDao = new OTONao();
        this.eventNao = new EventNao();

        this.msgNao = new CommonMsgNao();
        // Subscribes this service to the internet-connected message; on each arrival msgArrival
        // decides whether to start a drive-data upload.
        AppLib.getInstance().phoneMgr.register(GlobalMsgID.PHONE_INTERNET_CONNECTED, 1000, this);
    }

    @Override
    public void initData() {
    }

    /**
     * 获取本地用户所有朋友圈列表的查找类型ID
     *
     * @throws CommNetworkException
     */
    public List<ResfragCategory> queryCategorys()
            throws CommNetworkException {
        return fragDao.queryCategorys();
    }

    /**
     * 按类型ID查询朋友圈资源
     *
     * @param categoryId
     * @param lastRecordId
     * @param start
     * @param limit
     * @throws CommNetworkException
     */
    public List<Resfrag> queryCategoryById(int categoryId, long lastRecordId,
                                           int start, int limit) throws CommNetworkException {
        return fragDao.queryCategoryById(categoryId, lastRecordId, start,
                limit);
    }

    /**
     * 查询推荐
     *
     * @param start
     * @throws CommNetworkException
     */
    public List<Resfrag> queryTopFrag(int start)
            throws CommNetworkException {
        return fragDao.queryTopFrag(start);
    }

    /**
     * 查询热门
     *
     * @param start
     * @param limit
     * @throws CommNetworkException
     */
    public List<Resfrag> queryHotFrag(int start, int limit) throws CommNetworkException {
        // Passes -1L in the user-id slot, where queryHotFragByUser passes its own argument; the
        // DAO decides what -1L selects.
        return fragDao.queryHotFrag(start, limit, -1L);
    }

    public List<Resfrag> queryHotFragByUser(int start, int limit, long userId) throws CommNetworkException {
        return fragDao.queryHotFrag(start, limit, userId);
    }

    /**
     * Overload that also takes the id of the last resource already loaded and forwards it with the
     * paging values and the user.
     */
    public List<Resfrag> queryHotFragByUser(long lastResId, int start, int limit, long userId) throws CommNetworkException {
        return fragDao.queryHotFrag(lastResId, start, limit, userId);
    }

    public SvrRstWrapper<String> insertResFrag2Svr(Resfrag paramFrag) {
        return fragDao.insertResFrag(paramFrag);
    }

    /**
     * This is not a read-only check: it calls queryNewComMsgs, which stores and announces every
     * new message and marks it as no longer new.
     */
    public boolean queryWhetherHasNewComMsg() {
        List<CommonMsg> msgs = queryNewComMsgs();
        if (msgs == null || msgs.size() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Synchronized so two callers cannot copy and announce the same batch at the same time. A null
     * result from the DAO becomes an empty list, so this method never returns null.
     */
    public synchronized List<CommonMsg> queryNewComMsgs() {

        List<CommonMsg> list = msgNao.queryNewMsgs();
        if (list == null) {
            return new ArrayList<CommonMsg>();
        }
        for (CommonMsg entity : list) {

            VPushService vpush = AppLib.getInstance().pushMgr;
            VPushMsg msg = new VPushMsg();
            // A message with no user or an empty login name is addressed to the signed-in user
            // instead.
            if (entity.user == null || StringUtils.isEmpty(entity.user.loginName)) {
                msg.setTargetUser(AppLib.getInstance().userMgr.getUser());
            } else {
                msg.setTargetUser(entity.user);
            }
            msg.setMsgCreatTime(entity.commitDate);
            msg.setMsgContent(entity.msg);
            msg.setMsgType(entity.type);
            msg.setMsgTheme(entity.msg);
            msg.extend = entity.extend;
            // Offsets the id by 10000 before storing. Message id 5 becomes push id 10005, and when
            // id 5 is seen again that row is found and updated instead of inserted.
            msg.setMsgId(entity.id + 10000L);

            if (vpush.pushMsgDao.queryMsgById(msg.msgId) == null) {
                vpush.pushMsgDao.insert(msg);
            } else {
                vpush.pushMsgDao.update(msg);
            }
            VPushService.getInstance().notifyMessage(GlobalMsgID.PUSH_MSG_NEW_ARRIVE, msg);
            // The read state is written back only after the push copy has been saved and
            // announced.
            entity.isNew = false;
            msgNao.setMsgStatu(entity);
        }

        return list;

    }

    public synchronized int setMsgStatu(CommonMsg msg) {
        return msgNao.setMsgStatu(msg);

    }

    /**
     * Forwards the caller's UploadInfo unchanged to the cloud manager, so every callback goes
     * straight to upLoadListener.
     */
    public void upload(UploadInfo uploadInfo,
                       ISvrUploadListener upLoadListener) {
        AppLib.getInstance().cloudMgr.upload2ALiYun(uploadInfo, upLoadListener);
    }

    /**
     * Builds an avatar UploadInfo stamped with the current time, with compression off and zero
     * duration, and wraps the caller's listener in an IAvatarUploadListener together with
     * uploadUser. Any exception while building or starting the upload is logged and not rethrown,
     * so this method gives the caller no error return.
     */
    public void updateAvatar(String localPath, User uploadUser, ISvrUploadListener listener) {
        try {
            UploadInfo uploadInfo = new UploadInfo();
            uploadInfo.resType = UploadInfo.RES_TYPE_AVATAR;
            uploadInfo.localPath = localPath;
            uploadInfo.des = UploadInfo.getTypePath(uploadInfo.resType);
            uploadInfo.createTime = System.currentTimeMillis();
            uploadInfo.duration = 0;
            uploadInfo.isAllowCompress = false;
            AppLib.getInstance().cloudMgr.upload2ALiYun(uploadInfo, new IAvatarUploadListener(uploadUser, listener));
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    /**
     * Same setup as updateAvatar, including resource type RES_TYPE_AVATAR and its destination
     * path, but the listener is wrapped in IUserBgUploadListener instead.
     */
    public void updateUserBg(String localPath, User uploadUser, ISvrUploadListener listener) {
        try {
            UploadInfo uploadInfo = new UploadInfo();
            uploadInfo.resType = UploadInfo.RES_TYPE_AVATAR;
            uploadInfo.localPath = localPath;
            uploadInfo.des = UploadInfo.getTypePath(uploadInfo.resType);
            uploadInfo.createTime = System.currentTimeMillis();
            uploadInfo.duration = 0;
            uploadInfo.isAllowCompress = false;
            AppLib.getInstance().cloudMgr.upload2ALiYun(uploadInfo, new IUserBgUploadListener(uploadUser, listener));
        } catch (Exception e) {
            VLog.e(TAG, e);
        }
    }

    /**
     * Ignores frag and returns true for every input.
     */
    public boolean isClickedFav(Resfrag frag) {
        // 总是视为已赞过
        return true;
    }

    /**
     * When opt is true the given like is added; when opt is false the delete goes by userId, not
     * by the fav object. The DAO's result is returned as is.
     */
    public int optResFav(ResFav fav, boolean opt, long userId) {

        if (opt) {

            return favDao.addResFav(fav);
        } else {

            return favDao.deleteResFav(userId);
        }

    }

    /**
     * True when the DAO finds a like record for the fragment id; isEnshrineFragment does the same
     * check for collections.
     */
    public boolean isFavFragment(long fragmentId) {
        return favDao.queryWithFragmentId(fragmentId) != null;
    }

    public boolean isEnshrineFragment(long fragmentId) {
        return enshrineDao.queryWithFragmentId(fragmentId) != null;
    }

    /**
     * A DAO result of 0 counts as success, and only then is the user manager notified with the id:
     * the enshrine-success message when adding, message 655619 when removing. A non-zero result is
     * returned and no message is sent.
     */
    public int optResEnshrine(ResEnshrine enshrine, boolean opt, long id) {
        int opRet = 0;
        if (opt) {
            opRet = enshrineDao.addResEnshrine(enshrine);
            if (opRet == 0) {
                AppLib.getInstance().userMgr.notifyMessage(
                        GlobalMsgID.SVR_USER_ENSHRINE_SUCCESS, id);
            }
        } else {
            opRet = enshrineDao.deleteResEnshrine(id);
            if (opRet == 0) {
                AppLib.getInstance().userMgr.notifyMessage(
                        655619, id);
            }
        }

        return opRet;
    }

    public List<ResComment> queryResComments(long fragmentId, int start, int limit) {

        return commentDao.queryResComments(fragmentId, start, limit);
    }

    public List<ResComment> queryResComments(long fragmentId, long commentId,
                                             int start, int limit) {

        return commentDao.queryResComments(fragmentId, commentId, start,
                limit);
    }

    public int insertResComment2Svr(ResComment comment) {
        return commentDao.insertResComment(comment);
    }

    public long countCurUserFragMsg() {
        return fragMsgDao.countAllCurUserFragMsg();
    }

    public List<ResfragMsg> queryFragMsgByUser(long lastRecordId, int start, int limit,
                                               long lastMsgId)
            throws CommNetworkException {
        return fragMsgDao.queryFragMsg(lastRecordId, start, limit, lastMsgId);
    }

    public Boolean delCurUserFragMsg() {
        return fragMsgDao.deleteAllCurUserFragMsg();
    }

    public List<Resfrag> queryEnshireFragByUser(int start, int limit, long uid) {
        return fragDao.queryEnshireFrag(start, limit, uid);
    }

    /**
     * 根据位置获取资源位置列表
     */
    public List<ResLocation> queryNearbyLocs(double latitudeMin, double longitudeMin,
                                             double latitudeMax, double longitudeMax, int num)
            throws CommNetworkException {
        // The four bounds go to the DAO in the order min latitude, min longitude, max latitude,
        // max longitude, followed by num.
        return fragDao.queryNearbyLocs(latitudeMin, longitudeMin, latitudeMax, longitudeMax, num);
    }

    /**
     * 根据位置区域获取官方车库列表
     */
    public List<VShopLocation> queryNearServerPointbyLocs(double lat, double lng,
                                                          double latitudeMin, double longitudeMin, int num) throws CommNetworkException {
        // Unlike queryNearbyLocs, this passes a point (lat, lng), a single pair of minimum bounds
        // and num, all in that order.
        return oToDao.queryNearServerPointbyLocs(lat, lng, latitudeMin, longitudeMin, num);
    }

    public SvrRstWrapper<Resfrag> querySingleFrag(long fragId) {
        return fragDao.querySingleFrag(fragId);
    }

    public int updateResFrag(Resfrag frag) {
        return fragDao.updateResFrag(frag);
    }

    public List<EventInfo> queryCommentEvent(long lastRecordId, int start, int limit) {
        return eventNao.queryRecommendList(lastRecordId, start, limit);
    }

    public int updateEvent(EventInfo info) {
        // A null info returns -1 without calling the DAO; the event methods below follow the same
        // rule.
        if (info == null) {
            return -1;
        }
        return eventNao.updateEvent(info);
    }

    public int creatEvent(EventInfo info) {
        return eventNao.createEvent(info);
    }

    /**
     * When the result is 0, the local EventInfo is marked as applied and its joined-user count
     * goes up by one, so the caller's copy shows the join without another query. A signed-in user
     * is required, because getUser().id is read without a null check.
     */
    public int applyEvent(EventInfo eventInfo, String referenceMobile) {
        if (eventInfo == null)
            return -1;
        int rst = eventNao.applyEvent(AppLib.getInstance().userMgr.getUser().id, eventInfo.id, referenceMobile);
        if (rst == 0) {
            eventInfo.apply = 1;
            eventInfo.hasJoinUser++;
        }
        return rst;
    }

    /**
     * Calls the same DAO delete as delEvent; the difference is only in the local update: on
     * success this clears apply and lowers the joined count by one, while delEvent marks the event
     * deleted.
     */
    public int quitEvent(EventInfo eventInfo, String referenceMobile) {
        if (eventInfo == null) {
            return -1;
        }
        int rst = eventNao.delEvent(AppLib.getInstance().userMgr.getUser().id, eventInfo.id, referenceMobile);
        if (rst == 0) {
            eventInfo.apply = 0;
            eventInfo.hasJoinUser--;
        }
        return rst;
    }

    /**
     * On success the event is flagged as deleted and its resfrag status is set to
     * STROY_APPLY_OVER_TIME, so resfrag must not be null at that point.
     */
    public int delEvent(EventInfo eventInfo, String referenceMobile) {
        if (eventInfo == null) {
            return -1;
        }
        int rst = eventNao.delEvent(AppLib.getInstance().userMgr.getUser().id, eventInfo.id, referenceMobile);
        if (rst == 0) {
            eventInfo.isDelete = true;
            eventInfo.resfrag.status = Resfrag.STROY_APPLY_OVER_TIME;
        }
        return rst;
    }

    /**
     * On success only the local resfrag status changes; apply and the counts stay as they were.
     */
    public int stopApplyEvent(EventInfo eventInfo) {
        if (eventInfo == null) {
            return -1;
        }
        int rst = eventNao.stopApplyEvent(AppLib.getInstance().userMgr.getUser().id, eventInfo.id);
        if (rst == 0) {
            eventInfo.resfrag.status = Resfrag.STROY_APPLY_OVER_TIME;
        }
        return rst;
    }

    /**
     * Removes the given user id from the event. On success the joined count drops by one and this
     * service sends EVENT_USER_DEL_ACTION with that user id boxed as a Long.
     */
    public int delApplyer(long user, EventInfo eventInfo, String referenceMobile) {
        if (eventInfo == null) {
            return -1;
        }
        int rst = eventNao.delEventApplyer(user, eventInfo.id, referenceMobile);
        if (rst == 0) {
            eventInfo.hasJoinUser--;
            notifyMessage(GlobalMsgID.EVENT_USER_DEL_ACTION, Long.valueOf(user));
        }
        return rst;
    }

    /**
     * The status is set to STROY_DRAFT before the update because the change travels inside the
     * EventInfo passed to updateEvent. The old status is restored if the DAO returns non-zero, so
     * a failed call leaves the object as it was. auditEvent follows the same steps with
     * STROY_AUDIT.
     */
    public int stopAuditEvent(EventInfo eventInfo) {
        if (eventInfo == null) {
            return -1;
        }
        Resfrag fragment = eventInfo.resfrag;
        int cache = fragment.status;
        fragment.status = Resfrag.STROY_DRAFT;
        int rstCode = eventNao.updateEvent(eventInfo);
        if (rstCode != 0) {
            eventInfo.resfrag.status = cache;
        }
        return rstCode;
    }

    public int auditEvent(EventInfo eventInfo) {
        if (eventInfo == null) {
            return -1;
        }
        Resfrag fragment = eventInfo.resfrag;
        int cache = fragment.status;
        fragment.status = Resfrag.STROY_AUDIT;
        int rstCode = eventNao.updateEvent(eventInfo);
        if (rstCode != 0) {
            eventInfo.resfrag.status = cache;
        }
        return rstCode;
    }

    /**
     * Runs on the background thread started by msgArrival. It walks TRUNK_PATH_TRACK two levels
     * deep, taking the regular files of each subfolder, and uploads them one at a time, blocking
     * on each upload. Losing the connection ends the whole run at once, and a failed upload leaves
     * its file in place for the next connection.
     */
    private void doUploadDriveData() {
        File drivePath = new File(StorageMgr.TRUNK_PATH_TRACK);
        File[] uploadPaths = drivePath.listFiles();
        // listFiles returns null for a missing folder, so the null check covers that case as well
        // as an empty folder.
        if (!drivePath.isDirectory() || uploadPaths == null || uploadPaths.length == 0) {
            return;
        }
        for (File uploadPath : uploadPaths) {
            File[] files = uploadPath.listFiles();
            if (!uploadPath.isDirectory() || files == null || files.length == 0) {
                continue;
            }
            for (File file : files) {
                if (!file.isFile()) {
                    continue;
                }
                // Checked again before each file, so a dropped connection stops the run between
                // uploads.
                if (!AppLib.getInstance().phoneMgr.netMgr.isInternetConnected()) {
                    return;
                }
                // A type of 2 or -1 skips just this file, so it waits for the next trigger while
                // later files are still uploaded.
                int type = isGpsAndSensorFileName(file);
                String desPath;
                // Type 0 goes under UploadInfo type path 5 and type 1 under type path 7.
                if (type == 0) {
                    desPath = UploadInfo.getTypePath(5);
                } else if (type == 1) {
                    desPath = UploadInfo.getTypePath(7);
                } else {
                    continue;
                }
                String zipName = file.getName().split("@")[0];
                MapUtils.parseCameraTimeStr(zipName.substring(0, 14), true);
                StringBuilder builder = new StringBuilder("");
                builder.append(desPath);
                builder.append("/");
                builder.append(file.getName().split("@")[1].replace(".zip", ""));
                builder.append("/");
                builder.append(zipName.substring(0, 4));
                builder.append("/");
                builder.append(zipName.substring(4, 6));
                builder.append("/");
                builder.append(zipName.substring(6, 8));
                builder.append("/");
                desPath = builder.toString() + zipName + ".zip";
                QQUploadListener listener = new QQUploadListener();
                VLog.v(TAG, "驾驶数据上传路径：" + desPath);
                AppLib.getInstance().cloudMgr.upload2ALiYun(file, desPath, listener, false);
                // 等待上传完成或失败
                while (!listener.isDone()) {
                    TimeUtils.sleep(100);
                }
                // uploadResult is set only by onFinish, so after an error the record is not
                // updated and the local file is kept.
                if (listener.uploadResult != null) {
                    LocalStoryService storyService = LocalStoryService.instance();
                    // The track record is looked up by its local path before the file is deleted,
                    // then pointed at the remote path, so the record still leads somewhere once
                    // the file is gone.
                    MotionTrack track = storyService.trackDao.queryByResourcePath(file.getAbsolutePath());
                    if (track != null) {
                        storyService.trackDao.updateResourcePath(track.id, listener.uploadResult.remotePath);
                    }
                    file.delete();
                    // For GPS tracks the separate GPS data file goes into the same remote folder
                    // under its own name. This second upload is not waited for; its listener
                    // records the remote path in onFinish after super has set uploadResult.
                    if (track != null && track.isGpsTrack()) {
                        File gpsFile = new File(track.gpsDataPath);
                        if (gpsFile.exists()) {
                            String path = builder.toString() + gpsFile.getName();
                            QQUploadListener uplaodListener = new QQUploadListener() {
                                @Override
                                public void onFinish(Object data) {
                                    super.onFinish(data);
                                    LocalStoryService storyService = LocalStoryService.instance();
                                    storyService.trackDao.updateRemoteGpsDatas(track.id, uploadResult.remotePath);
                                }
                            };
                            VLog.v(TAG, "驾驶数据上传路径2：" + desPath);
                            AppLib.getInstance().cloudMgr.upload2ALiYun(gpsFile, path, uplaodListener, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * 0：保险设备，1：非保险设备，2：以BSSID命名（会尝试重命名为设备UUID），-1：不符合命名
     */
    public static int isGpsAndSensorFileName(File file) {
        // After .zip is stripped and the name is split on @, there must be exactly two parts, and
        // the first must be 14 digits, an underscore and 1 to 8 digits. The second part is checked
        // against a hyphenated 8-4-4-4-12 layout; any other second part is treated as a
        // BSSID-named file.
        if (!file.getName().endsWith(".zip")) {
            return -1;
        }
        String[] names = file.getName().replace(".zip", "").split("@");
        if (names == null || names.length != 2) {
            return -1;
        }
        Pattern p = Pattern.compile("([0-9]{14})_([0-9]{1,8})");
        Matcher matcher = p.matcher(names[0]);
        if (!matcher.matches()) {
            return -1;
        }
        p = Pattern.compile("([0-9]{8})-([0-9, a-z, A-Z]{2})([0-9, a-z, A-Z]{2})-([0-9, a-z, A-Z]{4})" +
                "-([0-9, a-z, A-Z]{2})([0-9, a-z, A-Z]{2})-([0-9, a-z, A-Z]{4})([0-9, a-z, A-Z]{8})");
        matcher = p.matcher(names[1]);
        if (!matcher.matches()) {
            // The BSSID comes from the parent folder name through getFileExtension. When the
            // device manager maps it to a UUID, the file is renamed with the same timestamp and
            // that UUID, but the method still returns 2, so the renamed file is uploaded on a
            // later run, when it returns 0 or 1.
            String bssid = FileUtils.getFileExtension(file.getParentFile());
            String uuid = AppLib.getInstance().devMgr.getUuidByBssidFlag(bssid);
            if (uuid != null) {
                file.renameTo(new File(file.getParent(), names[0] + "@" + uuid + ".zip"));
            }
            return 2;
        }
        // Names with a matching id are split into insured devices (0) and all others (1) by
        // Device.isInsureDev.
        if (Device.isInsureDev(names[1])) {
            return 0;
        }
        return 1;
    }

    @Override
    public boolean msgArrival(int what, Object msg) {
        if (GlobalMsgID.PHONE_INTERNET_CONNECTED == what) {
            if (!isUploadGpsSensorData && AppLib.getInstance().configMgr.isAllowCollectDriveData()) {
                new VRunnable("upload_camera_gps_sensor_2svr") {
                    @Override
                    public void vrun() {
                        if (isUploadGpsSensorData) {
                            return;
                        }
                        isUploadGpsSensorData = true;
                        try {
                            doUploadDriveData();
                        } catch (Exception e) {
                            VLog.e(TAG, e);
                        }
                        isUploadGpsSensorData = false;
                    }
                }.start();
            }
        }

        return false;
    }

    /**
     * Turns the callback interface into state that doUploadDriveData can poll: onFinish stores the
     * UploadInfo result and onUpError sets hasError, while the size and start callbacks do
     * nothing.
     */
    class QQUploadListener implements ISvrUploadListener {
        UploadInfo uploadResult;
        boolean hasError;

        @Override
        public void onUploadSize(Object data) {

        }

        /**
         * Done on either outcome; a successful finish is told apart from an error by uploadResult
         * being non-null.
         */
        boolean isDone() {
            return hasError || uploadResult != null;
        }

        @Override
        public void onUpError(Object data, Exception ex) {
            hasError = true;
        }

        @Override
        public void onFinish(Object data) {
            uploadResult = (UploadInfo) data;
        }

        @Override
        public void onStart(Object data) {

        }
    }
}
