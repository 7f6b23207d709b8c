/*
 * Uploads a story fragment's local files one at a time and then submits the fragment, or a shared
 * event wrapping it, to the server, optionally handing the result to a third-party share target.
 * startUpload builds an ordered queue of UploadInfo items from the cover, the motion track and
 * each resource, then checks for upload permission and starts the first item. Each upload reports
 * back through uploadListener, whose onFinish writes remote paths into the cloned fragment and
 * whose onUpError counts retries. Both callbacks call checkSubmitResult, which advances curIndex
 * and either uploads the next item or, once the queue is done, submits in the background. The
 * queue, the shared index, the error counts and the progress dialog are handler state shared by
 * all these steps.
 */
package com.bririrex.app.ui.handlerview;

import android.content.Context;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;

import com.fennera.geometry.R;
import com.bririrex.app.VApplication;
import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.cloud.TokenMgr;
import com.bririrex.app.sdk.bz.paiyouq.dao.ResFragDao;
import com.bririrex.app.sdk.bz.paiyouq.model.CityCode;
import com.bririrex.app.sdk.bz.paiyouq.model.EventInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.MotionTrack;
import com.bririrex.app.sdk.bz.paiyouq.model.ResObj;
import com.bririrex.app.sdk.bz.paiyouq.model.Resfrag;
import com.bririrex.app.sdk.bz.paiyouq.model.TrackPointData;
import com.bririrex.app.sdk.bz.paiyouq.model.UploadInfo;
import com.bririrex.app.sdk.bz.paiyouq.service.LocalStoryService;
import com.bririrex.app.sdk.bz.paiyouq.service.StorageService;
import com.bririrex.app.sdk.bz.usermgr.SErrCode;
import com.bririrex.app.sdk.bz.usermgr.ServerApiPre;
import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.bririrex.app.sdk.bz.usermgr.listener.ISvrUploadListener;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.sharedata.VSingleFile;
import com.bririrex.app.sdk.utils.CommonUtil;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.RemoteUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.ui.activity.AbsActionbarActivity;
import com.bririrex.app.ui.logonshare.Platform;
import com.bririrex.app.ui.util.DisplayUtils;
import com.bririrex.app.ui.util.ShareUtils;
import com.bririrex.app.ui.util.VToast;
import com.bririrex.app.ui.widget.dialog.WaitingDialog;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享上传处理
 */
public class ShareUploadHandler extends AbsHandler{
    private static final String TAG = "ShareUploadHandler";
    /**
     * Created on first progress update or by startUpload, and dismissed on abort, on total failure
     * and after submission.
     */
    private WaitingDialog progressDlg = null;
    /**
     * A file is attempted at most this many times; on the last failure it is skipped, or the whole
     * upload is aborted if it is mandatory.
     */
    private static final int MAX_UPLOAD_ERROR_NUM = 3;
    
    private EventInfo eventInfo;
    private Resfrag fragment;
    /**
     * Short screen side in pixels; sigleHeight is a 16:9 height derived from it, and both size the
     * preview image for GPS-image shares.
     */
    private int sigleWidth = 0;
    private int sigleHeight = 0;
    /**
     * Index into uploadList of the item being uploaded; it is shared by the callbacks,
     * checkSubmitResult and the progress text.
     */
    private int curIndex = 0;
    /**
     * Failure count per queued item; an entry is removed when that item later succeeds, so at the
     * end it holds only the items that used up their attempts.
     */
    private HashMap<UploadInfo, Integer> uploadErrMap = new HashMap<>();
    /**
     * Upload order: cover first, then track thumbnail and GPS file, then each resource in fragment
     * order, with extra thumbnail or zip items placed before their video.
     */
    private List<UploadInfo> uploadList = new ArrayList<>();
    /**
     * Successful uploads keyed by local path in completion order; startUpload never clears it, so
     * a path uploaded by an earlier call on this handler is reused instead of sent again.
     */
    private LinkedHashMap<String, UploadInfo> uploadOks = new LinkedHashMap<>();
    /**
     * Items whose final failure aborts the whole upload instead of being skipped.
     */
    private HashSet<UploadInfo> uploadMusts = new HashSet<>();
    private Platform platform;
    private UploadInfo coverInfo;
    private AbsActionbarActivity activity;
    private String trafficPoliceWeibo;
    /**
     * Used by startUpload to ignore a second call that comes within 1000 ms of the previous one.
     */
    private long lastUploadTime = System.currentTimeMillis();
    private boolean isAllowCompress;
    private boolean isAllowFail;
    private boolean isShareEvent;
    private boolean isAudit;
    
    private ISvrUploadListener uploadListener = new ISvrUploadListener() {

        @Override
        public void onStart(Object obj) {
            // Shows or refreshes the progress dialog for the item that is starting.
            updateProgress((UploadInfo) obj);
        }

        @Override
        public void onFinish(Object obj) {
            UploadInfo uploadInfo = (UploadInfo) obj;
            // The cover upload fills in the fragment's cover path and average colour; a cover that
            // shares its path with a resource also matches in the loop below.
            if(coverInfo!=null && coverInfo.localPath.equals(uploadInfo.localPath)){
                fragment.coverPath = uploadInfo.remotePath;
                fragment.averageColor = uploadInfo.imageAve;
            }
            
            //轨迹文件上传后记录远程路径
            if(uploadInfo.resType==UploadInfo.RES_TYPE_GPS){
                fragment.track.gpsDataPath = uploadInfo.remotePath;
            }
            else if(uploadInfo.resType==UploadInfo.RES_TYPE_GPSIMG){
                fragment.track.thumbUrl = uploadInfo.remotePath;
                fragment.track.averageColor = uploadInfo.imageAve;
            }else{
                // All other types are matched to resources by local path, thumbnail path or, for
                // type 16, the attached resource file. An average colour that is already set is
                // never overwritten.
                for(ResObj res: fragment.resobjs){
                    // The resource whose own file was uploaded takes the remote path, plus the
                    // H.265 path for H.265 videos; any track point whose image name equals the
                    // resource name is updated and saved through pointDao.
                    if(res.localPath.equals(uploadInfo.localPath)){
                        //通过上传图片返回更新平均色
                        if(StringUtils.isEmpty(res.averageColor) && !StringUtils.isEmpty(uploadInfo.imageAve)){
                            res.averageColor = uploadInfo.imageAve;
                        }
                        if(res.isH265Video){
                            res.remotePathH265 = uploadInfo.remotePathH265;
                        }
                        res.remotePath = uploadInfo.remotePath;
                        if(fragment.track!=null && fragment.track.trackPointDatas!=null){
                            for(TrackPointData data : fragment.track.trackPointDatas){
                                String imgName = data.imgName;
                                if(null!=imgName && null!=res.name && res.name.equals(imgName)){
                                    data.imgRemotePath = uploadInfo.remotePath;
                                    data.averageColor = uploadInfo.imageAve;
                                    LocalStoryService.instance().pointDao.update(data);
                                }
                            }
                        }
                    }
                    // A video thumbnail uploaded as its own item replaces the local thumbnail path
                    // with the remote one.
                    if(uploadInfo.localPath.equals(res.thumbPath)){
                        //通过上传图片返回更新平均色
                        if(StringUtils.isEmpty(res.averageColor) && !StringUtils.isEmpty(uploadInfo.imageAve)){
                            res.averageColor = uploadInfo.imageAve;
                        }
                        res.thumbPath = uploadInfo.remotePath;
                    }
                    // The zip path is checked as well because startUpload uploads the zipped copy
                    // of the resource file when one could be created.
                    if(uploadInfo.resType == UploadInfo.RES_TYPE_SPORT && !StringUtils.isEmpty(res.resourcePathLocal)
                        && (uploadInfo.localPath.equals(res.resourcePathLocal)
                            || uploadInfo.localPath.equals(FileUtils.getFileNameNoEx(res.resourcePathLocal)+".zip"))){
                        res.resourcePath = uploadInfo.remotePath;
                    }
                }
            }
            // Recording success by local path lets uploadNext and the first-upload step skip a
            // path that was already sent.
            uploadOks.put(uploadInfo.localPath, uploadInfo);
            VLog.v(TAG, "upload success: "+uploadInfo.localPath);
            uploadErrMap.remove(uploadInfo);
            // Advances to the next item; a success never aborts.
            checkSubmitResult(false);
        }

        @Override
        public void onUploadSize(Object obj) {
            updateProgress((UploadInfo) obj);
        }

        @Override
        public void onUpError(Object obj, Exception e) {
            boolean isAbort = false;
            // Failure counting starts at 1 on the first error for an item.
            int num = 1;
            UploadInfo uploadInfo = (UploadInfo) obj;
            if(uploadErrMap.containsKey(uploadInfo)){
                num = uploadErrMap.get(uploadInfo)+1;
            }
            uploadErrMap.put(uploadInfo, num);
            // Stepping back one here means the increment in checkSubmitResult lands on the same
            // index, so the item is retried. With the limit of 3, the first two failures retry and
            // the third either aborts for a mandatory item or moves on to the next.
            if(num<MAX_UPLOAD_ERROR_NUM){
                curIndex--;
            }
            else if(uploadMusts.contains(uploadInfo)){
                isAbort = true;
            }
            checkSubmitResult(isAbort);
            VLog.v(TAG, "error to upload num "+num+" "+uploadInfo.localPath);
        }
    };
    private StorageService storageMgr;
    private String waitingText ;

    /**
     * Runs after every finished or failed item. It aborts, uploads the next item, or, after the
     * last item, submits the fragment or event in the background and shows the outcome.
     */
    private void checkSubmitResult(boolean isAbort){
        if(isAbort){
            progressDlg.dismiss();
            VToast.makeShort(R.string.svr_network_err);
            return;
        }
        
        // The pre-increment is what moves the queue forward; after an error it cancels the
        // decrement from onUpError.
        if((++curIndex)<uploadList.size()){
            uploadNext();
            return;
        }
        //全部上传失败
        else if(!uploadList.isEmpty() && uploadErrMap.size() == uploadList.size()){
            progressDlg.dismiss();
            VToast.makeShort(R.string.svr_network_err);
            return;
        }
        
        //上传资源到发布
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, SvrRstWrapper<String>>() {
            @Override
            protected SvrRstWrapper<String> doInBackground(Object... params) {
                // The size before pruning tells a fragment that had no resources apart from one
                // whose resources all failed.
                int initSize = fragment.resobjs.size();
                Iterator<ResObj> its = fragment.resobjs.iterator();
                while(its.hasNext()){
                	ResObj curRes = its.next();
                	//没有上传成功路径的资源删除
                	if(StringUtils.isEmpty(curRes.remotePath) && StringUtils.isEmpty(curRes.remotePathH265)){
                		its.remove();
                	}
                }
                //分享上传资源都失败，提示上传失败
                if(fragment.resobjs.size()==0 && initSize!=0){
                	// This result carries fault code -1, which onPostExecute reports as a network
                	// error.
                	return new SvrRstWrapper<String>(String.valueOf(-1), -1);
                }
                
                //分享事件
                if (isShareEvent) {
                    eventInfo.resfrag = fragment;
                    int faultNo = 0;
                    // A new event (id not positive) is created; an existing one is audited or
                    // updated depending on isAudit.
                    if(eventInfo.id <= 0){
                        if(isAudit){
                            eventInfo.resfrag.status = 7;
                        }
                        faultNo = storageMgr.creatEvent(eventInfo);
                    }
                    else{
                        if(isAudit){
                            faultNo = storageMgr.auditEvent(eventInfo);
                        }else{
                            faultNo = storageMgr.updateEvent(eventInfo);
                        }
                    }
                    if(faultNo == 0){
                        return new SvrRstWrapper<String>(String.valueOf(0));
                    }
                    else if(faultNo==SErrCode.ACCOUNT_SHARE_COMMIT_VCODE_ERR){
                        return new SvrRstWrapper<String>(String.valueOf(-1), faultNo);
                    }
                    else{
                        return new SvrRstWrapper<String>(String.valueOf(-1));
                    }
                }
                // Plain shares submit the fragment itself; the returned wrapper carries the share
                // URL used below.
                return storageMgr.insertResFrag2Svr(fragment);
            }
            
            @Override
            protected void onPostExecute(SvrRstWrapper<String> result) {
                progressDlg.dismiss();
                // The commit-limit code is checked first so it gets its own message, which
                // includes the lock time when the user manager has one.
                int errCode = result.faultNo;
                //由于达到提交次数限制弹框
                if(SErrCode.ACCOUNT_SHARE_COMMIT_VCODE_ERR == errCode){
                    if(!StringUtils.isEmpty(AppLib.getInstance().userMgr.getLockTime())) {
                        VToast.makeLong(MessageFormat.format(getString(R.string.limt_error_tip), AppLib.getInstance().userMgr.getLockTime()));
                    }else{
                        VToast.makeLong(R.string.account_share_commit_limt_error);
                    }
                    return;
                }
                if(errCode!=0) {
                    VToast.makeShort(R.string.svr_network_err);
                    return;
                }else if(!isShareEvent){
                    // For non-event shares the share URL, a platform-specific title and
                    // description, and a preview image are handed to the third-party share
                    // handler.
                    String url = result.obj;
                    String title = getTitle(platform, fragment);
                    String des = getDes(platform, fragment);
                    String imageSrc = null;
                    // Scans successful uploads in completion order, skipping entries from earlier
                    // calls that are not in the current queue. The first GPS image gives a sized
                    // download URL but the scan goes on, and the first plain image replaces it and
                    // stops the scan.
                    Iterator<Map.Entry<String, UploadInfo>> it = uploadOks.entrySet().iterator();
                    while(it.hasNext()){
                        Map.Entry<String, UploadInfo> entry = it.next();
                        UploadInfo uploadInfo = entry.getValue();
                        if(!uploadList.contains(uploadInfo)){
                            continue;
                        }
                        int type = uploadInfo.resType;
                        if(type==UploadInfo.RES_TYPE_GPSIMG || type==UploadInfo.RES_TYPE_IMG){
                            if(imageSrc==null){
                                if(type==UploadInfo.RES_TYPE_GPSIMG){
                                    // With a short side of 1080 px, sigleWidth is 1080 and
                                    // sigleHeight is 1080*9/16 = 607, so the requested image is
                                    // 360 x 202.
                                    int shareW = sigleWidth/3,shareH = sigleHeight/3;
                                    imageSrc = RemoteUtils.getImgDownUrls(uploadInfo.remotePath, shareW, shareH);
                                }else{
                                    imageSrc = uploadInfo.remotePath;
                                    break;
                                }
                            }
                            else if(type == UploadInfo.RES_TYPE_IMG){
                                imageSrc = uploadInfo.remotePath;
                                break;
                            }
                        }
                    }
                    if(platform!=null){
                        ShareThirdPlatformHandler.doShare(platform, title, des, url, imageSrc, fragment.trafficEvt, trafficPoliceWeibo);
                    }
                }
                // Partial success: with 5 queued items and 2 exhausted failures, the message is
                // formatted with 3 and 2.
                if(uploadErrMap.size()>0){
                    VToast.makeShort(MessageFormat.format(getString(R.string.upload_p_success),
                        uploadList.size()-uploadErrMap.size(), uploadErrMap.size()));
                }
                else{
                    // On full success the toast is delayed 500 ms on the global UI handler, and
                    // other screens are told to refresh their content.
                    VApplication.getApplication().globalUiHanlder.postDelayed(new Runnable() {
                        public void run() {
                            if(isShareEvent){
                            	if(!isAudit){
                            		VToast.makeShort(R.string.event_save_draft);
                            	}
                            }else{
                            	VToast.makeShort(R.string.upload_success);
                            }
                            
                        }
                    }, 500);
                    AppLib.getInstance().userMgr.notifyMessage(GlobalMsgID.ONROAD_REFRESH_CONTENT, null);
                }

                // Records when this share finished; every path that reaches here also closes the
                // calling activity.
                VParams.putParam("onroad_share_last_time_taglong", System.currentTimeMillis());
                activity.finish();
            }
            
        });
    }

    /**
     * Returns the compression size limit in bytes: 1024*1024 = 1048576 by default, halved to
     * 524288 when the traffic event's area code resolves to one specific city code.
     */
    private static long getCompressMaxLenght(Resfrag frag) {
        long length = 1024 * 1024;
        if (frag != null && frag.trafficEvt != null) {
            if (CityCode.getCityCodeFromSeverData(frag.trafficEvt.areaCode, true) == CityCode.NANJING_CITYCODE) {
                length = length / 2;
            }
        }
        return length;
    }
    
    /**
     * Chooses the share description. With no platform, or a platform other than the two handled
     * cases, it is the fragment's own description. One case picks a traffic text, a generic text
     * or a text with the user's nickname; the other uses a single space.
     */
    private String getDes(Platform platform, Resfrag frag) {
        String des = frag.des;
        if(platform==null){
            return des;
        }
        switch (platform) {
        case WeChat_Friend:
            //路况
            if(frag.trafficEvt!=null){
                des = getString(R.string.share_wechat_traffic_des);
            }
            else if(StringUtils.isEmpty(frag.des)){
                des = getString(R.string.share_wechat_des);
            }else{
                des = MessageFormat.format(getString(R.string.share_wechat_user_des),
                    frag.user!=null?frag.user.getShowNickName():"");
            }
            break;
        case WeChat:
            des = " ";
            break;
        default:
            break;
        }
        return des;
    }

    /**
     * Chooses the share title. It starts from the fragment title, or a title derived from the
     * description when the title is empty. For the two handled platforms the description is used
     * when present; otherwise a traffic title or a nickname-based title is used.
     */
    private String getTitle(Platform platform, Resfrag frag) {
        String title = frag.title;
        if(StringUtils.isEmpty(frag.title)){
            title = ResFragDao.getResFragTitleFromDes(frag.des);
        }
        if(platform==null){
            return title;
        }
        switch (platform) {
        case WeChat:
            if(frag.trafficEvt!=null){
                title = StringUtils.isEmpty(frag.des)?getString(R.string.share_wechat_traffic_title):frag.des;
            }
            else if(StringUtils.isEmpty(frag.des)){
                title = MessageFormat.format(getString(R.string.share_wechat_title),
                    frag.user!=null?frag.user.getShowNickName():"");
            }else{
                title = frag.des;
            }
            break;
        case WeChat_Friend:
            //路况
            if(frag.trafficEvt!=null){
                title = StringUtils.isEmpty(frag.des)?getString(R.string.share_wechat_friend_traffic_title):frag.des;
            }
            else if(StringUtils.isEmpty(frag.des)){
                title = MessageFormat.format(getString(R.string.share_wechat_friend_title),
                    frag.user!=null?frag.user.getShowNickName():"");
            }
            else{
                title = frag.des;
            }
            break;
        default:
            break;
        }
        return title;
    }

    /**
     * Compression applies only when it is allowed, the resource type is an image type and the path
     * is not a video. Fragments of type 2 always compress. Other fragments skip images already
     * known to the local image store or owned by VSingleFile.
     */
    private static boolean isSuportCompress(boolean isAllowCompress, String path, 
                                        int fragTypeId, int resourceTpe) {
        if (!isAllowCompress) {
            return false;
        }
        if (!UploadInfo.isImageFile(resourceTpe)) {
            return false;
        }
        if (FileUtils.isVideo(path)) {
            return false;
        }
        if (fragTypeId == 2) {
            return true;
        } else {
            // singleFile 不压
            if (AppLib.getInstance().localResMgr.imageDao.isContainPath(path) || VSingleFile.isMine(path)) {
                return false;
            }
            return true;
        }
    }
    
    public ShareUploadHandler(Context context, View entryView) {
        super(context, entryView);
        // The storage service and the default progress text are fixed at construction; startUpload
        // may later replace the text for event shares.
        storageMgr = AppLib.getInstance().userMgr.storageMgr;
        waitingText = getString(R.string.upload_progress_new);
    }

    @Override
    public void refreshUI() {
        
    }

    @Override
    public void onDestroy() {
        
    }

    @Override
    public void onPause() {
        
    }

    @Override
    public void onResume() {
        
    }
    
    
    /**
     * Fills the waiting text with "(index/total) percent". For example, item 2 of 5 with 512 of
     * 2048 bytes sent shows "(2/5) 25%"; a zero total shows 0% and avoids dividing by zero.
     */
    private void updateProgress(UploadInfo uploadInfo){
        if (progressDlg == null) {
            VLog.v(TAG, "updateProgress progressDlg == null, new progress");
            progressDlg = WaitingDialog.createGeneralDialog(context, String.format(waitingText, ""));
        }
        if (!progressDlg.isShowing()) {
            VLog.v(TAG, "updateProgress !progressDlg.isShowing(), progressDlg.show(300)");
            progressDlg.show(300);
        }
        if (0 != uploadInfo.total) {
            progressDlg.updateText(String.format(waitingText,
                "(" + (curIndex + 1) + "/" + uploadList.size() + ") " + uploadInfo.current * 100L / uploadInfo.total
                    + "%"));
        } else {
            progressDlg.updateText(String.format(waitingText,
                "(" + (curIndex + 1) + "/" + uploadList.size() + ") 0%"));
        }
    }
    
    /**
     * Uploads the item at curIndex, or replays a cached success through onFinish so the queue
     * still advances without sending the file again.
     */
    private void uploadNext() {
        if (curIndex < uploadList.size()) {
            UploadInfo uploadInfo = uploadList.get(curIndex);
            UploadInfo tmpInfo = uploadOks.get(uploadInfo.localPath);
            if (tmpInfo != null) {
				updateProgress(tmpInfo);
                uploadListener.onFinish(tmpInfo);
            } else {
				updateProgress(uploadInfo);
                storageMgr.upload(uploadInfo, uploadListener);
            }
        }
    }

    public synchronized Platform getSyncSharePlatform() {
        return platform;
    }
    
    public void setShareAtTrafficPoliceweibo(String trafficPoliceWeibo) {
        this.trafficPoliceWeibo = trafficPoliceWeibo;
    }
    
    /**
     * Checks that the target app is installed before accepting a platform. Each handled case sets
     * the package, and all but one also set a launcher class; other platforms are checked with an
     * empty AppInfo. On failure it returns false and keeps the previous platform, while null is
     * always accepted and clears it.
     */
    public synchronized boolean setSyncSharePlatform(Platform platform) {
        // 检查平台是否安装
        if (platform != null) {
            ShareUtils.AppInfo info = new ShareUtils.AppInfo();
            switch (platform) {
            case WeChat:
                info.appPkgName = "com.tencent.mm";
                info.appLauncherClassName = "com.tencent.mm.ui.tools.ShareImgUI";
                break;
            case WeiBo:
                info.appPkgName = "com.sina.weibo";
                break;
            case QQ:
                info.appPkgName = "com.tencent.mobileqq";
                info.appLauncherClassName = "com.tencent.mobileqq.activity.JumpActivity";
                break;
            case Facebook:
                info.appPkgName = "com.facebook.katana";
                info.appLauncherClassName = "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias";
                break;
            case Instagram:
                info.appPkgName = "com.instagram.android";
                info.appLauncherClassName = "com.instagram.share.common.ShareHandlerActivity";
                break;
            case Twitter:
                info.appPkgName = "com.twitter.android";
                info.appLauncherClassName = "com.twitter.composer.ComposerShareActivity";
                break;
            case WhatsApp:
                info.appPkgName = "com.whatsapp";
                info.appLauncherClassName = "com.whatsapp.ContactPicker";
                break;
            default:
                break;
            }
            
            if (!ShareUtils.getInstance().isInstallApp(info, true)) {
                return false;
            }
        }
        this.platform = platform;
        return true;
    }
    
    /**
     * Entry point for events. With isCompress set it uploads the event's fragment with compression
     * and partial failure allowed, and the event is submitted once the queue is done. Otherwise no
     * files are uploaded: the event is only saved or audited on the server, after its current
     * status there has been checked.
     */
    public synchronized void startUpload(AbsActionbarActivity activity, EventInfo event, boolean isCompress, final boolean isAudit){
    	eventInfo = event;
    	this.isAudit = isAudit;
        isShareEvent = event!=null;
        if (isShareEvent) {
            if(isAudit){
                waitingText = getString(R.string.submint_progress_new);
            }else{
                waitingText = getString(R.string.save_progress_new);
            }
        }
        if(isCompress){
            startUpload(activity, eventInfo.resfrag, true, true);
        }else{
        	SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Integer>(){
        		// A local result code that onPostExecute reads as "status does not allow this
        		// operation".
        		int statusInvalid = 2;
        		@Override
                protected Integer doInBackground(Object... params) {
        			//查询服务器上的事件状态，仅特定状态的事件允许保存
        			SvrRstWrapper<EventInfo> queryEventInfo = storageMgr.eventNao.queryEvent(event.id);
        			int ret = queryEventInfo.faultNo;
        			// A nonzero query fault is returned as is, so the commit-limit and not-exist
        			// codes reach onPostExecute.
        			if(ret != 0){
        				return ret;
        			}
        			EventInfo serverEvent = queryEventInfo.obj;
        			
        			if(serverEvent == null){
        				return -1;
        			}else{
        				// Only a server copy still in draft or in audit-rejected status may be
        				// updated or audited.
        				if(!(serverEvent.resfrag.status == Resfrag.STROY_DRAFT || 
        						serverEvent.resfrag.status == Resfrag.STROY_AUDIT_REJECT)){
        					return statusInvalid;
        				}else{
                            if(isAudit){
                                ret = storageMgr.auditEvent(event);
                            }else{
                                ret = storageMgr.updateEvent(event);
                            }
        				}
        			}
        			return ret;
        		}
        		@Override
        		protected void onPostExecute(Integer result) {
        			if(result == 0){
		                if(!isAudit){
		                    VToast.makeShort(R.string.event_save_draft);
		                }
		                activity.finish();
        			}else{
        			    // When the server no longer has the event, the local copy is marked
        			    // deleted and the activity stays open.
        			    if(result == SErrCode.FRAGMENT_ERR_NO_EXIST){
        			        event.isDelete = true;
        			        VToast.makeShort(R.string.event_no_exist);
        			        return;
        			    }
        			    if(result == statusInvalid){
        			        VToast.makeShort(R.string.event_status_cannot_audit);
        			        return;
        			    }
        			    //由于达到提交次数限制弹框
        			    if(SErrCode.ACCOUNT_SHARE_COMMIT_VCODE_ERR == result){
        			    	if(!StringUtils.isEmpty(AppLib.getInstance().userMgr.getLockTime())) {
        			    		VToast.makeLong(MessageFormat.format(getString(R.string.limt_error_tip), AppLib.getInstance().userMgr.getLockTime()));
        			        }else{
        			        	VToast.makeLong(R.string.account_share_commit_limt_error);
        			        }
        			        return;
        			    }
        			    VToast.makeShort(R.string.svr_network_err);
        			}
        		}
        	});
        }
    }
    
    /**
     * @param isAllowCompress 是否允许压缩
     * @param isAllowFail 是否允许局部失败
     */
    public synchronized void startUpload(AbsActionbarActivity activity, Resfrag frag, boolean isAllowCompress, boolean isAllowFail){
        // Repeated calls within one second are ignored; this check comes before any state is
        // reset, so a running queue is left alone.
        if(System.currentTimeMillis()-lastUploadTime<1000){
            return;
        }
        lastUploadTime = System.currentTimeMillis();
        this.activity = activity;
        this.isAllowCompress = isAllowCompress;
        this.isAllowFail = isAllowFail;
        //分享上传时元素变化复制一份fragment进行处理
        fragment = frag.clone();
        fragment.resobjs = new ArrayList<ResObj>();
        if(frag.resobjs!=null) {
            for(ResObj resNew:frag.resobjs) {
                fragment.resobjs.add(resNew.clone());
            }
        }
        // Per-run state is reset here, but uploadOks is kept so already uploaded paths are not
        // sent again.
        curIndex = 0;
        uploadList.clear();
        uploadErrMap.clear();
        uploadMusts.clear();
        coverInfo = null;
        // A cover that is already a network URL needs no upload; a local cover is queued first and
        // is mandatory.
        if(!StringUtils.isEmpty(fragment.coverPath) && !StringUtils.isNetworkUrl(fragment.coverPath)){
            coverInfo = new UploadInfo();
            coverInfo.resType = 1;
            coverInfo.localPath = fragment.coverPath;
            coverInfo.createTime = System.currentTimeMillis();
            coverInfo.duration = 0;
            coverInfo.isAllowCompress = isSuportCompress(isAllowCompress, 
            		coverInfo.localPath, fragment.typeId, coverInfo.resType);
            coverInfo.compressMaxLenght = getCompressMaxLenght(fragment);
            uploadList.add(coverInfo);
            uploadMusts.add(coverInfo);
        }
        MotionTrack track = fragment.track;
        if(track!=null){
            track.userId = AppLib.getInstance().userMgr.getUser().serverUserId;
            boolean uploadThumb = false;
            // A track thumbnail that exists on disk is queued as mandatory, unless it is the cover
            // file, in which case the cover item takes its type, time and duration.
            if (!StringUtils.isEmpty(fragment.track.thumbUrl)
                && new File(fragment.track.thumbUrl).exists()) {
                UploadInfo uploadInfo = new UploadInfo();
                uploadInfo.resType = 4;
                uploadInfo.localPath = fragment.track.thumbUrl;
                uploadInfo.createTime = fragment.track.createTime;
                uploadInfo.duration = fragment.track.totalTime*1000L;
                uploadInfo.isAllowCompress = isSuportCompress(isAllowCompress, 
                		uploadInfo.localPath, fragment.typeId, uploadInfo.resType);
                uploadInfo.compressMaxLenght = getCompressMaxLenght(fragment);
                if (coverInfo != null && coverInfo.localPath.equals(uploadInfo.localPath)) {
                    coverInfo.resType = uploadInfo.resType;
                    coverInfo.createTime  = uploadInfo.createTime;
                    coverInfo.duration  = uploadInfo.duration;
                }
                else{
                    uploadList.add(uploadInfo);
                    uploadMusts.add(uploadInfo);
                }
                uploadThumb = true;
            }
            
            boolean uploadGps = false;
            // The GPS file is queued only when a thumbnail was queued and the file exists.
            if (uploadThumb 
                    && !StringUtils.isEmpty(fragment.track.gpsDataPath)
                    && new File(fragment.track.gpsDataPath).exists()) {
                UploadInfo uploadInfo = new UploadInfo();
                uploadInfo.resType = 3;
                uploadInfo.localPath = fragment.track.gpsDataPath;
                uploadInfo.createTime = fragment.track.createTime;
                uploadInfo.duration = fragment.track.totalTime*1000L;
                uploadInfo.isAllowCompress = isSuportCompress(isAllowCompress, 
                		uploadInfo.localPath, fragment.typeId, uploadInfo.resType);
                uploadInfo.compressMaxLenght = getCompressMaxLenght(fragment);
                uploadList.add(uploadInfo);
                uploadMusts.add(uploadInfo);
                uploadGps = true;
            }

            // A fragment with a track but no uploadable GPS file is not uploaded at all: the user
            // is told and no dialog is shown.
            if (!uploadGps) {
                VToast.makeLong(R.string.upload_gps_no_exit);
                return;
            }
        }
        
        for(ResObj obj: fragment.resobjs){
            UploadInfo uploadInfo = new UploadInfo();
            uploadInfo.resType = obj.type;
            uploadInfo.localPath = obj.localPath;
            uploadInfo.des = obj.des;
            uploadInfo.createTime = obj.createTime;
            uploadInfo.duration = obj.duration;
            uploadInfo.isH265Video = obj.isH265Video;
            uploadInfo.isAllowCompress = isSuportCompress(isAllowCompress, 
            		uploadInfo.localPath, fragment.typeId, uploadInfo.resType);
            uploadInfo.compressMaxLenght = getCompressMaxLenght(fragment);
            // A resource that is the cover file only gives its metadata to the cover item and is
            // not queued twice.
            if (coverInfo != null && coverInfo.localPath.equals(uploadInfo.localPath)) {
                coverInfo.resType = uploadInfo.resType;
                coverInfo.des = uploadInfo.des;
                coverInfo.createTime  = uploadInfo.createTime;
                coverInfo.duration  = uploadInfo.duration;
                continue;
            }
            else {
                // For type 2 resources the video itself is always mandatory. Its thumbnail is
                // queued as a separate mandatory image unless it is the same file as the cover;
                // with no cover, a thumbnail file that exists is queued.
                if(uploadInfo.resType==UploadInfo.RES_TYPE_VIDEO) {
                    uploadInfo.srcVideoName = obj.name;
                    uploadMusts.add(uploadInfo);
                    if (coverInfo == null ? FileUtils.isFileExist(obj.thumbPath) : !coverInfo.localPath.equals(obj.thumbPath)) {
                        UploadInfo thumbUploadInfo = new UploadInfo();
                        thumbUploadInfo.resType = 1;
                        thumbUploadInfo.localPath = obj.thumbPath;
                        thumbUploadInfo.createTime = obj.createTime;
                        thumbUploadInfo.duration = obj.duration;
                        thumbUploadInfo.isAllowCompress = isSuportCompress(isAllowCompress, 
                        		thumbUploadInfo.localPath, fragment.typeId, thumbUploadInfo.resType);
                        thumbUploadInfo.compressMaxLenght = getCompressMaxLenght(fragment);
                        uploadMusts.add(thumbUploadInfo);
                        uploadList.add(thumbUploadInfo);
                    }
                    
                    // An attached resource file is zipped next to itself with the same base name
                    // and a .zip suffix. The zip is uploaded if it was created, otherwise the raw
                    // file is; this item is optional unless partial failure is off.
                    if(!StringUtils.isEmpty(obj.resourcePathLocal) 
                        && new File(obj.resourcePathLocal).exists()){
                        List<File> resourceFiles = new ArrayList<File>();
                        resourceFiles.add(new File(obj.resourcePathLocal));
                        String fileZipPath = FileUtils.getFileNameNoEx(obj.resourcePathLocal)+".zip";
                        CommonUtil.zipFiles(resourceFiles, new File(fileZipPath),"");
                        UploadInfo resourceUploadInfo = new UploadInfo();
                        resourceUploadInfo.resType = 16;
                        resourceUploadInfo.localPath = obj.resourcePathLocal;
                        resourceUploadInfo.createTime = obj.createTime;
                        resourceUploadInfo.duration = obj.duration;
                        if(new File(fileZipPath).exists()){
                            resourceUploadInfo.localPath = fileZipPath;
                        }
                        uploadList.add(resourceUploadInfo);
                    }
                }
            }
            // The resource itself goes after any thumbnail or zip item created for it.
            uploadList.add(uploadInfo);
        }
        
        // When partial failure is not allowed, every queued item becomes mandatory, so any item
        // that uses up its attempts aborts the run.
        if(!isAllowFail){
            for (UploadInfo uploadInfo : uploadList) {
                uploadMusts.add(uploadInfo);
            }
        }
        progressDlg = WaitingDialog.createGeneralDialog(context, String.format(waitingText, ""));
        progressDlg.show(300);
        
        // The display metrics are turned to portrait so the shorter side is taken as the width,
        // whatever the device's orientation.
        DisplayMetrics dm = DisplayUtils.getDisplaySize(activity);
        int sigleW = Math.min(dm.widthPixels, dm.heightPixels);
        dm.heightPixels = Math.max(dm.widthPixels, dm.heightPixels);
        dm.widthPixels = sigleW;
        this.sigleWidth=sigleW;
        this.sigleHeight=sigleW * 9 / 16;
        
        SystemUtils.asyncTaskExec(new AsyncTask<Object, Void, Boolean>() {
            @SuppressWarnings("deprecation")
            @Override
            protected Boolean doInBackground(Object... params) {
                // Servers abroad need no token; otherwise an upload token must be obtainable
                // before any file is sent.
                if(ServerApiPre.isOnAbroad()) {
                    return Boolean.TRUE;
                }
                return TokenMgr.getQiniu(null, true) != null;
            }
            
            @Override
            protected void onPostExecute(Boolean result) {
                if(result){
                    // The index is clamped into the list. If the list is empty, loc becomes -1 and
                    // nothing is uploaded; the fragment is submitted directly.
                    int loc = curIndex;
                    if(curIndex>=uploadList.size()){
                        loc = uploadList.size()-1;
                    }
                    if(loc<0){
                        checkSubmitResult(false);
                        return;
                    }
                    // The first item either reuses a cached success or is started by calling
                    // onStart, which brings up the progress text before the upload begins.
                    UploadInfo uploadInfo = uploadList.get(loc);
                    UploadInfo tmpInfo = uploadOks.get(uploadInfo.localPath);
                    if (tmpInfo != null) {
                        updateProgress(tmpInfo);
                        uploadListener.onFinish(tmpInfo);
                    } else {
                        uploadListener.onStart(uploadInfo);
                        storageMgr.upload(uploadInfo, uploadListener);
                    }
                }else{
                    // Without a token nothing is uploaded; the dialog is closed and a network
                    // error is shown.
                    progressDlg.dismiss();
                    VToast.makeShort(R.string.svr_network_err);
                    return;
                }
            }
        });
    }
}
