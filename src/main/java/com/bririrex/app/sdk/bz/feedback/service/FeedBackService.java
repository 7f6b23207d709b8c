/*
 * Coordinates feedback themes and their reply messages between a remote service (serverNao), two
 * local tables (localDao for themes, interactDao for messages) and the push message store. Query
 * methods fetch from the server, stamp or upsert each result locally, then sort newest first;
 * themes also pass through add2RecentlyList, an in-memory cache that pulls the first page of
 * replies for any theme it has not yet seen. queryNewInteractions ties these together, refreshing
 * themes, storing messages and turning replies addressed to the current user into push
 * notifications. submitLogFile zips logs and info files, uploads the zip, then submits a feedback
 * naming the uploaded path. preInit must run first, since it creates every collaborator.
 */
package com.bririrex.app.sdk.bz.feedback.service;

import android.content.Context;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.feedback.db.FeedBackDao;
import com.bririrex.app.sdk.bz.feedback.db.FeedBackMsgDao;
import com.bririrex.app.sdk.bz.feedback.db.FeedBackNao;
import com.bririrex.app.sdk.bz.feedback.model.Feedback;
import com.bririrex.app.sdk.bz.feedback.model.FeedbackMsg;
import com.bririrex.app.sdk.bz.paiyouq.model.UploadInfo;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.push.db.VPushMsgDao;
import com.bririrex.app.sdk.bz.push.model.VPushConstant;
import com.bririrex.app.sdk.bz.push.model.VPushMsg;
import com.bririrex.app.sdk.bz.push.service.VPushService;
import com.bririrex.app.sdk.bz.usermgr.listener.ISvrUploadListener;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.model.device.TerminalDevice;
import com.bririrex.app.sdk.bz.usermgr.service.AccountService;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.utils.bean.VTask;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 意见反馈服务类
 */
public class FeedBackService extends AbsService {
    /**
     * Subfolder name under the camera log temp folder; createUploadZipFile writes the same literal
     * inline when copying app logs.
     */
    public static final String APP_LOG_FLODER_NAME = "android/";
    public static final String CAMERA_FILE_NAME = "baseCamera.txt";
	public static final String USER_FILE_NAME = "baseUser.txt";
	public static final String PHONE_FILE_NAME = "basePhone.txt";
	public static final String LOG_UPLOAD_ACTION_NAME = "myfile";

	private static final String TAG = "FeedBackService";
	/** 服务器请求数据服务类*/
	FeedBackNao serverNao;
	/** 主题本地数据库服务类*/
	public FeedBackDao localDao;
	/** 回复消息本地数据库服务类*/
	public FeedBackMsgDao interactDao;
	/** 账号服务对象 */
    AccountService accountService;
    /** 推送消息数据接管对象*/
    private VPushMsgDao pushMsgDao;
    /** 历史反馈信息 */
    private List<Feedback> recentlyFeedbacks;
	
	public FeedBackService(Context context) {
		super(context);
	}

	@Override
	public void preInit() {
		// Creates every collaborator; until this runs, the query and submit methods would
		// dereference null fields.
		this.serverNao = new FeedBackNao();
		this.localDao = new FeedBackDao(context);
		this.interactDao = new FeedBackMsgDao(context);
		this.accountService = AppLib.getInstance().userMgr;
        pushMsgDao = new VPushMsgDao(context);
        // In-memory theme cache keyed by id; grown under the service's lock in add2RecentlyList,
        // emptied by reInitData and handed out as is by getRecentlyFeedbacks.
        recentlyFeedbacks = new ArrayList<Feedback>();
	}
	
	@Override
	public void initData() {
		
	}

	@Override
	public void init() {
		
	}
	
	/**
	 * 方法描述：分页查询问题反馈列表
	 * @param pageNo 页码值
	 * @param pageSize 页长
	 * @return List<Feedback> 查询问题反馈列表
	 */
	public List<Feedback> queryAllFeedBacks(int pageNo, int pageSize){
		// A fixed -1 is sent as the user id; the current user is attached to each result locally
		// instead.
		long userId = -1;
		List<Feedback> feedbacks = serverNao.queryAllFeedBacks(userId, pageNo, pageSize);
		//设置用户信息
		for (Feedback feedback : feedbacks) {
			feedback.user = accountService.getUser();
			// Upsert: insert when no local row has this id, otherwise overwrite the stored row.
			if (localDao.queryFeedbackById(feedback.id) == null) {
				localDao.insert(feedback);
			} else {
				localDao.update(feedback);
			}
			// For a theme not yet cached, this also fetches its first ten replies from the server,
			// so each new theme costs one extra request.
			add2RecentlyList(feedback);
		}
		// Sorted after caching, newest feedbackDate first; a theme with a null date sorts ahead of
		// dated ones.
		Collections.sort(feedbacks);
		return feedbacks;
	}
	
	/**
	 * 方法描述：查询用户问题反馈列表，用户反馈列表取本地缓存
	 * @return List<Feedback> 查询问题反馈列表
	 */
	public List<Feedback> queryFeedBacksByUser(){
		List<Feedback> feedbacks;
		// No user, or a user who logged out by hand, yields an empty list without touching the
		// database.
		if(accountService.getUser() == null || accountService.getUser().isManualLogout){
			feedbacks = new ArrayList<Feedback>();
			return feedbacks;
		}
		return localDao.queryFeedbackByUser(accountService.getUser().loginName);
	}

	public Feedback queryFeedBack(long feedbackId){
		Feedback feedback = serverNao.queryFeedBack(feedbackId);
        if(feedback != null){
            feedback.user = accountService.getUser();
            if (localDao.queryFeedbackById(feedback.id) == null) {
                localDao.insert(feedback);
            } else {
                localDao.update(feedback);
            }
        }
		return feedback;
	}
	
	/**
	 * 方法描述：分页查询某一问题的回答消息列表
	 * @param feedBackId 问题反馈id
	 * @param pageNo 页码值
	 * @param pageSize 页长
	 * @return List<FeedbackMsg> 查询回答消息列表
	 */
	public List<FeedbackMsg> queryInteractionsByTheme(long feedBackId, int pageNo, int pageSize){
		// Same fixed -1 user id as queryAllFeedBacks.
		long userId = -1;
		List<FeedbackMsg> feedbackMsgs = serverNao.queryInteractionsByTheme(userId, feedBackId, pageNo, pageSize);
		for (FeedbackMsg feedbackMsg : feedbackMsgs) {
			// Messages are matched locally by the pair of theme id and message id.
			if (interactDao.queryInteractionsById(feedbackMsg.feedbackId,
					feedbackMsg.id) == null) {
				interactDao.insert(feedbackMsg);
			} else {
				interactDao.update(feedbackMsg);
			}
		}
		// Sorted newest commitDate first.
		Collections.sort(feedbackMsgs);
		return feedbackMsgs;
	}
	
	/**
	 * 方法描述：查询该用户所有消息记录（包括客服回复）
	 * @return List<FeedbackMsg> 查询问题反馈列表
	 */
	public synchronized List<FeedbackMsg> queryNewInteractions(){
		// Synchronized on the service, the same lock as add2RecentlyList, so these two methods
		// never run at once on one service.
		List<FeedbackMsg> list = null;
		list = serverNao.queryNewInteractions();
		// A null server result becomes an empty list, so callers can iterate without a check.
		if (list == null) {
			return new ArrayList<FeedbackMsg>();
		}
        for (FeedbackMsg feedbackMsg : list) {
            // Refreshes the parent theme from the server for each message; a null result skips
            // the recent list update below.
            Feedback feedback = queryFeedBack(feedbackMsg.feedbackId);
        	// Only a theme already in the recent cache is refreshed: update replaces its fields
        	// and message list with the server copy, then the new message is added and the list is
        	// resorted newest first.
        	for(Feedback ri : recentlyFeedbacks ){
        		if(feedback != null && feedback.id == ri.id){
                    ri.update(feedback);
                    ri.addMsg2MsgList(feedbackMsg);
                    Collections.sort(ri.msgList);
        		    break;
        		}
        	}
            if (interactDao.queryInteractionsById(feedbackMsg.feedbackId, feedbackMsg.id) == null) {
                interactDao.insert(feedbackMsg);
            } else {
                interactDao.update(feedbackMsg);
            }
            // Only replies aimed at the logged-in user, compared by user id, become push messages;
            // other messages are just stored.
            if (feedbackMsg.replyToUser != null) {
                if (accountService.getUser() != null && feedbackMsg.replyToUser.id == accountService.getUser().id) {
                    Feedback themeFeedback = localDao.queryFeedbackById(feedbackMsg.feedbackId);
                    // continue skips only the push step for this message, since it has already
                    // been stored above.
                    if (themeFeedback == null) {
                        VLog.i(TAG, "can not find feedback theme!");
                        continue;
                    }
                    //缓存该推送消息
                    VPushMsg msg = new VPushMsg();
                    msg.setMsgType(VPushConstant.VPUSH_MSGTYPE_FEEDBACK);
                    msg.setTargetUser(feedbackMsg.replyToUser);
                    msg.setMsgTheme(themeFeedback.feedbackDes);
                    // Push id is the reply id plus a fixed offset; setFbMsgStatu adds the same
                    // offset to find this record again, so reply 12 maps to 12 plus
                    // VPUSH_FEEDBACKMSG_ID_OFFSET.
                    msg.setMsgId(feedbackMsg.id + VPushConstant.VPUSH_FEEDBACKMSG_ID_OFFSET);
                    msg.setMsgCreatTime(feedbackMsg.commitDate);
                    msg.setMsgContent(feedbackMsg.msg);
                    if (pushMsgDao.queryMsgById(msg.msgId) == null) {
                        pushMsgDao.insert(msg);
                    } else {
                        pushMsgDao.update(msg);
                    }
                    // Runs whether the push record was just inserted or updated.
                    VPushService.getInstance().notifyMessage(GlobalMsgID.PUSH_MSG_NEW_ARRIVE, msg);
                }
            }
        }
		return list;
	}
	
	/**
     * 方法描述：更新未读消息状态为已读
     * @param feedbackMsg
     * @return int 0为成功
     */
	public int setFbMsgStatu(FeedbackMsg feedbackMsg){
	    // Local state changes only when the server returns 0; any other code is passed back
	    // unchanged.
	    int result = serverNao.setFbMsgStatu(feedbackMsg);
	    if (0 == result) {
            interactDao.update(feedbackMsg);
            // Marks the matching push record as read and viewed so it no longer shows as new.
            VPushMsg msg = pushMsgDao.queryMsgById(feedbackMsg.id + VPushConstant.VPUSH_FEEDBACKMSG_ID_OFFSET);
            if (msg != null) {
                msg.msgIsNew = false;
                msg.isViewed = true;
                pushMsgDao.update(msg);
            }
        }
        return result;
	}
	
	/**
	 * 方法描述：提交问题反馈信息。
	 * @param describe 问题描述
	 * @return 0为成功，-1为本意外错误，提交失败
	 */
	public int submitFeedback(String describe){
		try {
			Feedback feedback = new Feedback();
			feedback.feedbackDes = describe;
			feedback.feedbackDate = new Date();
			// Only the first terminal device, if any, is attached.
			feedback.terminalClient = accountService.getTerminalClient();
			feedback.user = accountService.getUser();
			ArrayList<TerminalDevice> terminalDevList = accountService.getTerminalDevices();
			if(terminalDevList != null && !terminalDevList.isEmpty()){
				feedback.terminalDev = terminalDevList.get(0);
			}
			// The theme is stored locally and cached only after the server accepts it with 0.
			int submitResult = serverNao.submitFeedback(feedback);
			if (submitResult == 0) {
				localDao.insert(feedback);
				this.add2RecentlyList(feedback);
			}
			return submitResult;
		} catch (Exception e) {
			// Any exception during building or submitting is logged and reported as -1.
			VLog.e(TAG, e);
		} 
		return -1;
	}
	
	/**
	 * 方法描述：查询回复数量
	 * @return 新的回复数量
	 */
    public long getNewReplyCount(long feedbackId) {
        long count = 0;
        User user = accountService.getUser();
        if(user == null){
        	return count;
        }
        // Counts messages still flagged isNew that were not written by the current user, compared
        // by loginName; a message with no user counts if new. Example: own new reply, another's
        // new reply and another's read reply give 1.
        List<FeedbackMsg> msgs = interactDao.queryInteractionsByTheme(feedbackId);
        for (FeedbackMsg feedbackMsg : msgs) {
            if (feedbackMsg.user != null && user.loginName.equals(feedbackMsg.user.loginName)) {
                continue;
            } else if(feedbackMsg.isNew){
                count++;
            }
        }
        return count;
    }
    
	/**
	 * 方法描述：获取意见反馈详情见回复最新消息记录
	 */
    public List<FeedbackMsg> queryRecentlyMsgByTheme(long feedbackId){
		// First page of ten replies, fetched from the server and upserted locally.
		return queryInteractionsByTheme(feedbackId, 1, 10);
    }
    
	/**
	 * 方法描述：获取用户意见反馈信息
	 */
    public List<Feedback> queryRecentlyFeedBacks(){
    	// First page of ten themes; this also refreshes the local table and the recent cache.
    	return queryAllFeedBacks(1, 10);
    }
    
    public List<Feedback> getRecentlyFeedbacks(){
    	// Returns the cache list itself, so changes made by the caller alter the cache.
    	return this.recentlyFeedbacks;
    }
    
    /**
     * 缓存常用Feedback
     */
    final synchronized void add2RecentlyList(Feedback feedback){
    	if(feedback == null){
    		return;
    	}
    	// When the id is already cached, the cached messages are merged into the incoming object,
    	// while the cached entry stays in the list as it was.
    	boolean isContained = false;
    	for(Feedback rf : this.recentlyFeedbacks){
    		if(feedback.id == rf.id){
    			isContained = true;
    			feedback.add2MsgList(rf.msgList);
    		}
    	}
    	if(!isContained){
    		// A theme seen for the first time gets its first page of replies from the server
    		// before being cached.
    		feedback.add2MsgList(queryRecentlyMsgByTheme(feedback.id));
    		this.recentlyFeedbacks.add(feedback);
    	}
    }
    
    public long getThemeIdByMsgId(long msgId){
    	// Looks up the message only in the local table.
    	FeedbackMsg msg = interactDao.queryInteraction(msgId);
    	if(msg == null){
    		// With no local message, the given id is returned unchanged, so the caller gets the
    		// message id back as the theme id.
    		return msgId;
    	}
    	return msg.feedbackId;
    }
    
    public Feedback queryFromRecentlyList(long feedbackId){
    	for(Feedback rf : this.recentlyFeedbacks){
    		if(feedbackId == rf.id){
    			return rf;
    		}
    	}
    	return null;
    }
    
    public boolean queryWhetherHasNewFeedbackMsg(){
    	boolean hasNewFbMsg = false;
    	// Runs the full queryNewInteractions, so besides answering it stores messages and may
    	// raise push notifications.
    	List<FeedbackMsg> msgs = queryNewInteractions();
    	for(FeedbackMsg msg : msgs){
    		if(msg.isNew){
    			hasNewFbMsg = true;
    			break;
    		}
    	}
    	return hasNewFbMsg;
    }
	
	/**
	 * 方法描述：重新初始化数据。
	 */
    public void reInitData() {
        // Only the in-memory cache is cleared; local tables keep their rows.
        recentlyFeedbacks.clear();
    }
    
    /**
     * 反馈单独回答
     */
    public int insertFeedbackMsg(FeedbackMsg fbMsg){
    	// Stored locally only when the server returns 0.
    	int result = serverNao.insertInteract(fbMsg);
    	if(result == 0){
    		interactDao.insert(fbMsg);
    	}
    	return result;
    }

    /**
     * 上传手机日志、手机配置信息、摄像机软件版本号、用户id、用户操作步骤
     */
    public void submitLogFile(final String describe, final ISvrUploadListener listener){
        final Feedback feedback = new Feedback();
        feedback.feedbackDes = describe;
        feedback.feedbackDate = new Date();
        feedback.user = accountService.getUser();
        // onStart is reported before the user check, so a missing user yields onStart and then
        // onUpError with null arguments.
        try {
            listener.onStart(null);
            if (feedback.user == null) {
                listener.onUpError(null, null);
                return;
            }
            new VTask<Object, Object>() {
                @Override
                protected Object doBackground(Object data) {
                    // doBackground builds the zip; its result is handed to doPost, which starts
                    // the upload.
                    feedback.terminalClient = accountService.getTerminalClient();
                    VLog.v(TAG, "logs upload2ALiYun onStart");
                    File zipFile = createUploadZipFile(describe);
                    return zipFile;
                }

                @Override
                protected void doPost(Object result) {
                    final File zipFile = (File) result;
                    // Remote path is date folders from the current time, then the user's name for
                    // files, then the zip name, in the shape
                    // /yyyy/MM/dd/<user>/<timestamp>_log.zip.
                    String remoteRootPath = TimeUtils.format(System.currentTimeMillis(),"/yyyy/MM/dd/",false);
                    String bucketPath = remoteRootPath +feedback.user.getUserNameForFile()+"/"+zipFile.getName();
                    VLog.v(TAG, "云端路径："+bucketPath);
                    AppLib.getInstance().cloudMgr.upload2ALiYun(zipFile, bucketPath,new ISvrUploadListener() {
                        @Override
                        public void onStart(Object param) {
                        }

                        @Override
                        public void onFinish(Object param) {
                            // When the result is an UploadInfo, its remote path is recorded and
                            // appended to the description on a new line, so the submitted text
                            // names the uploaded log.
                            if (param instanceof UploadInfo) {
                                UploadInfo uploadInfo = (UploadInfo) param;
                                feedback.logName = uploadInfo.remotePath;
                                feedback.feedbackDes = describe + "\n" + feedback.logName;
                            }
                            // The feedback is submitted on a pool thread; success stores and
                            // caches it and reports onFinish, and any other code reports
                            // onUpError.
                            VThreadPool.start(new VRunnable("submitFeedback") {
                                @Override
                                public void vrun() {
                                    ArrayList<TerminalDevice> terminalDevList = accountService.getTerminalDevices();
                                    if(terminalDevList != null && !terminalDevList.isEmpty()){
                                        feedback.terminalDev = terminalDevList.get(0);
                                    }
                                    int submitResult = serverNao.submitFeedback(feedback);
                                    VLog.v(TAG, "logs upload2ALiYun onFinish="+submitResult);
                                    if (submitResult == 0) {
                                        localDao.insert(feedback);
                                        add2RecentlyList(feedback);
                                        listener.onFinish(null);
                                    } else{
                                        listener.onUpError(null, null);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onUpError(Object param, Exception e) {
                            VLog.v(TAG, "logs upload2ALiYun onUpError");
                            // Upload errors go straight to the caller's listener, and no feedback
                            // is submitted.
                            listener.onUpError(param, e);
                        }

                        @Override
                        public void onUploadSize(Object param) {
                        }
                    },true);
                }
            };
        } catch (Exception e) {
            // Only exceptions raised while setting up the task land here; the callbacks run
            // outside this block.
            VLog.e(TAG, e);
        }
    }

    /**
     * Writes the three info files, copies app logs into an android/ subfolder, then zips the
     * camera log folder. A null user throws here; submitLogFile reports that case before reaching it.
     */
    public File createUploadZipFile(String userOperStep) {
        // The three info files are written into the temp camera log folder, so the listing below
        // packs them into the zip.
        createFileAndWriteData(CAMERA_FILE_NAME, AppLib.getInstance().devMgr.getCamerasInfo());
        createFileAndWriteData(USER_FILE_NAME, accountService.getUser().toString()+"\n\n FeedBack Content："+userOperStep);
        createFileAndWriteData(PHONE_FILE_NAME, AppLib.getInstance().phoneMgr.getPhoneInfo());
        List<File> fileList = new ArrayList<File>();
        File appFileDir = new File(StorageMgr.CACHE_PATH_LOG);
        File buqianLogFileDir = new File(StorageMgr.CACHE_PATH_TEMP_CAMERAS_LOG+"android/");
        // Unless the flag is set, the old android/ folder is deleted first, so it holds only the
        // copies made below.
        if(!GlobalConfig.isBelteTixAbroadVersion) {
            FileUtils.DeleteFolder(buqianLogFileDir.getAbsolutePath(), null);
        }
        buqianLogFileDir.mkdirs();
        // Copies each app log file into the android/ folder, which then sits inside the folder
        // being zipped.
        if (null != appFileDir.listFiles()) {
            File[] appFiles = appFileDir.listFiles();
            for (File file : appFiles) {
                FileUtils.copyFile(file.getAbsolutePath(), StorageMgr.CACHE_PATH_TEMP_CAMERAS_LOG+"android/"+file.getName());
            }
        }
        File zipFile = null;
        File logFileDir = new File(StorageMgr.CACHE_PATH_TEMP_CAMERAS_LOG);
        // Name from the current time, as yyyyMMddHHmmss_log.zip; the File object alone creates
        // nothing on disk before zipFiles runs.
        String zipFileName = TimeUtils.format(System.currentTimeMillis(), "yyyyMMddHHmmss", false)+"_"+"log.zip";
        zipFile = new File(StorageMgr.CACHE_PATH_TEMP_CAMERAS_LOG, zipFileName);
        // 设备日志按上传名称复制一份，打包后删除
        List<File> devFiles = new ArrayList<File>();
        // The folder is listed once, before zipping, so renamed copies made in this loop are not
        // visited again by it.
        if(logFileDir.listFiles() != null){
            File[] fs = logFileDir.listFiles();
            for (File file : fs) {
                // Older zips are deleted rather than packed into the new one.
                if(file.getName().endsWith(".zip")){
                    file.delete();
                    continue;
                }
                // A device log with an upload name is packed as a renamed copy, and the copy is
                // deleted after zipping while the original stays; any other entry, including the
                // info files and the android/ folder, is packed as it is.
                String uploadLogFileName = AppLib.getInstance().devMgr.getDevLogName(file.getName());
                if(!StringUtils.isEmpty(uploadLogFileName)){
                    File fi = new File(StorageMgr.CACHE_PATH_TEMP_CAMERAS_LOG, uploadLogFileName);
                    FileUtils.copyFile(file.getAbsolutePath(), fi.getAbsolutePath());
                    devFiles.add(fi);
                    fileList.add(fi);
                } else{
                    fileList.add(file);
                }
            }
        }
        FileUtils.zipFiles(fileList, zipFile, "");
        for (File file : devFiles) {
            file.delete();
        }
        return zipFile;
    }

    /**
     * Deletes any old file first because the writer appends, so each call leaves only the new
     * data; write errors are logged and the writer is closed in every case.
     */
    private void createFileAndWriteData(String fileName, String data) {
        File file = new File(StorageMgr.CACHE_PATH_TEMP_CAMERAS_LOG, fileName);
        if (file.exists()) {
            file.delete();
        }
        FileUtils.createIfNoExists(file.getParent());
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(file, true);
            fileWriter.append(data);
        } catch (Exception e) {
            VLog.e(TAG, e);
        } finally {
            IoUtils.closeSilently(fileWriter);
        }
    }
}
