/*
 * Links the app's local device list to a cloud backend and to the devices themselves. An MQTT
 * client publishes control messages to a device or user on per-message topics, and incoming
 * replies are matched to callbacks kept in an id-keyed map, which a one-second timer expires.
 * Device-list, SIM-card, rate-plan, payment, sharing and status queries go through vodNao; their
 * JSON bodies are parsed into Device and VodDevice objects, saved through DAOs, and announced with
 * notifyMessage. User operations done while offline are queued in localSaveUserOptBeanList and its
 * table, replayed to the server when the phone regains internet, and followed by a full reconcile
 * of local and remote device lists. preInit must run before init, because init reads the DAOs that
 * preInit creates.
 */
package com.bririrex.app.sdk.bz.vod.service;

import android.content.Context;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.ErrCode;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.devmgr.DevSmsFactory;
import com.bririrex.app.sdk.bz.devmgr.IDeviceStateListener;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.gpsmgr.model.VLocationInfo;
import com.bririrex.app.sdk.bz.map.modle.VLatLng;
import com.bririrex.app.sdk.bz.push.model.VPushMsg;
import com.bririrex.app.sdk.bz.push.service.VPushService;
import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.bririrex.app.sdk.bz.usermgr.model.account.User;
import com.bririrex.app.sdk.bz.usermgr.service.ServerUtils;
import com.bririrex.app.sdk.bz.vod.db.DevUserAuthorityModelDao;
import com.bririrex.app.sdk.bz.vod.db.LocalSaveUserOptBeanDao;
import com.bririrex.app.sdk.bz.vod.db.VodNao;
import com.bririrex.app.sdk.bz.vod.handler.TopvdnMsgHandler;
import com.bririrex.app.sdk.bz.vod.model.BoughtRatePlan;
import com.bririrex.app.sdk.bz.vod.model.CallRequestMsg;
import com.bririrex.app.sdk.bz.vod.model.CaptureRequestMsg;
import com.bririrex.app.sdk.bz.vod.model.CloudDevice;
import com.bririrex.app.sdk.bz.vod.model.DevUserAuthorityModel;
import com.bririrex.app.sdk.bz.vod.model.DeviceEvent;
import com.bririrex.app.sdk.bz.vod.model.ImgDownRequestMsg;
import com.bririrex.app.sdk.bz.vod.model.LocalSaveUserOptBean;
import com.bririrex.app.sdk.bz.vod.model.SimCardParamInfo;
import com.bririrex.app.sdk.bz.vod.model.SimHisFlowRecordPlan;
import com.bririrex.app.sdk.bz.vod.model.SimRatePlan;
import com.bririrex.app.sdk.bz.vod.model.SwitchRemoteCamRequestMsg;
import com.bririrex.app.sdk.bz.vod.model.TopvdnMsg;
import com.bririrex.app.sdk.bz.vod.model.VodCamConfInfo;
import com.bririrex.app.sdk.bz.vod.model.VodDevShareInfo;
import com.bririrex.app.sdk.bz.vod.model.VodDevice;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.framework.IMsgObserver;
import com.bririrex.app.sdk.transport.listener.DownloadProgressListener;
import com.bririrex.app.sdk.utils.LogcatUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.TimeUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.VThreadPool;
import com.bririrex.app.sdk.utils.VTimer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Observes the phone's internet-connected message and the device manager's add-device message
 * through msgArrival, and receives device connect and disconnect events as an
 * IDeviceStateListener.
 */
public class VodService extends AbsService implements IMsgObserver, IDeviceStateListener {
    private static final String TAG = "VodService";
    /**
     * Receives every MQTT payload from messageArrived as a string; it is built in preInit with
     * this service so it can call back into it, for example through msgCallback.
     */
    public TopvdnMsgHandler msgHandler;

    /**
     * Persist devUserAuthorityModels; both DAOs are created in preInit, so they are null until it
     * has run.
     */
    public DevUserAuthorityModelDao devUserAuthorityModelDao;
    /**
     * Performs the server requests; every call returns an SvrRstWrapper where faultNo 0 means the
     * request went through and obj holds the response body as a JSON string.
     */
    public VodNao vodNao;

    /**
     * Replaced on each startCloudService call and used by every publish; it stays null until the
     * first start, and stopCloudService disconnects it without clearing it.
     */
    private MqttClient mqttClient;
    private String currentUserName;
    private String currentUserToken;

    /**
     * Both timers tick every 1000 ms while non-null; the stop methods cancel them and set them
     * back to null, so the next start builds a fresh VTimer.
     */
    private VTimer querrRemoteStatusTimer;
    private VTimer msgCallbackHandlerTimer;

    /**
     * Pending replies keyed by outgoing message id; every access synchronizes on the map itself,
     * because the expiry timer thread and MQTT reply handling touch it concurrently.
     */
    private HashMap<String, TimeLimitMsgCallback> msgCallBacks;
    /**
     * Devices polled by the status timer; a CopyOnWriteArrayList lets the timer thread iterate
     * while stopQueryRemoteDevStatus removes entries, without a ConcurrentModificationException.
     */
    private List<VodDevice> needQuerySatusList;
    /**
     * Cloud-bound VodDevice entries searched by getVodDeviceByCid; updateBindAndUnbindDevs
     * rebuilds it in place, while setVodDeviceList swaps the whole reference.
     */
    private List<VodDevice> vodDeviceList;
    public LocalSaveUserOptBeanDao localSaveUserOptBeanDao;
    /**
     * Set true after a successful connect and on every arriving message, and false on connection
     * loss, failed connects and stopCloudService; the live-control and call-reply methods branch
     * on it.
     */
    private boolean isOnline;
    /**
     * Chooses the polling interval in startQueryRemoteDevStatus and is shared by every polled
     * device; disconnected stops polling only while it is local mode.
     */
    private int cViewMode = VIEWING_MODE_LOACAL;
    public static final int VIEWING_MODE_LOACAL = 0;
    public static final int VIEWING_MODE_REMOTE = 1;
    public static final int VIEWING_MODE_SHARING = 2;
    /**
     * Cleared before each remote status query round so a later reply can be told apart from an
     * earlier one.
     */
    public boolean isRecivIngStatus = false;
    /**
     * Counts consecutive failed connects within one startCloudService chain; reset to 0 on success
     * or after the third failure.
     */
    private int retryStartCloudNum = 0;
    public static final int SHARE_TIME_PERIOD = 1000;
    public static String APPID = "YOUR_APP_ID";
    /**
     * Rejects a second startCloudService while one is connecting, so two MqttClient instances are
     * not built at once.
     */
    private boolean isStartingCloudService = false;
    /**
     * In-memory mirror of the localSaveUserOptBeanDao table; init replaces it with queryAll, and
     * the insert and delete helpers change list and table together.
     */
    public List<LocalSaveUserOptBean> localSaveUserOptBeanList = new ArrayList<>();

    /**
     * In-memory mirror of devUserAuthorityModelDao, loaded in init; insertDevUserAuthRe keeps one
     * entry per devUuid by updating instead of adding when one exists.
     */
    public List<DevUserAuthorityModel> devUserAuthorityModels = new ArrayList<>();

    public VodService(Context context) {
        super(context);
    }
    /**
     * Stops a second queued-operation sync from starting while one runs; the async path clears it
     * in onFinish2 and the sync path clears it directly.
     */
    private boolean isSysnLocalToServering = false;

    @Override
    public void initData() {

    }

    /**
     * Connects synchronously to the broker and subscribes. On failure it sleeps 50 ms and calls
     * itself, giving at most three attempts: failures one and two raise retryStartCloudNum to 1
     * and 2 and recurse, and the third reaches 3, resets it to 0 and leaves isOnline false. The
     * user name and token only travel into the retry call.
     */
    public void startCloudService(String userName, String userToken) {
        // The flag is cleared again before the retry recursion, so only a truly concurrent call is
        // turned away here.
        if (isStartingCloudService) {
            VLog.v(TAG, "startCloudService isStartingCloudService");
            return;
        }
        VLog.v(TAG, "isStartingCloudService = true");
        isStartingCloudService = true;

        // The phone IMEI is the MQTT client id and also the destination segment in
        // getPoint2PointTopic, so topics name this phone the same way the broker does.
        String clientId = AppLib.getInstance().phoneMgr.getImei();
        // The broker URL can be overridden with the vod.mqtt.url system property; the default is
        // used otherwise.
        String serverURL = System.getProperty("vod.mqtt.url", "tcp://203.0.113.10:1883");
        // MemoryPersistence keeps in-flight QoS state only in process memory, so unacknowledged
        // QoS 2 publishes are lost if the process dies.
        MemoryPersistence persistence = new MemoryPersistence();
        try {
            VLog.v(TAG, "clientId = " + clientId);
            mqttClient = new MqttClient(serverURL, clientId, persistence);
            MqttConnectOptions connOpts = new MqttConnectOptions();
            // A clean session makes the broker drop earlier subscriptions and queued messages, so
            // the subscription below has to be made again after every connect.
            connOpts.setCleanSession(true);
            connOpts.setUserName("MQTT_USERNAME");
            connOpts.setPassword("MQTT_PASSWORD".toCharArray());
            VLog.v(TAG, "Connecting to broker: " + serverURL);
            // The callback is set before connect so nothing that arrives right after subscribing
            // is missed.
            mqttClient.setCallback(new MqttCallback() {

                @Override
                public void connectionLost(Throwable throwable) {
                    VLog.v(TAG, "connectionLost throwable = " + throwable);
                    // Only marks the service offline; nothing here reconnects, so
                    // startCloudService must be called again to restore the link.
                    isOnline = false;
                }

                @Override
                public void messageArrived(String topic, MqttMessage mqttMessage) {
                    // Any arriving message counts as proof of connectivity, restoring isOnline
                    // even without a fresh connect.
                    isOnline = true;
                    VLog.v(TAG, "messageArrived topic = " + topic + ", mqttMessage = " + mqttMessage);
                    try {
                        VLog.v(TAG, "AcceptCloudMessageListener accept=" + mqttMessage.toString());
                        // Exceptions are caught here because in Paho an exception thrown out of
                        // messageArrived makes the client close the connection.
                        msgHandler.handleTopvdnMsg(mqttMessage.toString());
                    } catch (Exception e) {
                        VLog.e(TAG, e.getStackTrace().toString());
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
                    VLog.v(TAG, "deliveryComplete iMqttDeliveryToken = " + iMqttDeliveryToken);
                }
            });
            // Blocks until the broker accepts the connection or throws MqttException, so this
            // method must not run on the UI thread.
            mqttClient.connect(connOpts);
            isOnline = true;
            // The subscription that follows uses the filter "0" at QoS 0; with no wildcard it
            // matches only the topic "0" itself, not the "0/..." topics this class publishes to.
            VLog.v(TAG, "Connected");

            //订阅点对多点广播通知
            mqttClient.subscribe("0", 0);
            VLog.v(TAG, "subscribe 0");

        } catch (MqttException me) {
            // Connect and subscribe failures are only logged and turned into isOnline false; the
            // retry decision follows after the try block.
            VLog.v(TAG, "reason " + me.getReasonCode());
            VLog.v(TAG, "msg " + me.getMessage());
            VLog.v(TAG, "loc " + me.getLocalizedMessage());
            VLog.v(TAG, "cause " + me.getCause());
            VLog.v(TAG, "excep " + me);
            VLog.e(TAG, me.toString());

            isOnline = false;
        }
        // Cleared before the retry check, otherwise the recursive startCloudService call below
        // would be rejected by its own guard.
        VLog.v(TAG, "isStartingCloudService = false");
        isStartingCloudService = false;
        if (!isOnline) {
            // A short 50 ms pause so the retry does not hit the broker immediately.
            TimeUtils.sleep(50);
            retryStartCloudNum ++;
            VLog.v(TAG, "retryStartCloudNum = " + retryStartCloudNum);
            // Three failures in a row end the chain: the counter resets so the next outer call
            // gets three fresh attempts.
            if (retryStartCloudNum >= 3) {
                //重试三次没有连接上，显示离线
                retryStartCloudNum = 0;
                isOnline = false;
            } else {
                startCloudService(userName, userToken);
            }
        } else {
            //成功，重试次数重置
            retryStartCloudNum = 0;
        }

    }

    /**
     * On internet-connected, starts an async replay of queued operations. On device-added with a
     * logged-in user, queues a bind record for that device so the next replay uploads it. Always
     * returns false.
     */
    @Override
    public boolean msgArrival(int msgId, Object obj) {
        if (msgId == GlobalMsgID.PHONE_INTERNET_CONNECTED) {
            VLog.d(TAG,"GlobalMsgID.PHONE_INTERNET_CONNECTED:");
            sysnLocalSaveToServer();
        } else if (msgId == GlobalMsgID.DEVICE_ADD_GET_ALL_INFO) {
            VLog.d(TAG, " GlobalMsgID.DEVICE_ADD_GET_ALL_INFO:");
            User user = AppLib.getInstance().userMgr.getUser();
            if (user != null && user.isLogon) {
               // For this message id the payload is the added Device.
               Device dev = (Device) obj;
                VLog.d(TAG, " GlobalMsgID.DEVICE_ADD_GET_ALL_INFO:dev:" + dev.toString());
                // The 2 is the operateType that syslocalSave2ServerInner turns into a
                // bindRemoteDevs call, and false leaves it unsynced so the replay picks it up.
                insertLocalSaveOptBean(new LocalSaveUserOptBean(user.serverUserId, dev.devUuid,
                        2, false));
            }
        }
        return false;
    }

    /**
     * Linear search of vodDeviceList returning the first entry whose deviceCId equals cid; an
     * empty cid or no match gives null.
     */
    public VodDevice getVodDeviceByCid(String cid) {
        if (StringUtils.isEmpty(cid)) {
            return null;
        }
        for (VodDevice vodDevice : vodDeviceList) {
            if (cid.equals(vodDevice.deviceCId)) {
                return vodDevice;
            }
        }
        return null;
    }

    /**
     * Skips a record already present according to LocalSaveUserOptBean.equals, so the same
     * operation is not queued twice; otherwise adds it to the list and the table. printStack logs
     * the caller chain for tracing.
     */
    public void insertLocalSaveOptBean(LocalSaveUserOptBean localSaveUserOptBean) {
        LogcatUtils.printStack(TAG, "insertLocalSaveOptBean");
           if (!localSaveUserOptBeanList.contains(localSaveUserOptBean)) {
               VLog.d(TAG, "insertLocalSaveOptBean  localSaveUserOptBean:" + localSaveUserOptBean.toString());
               localSaveUserOptBeanList.add(localSaveUserOptBean);
               localSaveUserOptBeanDao.insert(localSaveUserOptBean);
           }
    }
    /**
     * Removes the record from memory and deletes its row by the bean's id; a record not in the
     * list leaves the table untouched.
     */
    public void deleteLocalSaveOptBean(LocalSaveUserOptBean localSaveUserOptBean) {
        LogcatUtils.printStack(TAG, "deleteLocalSaveOptBean");

        if (localSaveUserOptBeanList.contains(localSaveUserOptBean)) {
            localSaveUserOptBeanList.remove(localSaveUserOptBean);
            localSaveUserOptBeanDao.deleteDeviceById(localSaveUserOptBean.id);
        }
    }

    /**
     * The loop keeps the last entry whose devUuid matches, removes that one from memory, and
     * deletes the table rows for the uuid; with no match nothing happens.
     */
    public void deleteDevUserModleByUuid(String uuid) {
        DevUserAuthorityModel temp = null;
        for (DevUserAuthorityModel model: devUserAuthorityModels) {
            if (model.devUuid.equals(uuid)) {
                temp = model;
            }
        }
        if (temp != null) {
            devUserAuthorityModels.remove(temp);
            devUserAuthorityModelDao.deleteDeviceByUuid(uuid);
        }
    }


    /**
     * Same as deleteDevUserModleByUuid, but takes the uuid from the device.
     */
    public void deleteDevUserAuthorityRa(Device dev) {
        DevUserAuthorityModel temp = null;
        for (DevUserAuthorityModel model: devUserAuthorityModels) {
            if (model.devUuid.equals(dev.devUuid)) {
                temp = model;
            }
        }
        if (temp != null) {
            devUserAuthorityModels.remove(temp);
            devUserAuthorityModelDao.deleteDeviceByUuid(dev.devUuid);
        }
    }

    /**
     * Upserts by devUuid. With no entry it adds and inserts. With one, it replaces and updates
     * only when userId or nickName differ; an identical record causes no write.
     */
    public void insertDevUserAuthRe(DevUserAuthorityModel devUserAuthorityModel) {
        LogcatUtils.printStack(TAG, "insertDevUserAuthRe");
        VLog.d(TAG, "devUserAuthorityModel:" + devUserAuthorityModel.toString());
        DevUserAuthorityModel temp = null;
        for (DevUserAuthorityModel model: devUserAuthorityModels) {
            if (model.devUuid.equals(devUserAuthorityModel.devUuid)) {
                temp = model;
            }
        }

        if (temp == null) {
            devUserAuthorityModels.add(devUserAuthorityModel);
            devUserAuthorityModelDao.insert(devUserAuthorityModel);
        } else {
            if (temp.userId != devUserAuthorityModel.userId ||
                    !temp.nickName.equals(devUserAuthorityModel.nickName)) {
                // Copies the stored row id so update rewrites the existing row instead of adding a
                // second one for the same device.
                devUserAuthorityModel.id = temp.id;
                devUserAuthorityModels.remove(temp);
                devUserAuthorityModels.add(devUserAuthorityModel);
                devUserAuthorityModelDao.update(devUserAuthorityModel);
            }
        }
    }

    /**
     * Replays the logged-in user's queued operations in sorted order. Type 0 deletes the device on
     * the server, 1 authorizes it for the user, and 2 binds it, along with its slave device when
     * this device is the hard-linked parent. Records already synced, or whose call returned 0, are
     * purged. Failures stay queued for the next run. Afterwards the full device-list reconcile
     * runs.
     */
    private void syslocalSave2ServerInner() {

        User user = AppLib.getInstance().userMgr.getUser();
        if (user == null || !user.isLogon) {
            return;
        }
        // Sorts the shared list in place by LocalSaveUserOptBean's natural order, so operations
        // are replayed in that order.
        Collections.sort(localSaveUserOptBeanList);
        VLog.d(TAG,"after localSaveUserOptBeanList:" + localSaveUserOptBeanList.toString());

        //只同步当前用户的操作记录
        List<LocalSaveUserOptBean> locNedSyncLists = new ArrayList<>();
        for (int i = 0; i < localSaveUserOptBeanList.size() ; i++) {
            LocalSaveUserOptBean localSaveOpt = localSaveUserOptBeanList.get(i);
            if (localSaveUserOptBeanList.get(i).userServerId == user.serverUserId) {
                locNedSyncLists.add(localSaveOpt);
            }
        }
        VLog.d(TAG,"after locNedSyncLists:" + locNedSyncLists.toString());

        List<LocalSaveUserOptBean> locSyncOKList = new ArrayList<>();

        for (int i = 0; i < locNedSyncLists.size() ; i++) {
            LocalSaveUserOptBean localSaveOpt = locNedSyncLists.get(i);
            // Records already flagged as synced need no server call and are only purged.
            if (localSaveOpt.isSyncServer) {
                locSyncOKList.add(localSaveOpt);
                continue;
            }
            switch (localSaveOpt.operateType) {
                case 0: {
                    // deleteRemoteDevs returns the server's error_code, and only 0 counts as done.
                    int rs = deleteRemoteDevs(new String[]{localSaveOpt.devUuid});
                    if (rs == 0) {
                        locSyncOKList.add(localSaveOpt);
                    }
                } break;
                case 1: {
                    int rs = authorityRemoteDev(localSaveOpt.userServerId, new String[]{localSaveOpt.devUuid});
                    if (rs == 0) {
                        locSyncOKList.add(localSaveOpt);
                    }
                } break;
                case 2: {
                    List<CloudDevice> dev = new ArrayList<>();
                    Device device = AppLib.getInstance().devMgr.getDevByUuid(localSaveOpt.devUuid);
                    // If the device is no longer in the local list, the record is not marked done
                    // and stays queued for a later sync.
                    if (device != null) {
                        dev.add(getCloudDevice(device, user));
                        // The slave of a hard association is bound in the same request when this
                        // device is its parent, so both reach the server together.
                        if (device.isAssociateByHard() && device.isAssociaParentSelf()) {
                            dev.add(getCloudDevice(device.getSlaveDev(), user));
                        }
                        int rs = bindRemoteDevs(localSaveOpt.userServerId, dev);
                        if (rs == 0) {
                            locSyncOKList.add(localSaveOpt);
                        }
                    }
                } break;
                default:
                    break;
            }
        }
        // Deletion is deferred until after the loop so the list being iterated is not changed
        // mid-loop.
        for (int i = 0; i < locSyncOKList.size(); ++i) {
            deleteLocalSaveOptBean(locSyncOKList.get(i));
        }

        // Runs after the replay so the reconcile sees the server state the replay just produced.
        sysRemoteDevs(user);
    }
    /**
     * Background sync used with an explicit user. It purges synced records and records of other
     * users, replays only this user's delete operations, then reconciles the device lists. Other
     * operation types for this user stay queued. This path does not check or set
     * isSysnLocalToServering.
     */
    public void syncLocalToServer(User user) {
        VLog.d(TAG,"syncLocalToServer");
        VThreadPool.start(new VRunnable("sync_local_to_server") {
            @Override
            public void vrun() {

                //删除和用户无关的记录
                List<LocalSaveUserOptBean> locSyncOKList = new ArrayList<>();
                for (int i = 0; i < localSaveUserOptBeanList.size() ; i++) {
                    LocalSaveUserOptBean localSaveOpt = localSaveUserOptBeanList.get(i);
                    // Records of other users go into the done list and are deleted from memory and
                    // the table.
                    if (localSaveOpt.isSyncServer || localSaveOpt.userServerId != user.serverUserId) {
                        locSyncOKList.add(localSaveOpt);
                        continue;
                    }

                    if (localSaveOpt.operateType == 0) {
                        int rs = deleteRemoteDevs(new String[]{localSaveOpt.devUuid});
                        if (rs == 0) {
                            locSyncOKList.add(localSaveOpt);
                        }
                    }
                }
                for (int i = 0; i < locSyncOKList.size(); ++i) {
                    deleteLocalSaveOptBean(locSyncOKList.get(i));
                }

                sysRemoteDevs(user);
            }
        });
    }

    /**
     * Reconciles local and server device lists using Device.equals. Example: server {A,B}, local
     * {A, C uploaded, D not uploaded}. C is deleted locally, D is queued for upload, B is added
     * locally, and A is re-uploaded only when isNedUpToServer reports a difference. getRemoteDevs
     * returns an empty list on failure too, and then every local device is uploaded and none
     * deleted.
     */
    public void sysRemoteDevs(User user) {
        List<Device> remoteDevs = getRemoteDevs(user.serverUserId);
        VLog.d(TAG,"after getRemoteDevs remoteDevs:" + remoteDevs.toString());
        List<Device> localDevs = AppLib.getInstance().devMgr.getDevs();
        List<Device> temp = new ArrayList<>();
        // Works on a copy so the deletes and adds made on devMgr below do not change the list
        // being iterated.
        temp.addAll(localDevs);
        localDevs = temp;

        VLog.d(TAG,"after getDevs localDevs:" + localDevs.toString());
        List<Device> nedLocalDelDevs = new ArrayList<>();
        List<Device> nedUpdateDev = new ArrayList<>();
        List<Device> nedAddLocalDevs = new ArrayList<>();
        if (remoteDevs.size() == 0) {
            nedUpdateDev.addAll(localDevs);
        } else {
            for (Device localdev : localDevs) {
                // A device missing from the server and never uploaded is new, so it is sent up.
                if (!remoteDevs.contains(localdev) && !localdev.isUploadToServer) {
                    nedUpdateDev.add(localdev);
                }

                // A device missing from the server but uploaded before is treated as deleted on
                // the server and removed locally.
                if (!remoteDevs.contains(localdev) && localdev.isUploadToServer) {
                    nedLocalDelDevs.add(localdev);
                }

                if (remoteDevs.contains(localdev)) {
                    // Compares the server and local copies in CloudDevice form, so only the
                    // uploaded fields decide whether a re-upload is needed.
                    Device rDev = remoteDevs.get(remoteDevs.indexOf(localdev));
                    CloudDevice cloudDevice = getCloudDevice(rDev, user);
                    if (cloudDevice.isNedUpToServer(getCloudDevice(localdev, user))) {
                        nedUpdateDev.add(localdev);
                    }
                }
            }
        }
        VLog.d(TAG,"after nedLocalDelDevs:" + nedLocalDelDevs.toString());
        VLog.d(TAG,"after nedUpdateDev:" + nedUpdateDev.toString());


        // Devices only the server knows are added to the local list.
        for (Device remoteDev : remoteDevs) {
            if (!localDevs.contains(remoteDev)) {
                nedAddLocalDevs.add(remoteDev);
            }
        }

        VLog.d(TAG,"after nedAddLocalDevs:" + nedAddLocalDevs.toString());

        // The local list changes and listeners are told before the upload, so the UI updates even
        // if the bind request fails.
        AppLib.getInstance().devMgr.deleteDevsFromDevList(nedLocalDelDevs);
        AppLib.getInstance().devMgr.addDevsToDevList(nedAddLocalDevs);
        notifyMessage(GlobalMsgID.DEVICE_LIST_DATA_CHANGE, null);

        List<CloudDevice> upLoadServerDevs = getCloudDevices(nedUpdateDev, user);
        // One batched bind carries every device to upload; it runs even when the list is empty.
        int rs = bindRemoteDevs(user.serverUserId, upLoadServerDevs);
        if (rs == 0) {
            // On success each uploaded device is flagged and saved, so a later reconcile treats
            // its absence on the server as a deletion.
            for (Device nedUpdate : nedUpdateDev) {
                nedUpdate.isUploadToServer = true;
                AppLib.getInstance().devMgr.devDao.update(nedUpdate);
            }
        }
        // Authority status is refreshed last, against the updated local list.
        queryRemoteDevAuthority(user);
    }

    public void sysnLocalSaveToServer() {
        sysnLocalSaveToServer(true);
    }

    /**
     * Entry point for replaying queued operations. With isAsync the work runs on VThreadPool and
     * onFinish2 clears the busy flag; otherwise it runs on the caller's thread and the flag is
     * cleared right after. A call made while a run is in progress returns at once.
     */
    public void sysnLocalSaveToServer(boolean isAsync) {
        if (isSysnLocalToServering) {
            VLog.d(TAG, "isSysnLocalToServering:" + isSysnLocalToServering);
            return;
        }
        isSysnLocalToServering = true;
        VLog.d(TAG, "sysnLocalSaveToServer() localSaveUserOptBeanList:" + localSaveUserOptBeanList.toString());
        if (isAsync) {
            VThreadPool.start(new VRunnable("sync_local_to_server") {
                @Override
                protected void onFinish2() {
                    isSysnLocalToServering = false;
                }

                @Override
                public void vrun() {
                    syslocalSave2ServerInner();
                }
            });
        } else {
            syslocalSave2ServerInner();
            isSysnLocalToServering = false;
        }
    }

    /**
     * Copies a Device into the upload form. A null device yields an empty CloudDevice, which
     * covers a missing slave device. The iccid is sent only when simSupport is 1. The location
     * comes from the user's profile when set, otherwise from GPS province and city joined by "/".
     */
    private CloudDevice getCloudDevice(Device dev, User user) {
        CloudDevice cloudDevice = new CloudDevice();
        if (dev == null) {
            return cloudDevice;
        }
        cloudDevice.bssid = dev.bssid;
        cloudDevice.ssid = dev.ssid;
        cloudDevice.deviceName = dev.deviceName;
        cloudDevice.devType = dev.devType;
        cloudDevice.uuid = dev.devUuid;
        cloudDevice.ipAddrStr = dev.ipAddrStr;
        cloudDevice.macAddr = dev.macAddr;
        cloudDevice.model = dev.model;
        cloudDevice.runTime = dev.runTime;
        cloudDevice.wifiPwd = dev.wifiPwd;
        cloudDevice.cid = dev.deviceCID;
        cloudDevice.lastUseDate = dev.lastAccessDate;
        cloudDevice.sn = dev.sn;
        cloudDevice.version = dev.version;
        cloudDevice.testDate = dev.testDate;
        cloudDevice.orderNum = dev.orderNum;
        // The push id is attached so the server can reach this phone for the device.
        cloudDevice.pushId = AppLib.getInstance().pushMgr.getPushId();
        cloudDevice.isOpenSl = dev.isAssociated() ? 1 : 0;
        // simCardParamInfo is read without a null check, so every Device here must carry one.
        SimCardParamInfo simCardParamInfo = dev.simCardParamInfo;
        if (simCardParamInfo.simSupport == 1) {
            cloudDevice.iccid = simCardParamInfo.simCcid;
        }
        if (user != null && !StringUtils.isEmpty(user.location)) {
            cloudDevice.location = user.location;
            // Middle dots in the profile location become slashes, e.g. "X·Y" becomes "X/Y",
            // matching the "/" separator used on the GPS branch.
            if (cloudDevice.location.indexOf("\u00b7") != -1) {
                cloudDevice.location = cloudDevice.location.replaceAll("\u00b7", "/");
            }
        } else {
            VLocationInfo location = AppLib.getInstance().gpsMgr.getLocation(5);
            if (location != null && !StringUtils.isEmpty(location.getProvinceAndCityAdress("/"))) {
                cloudDevice.location = location.getProvinceAndCityAdress("/");
            }
        }
        return cloudDevice;
    }

    private List<CloudDevice> getCloudDevices(List<Device> devs, User user) {
        List<CloudDevice> cloudDevices = new ArrayList<>();
        for (Device dev : devs) {
            cloudDevices.add(getCloudDevice(dev, user));
        }
        return cloudDevices;
    }

    /**
     * Rebuilds vodDeviceList from cloud-capable local devices that carry a cid. Entries no longer
     * bound are unbound on the server, new ones are bound under currentUserName, and each new
     * entry inherits the binding name, token and extra info of the old entry with the same cid.
     * Finally each device's network type is reported.
     */
    private void updateBindAndUnbindDevs() {
        VLog.v(TAG, "updateBindAndUnbindDevs");
        List<Device> devs = AppLib.getInstance().devMgr.getDevs();
        VLog.d(TAG, devs.toString());
        //本地绑定了云端设备的dev
        List<VodDevice> locBindList = new ArrayList<>();
        for (Device dev : devs) {
            VLog.d(TAG, dev.capacity.networkType + "   dev.vodRelativeDev.deviceCId:" + dev.vodRelativeDev.deviceCId+ "  ");
            if ( (dev.isSupportCloudConnect()) && dev.vodRelativeDev != null  &&
                    !StringUtils.isEmpty(dev.vodRelativeDev.deviceCId)) {
                locBindList.add(dev.vodRelativeDev);
            }
        }
        //本地需要解绑定的dev
        List<VodDevice> unbindDevs = new ArrayList<>();
        for (VodDevice locdev : vodDeviceList) {
            if (!locBindList.contains(locdev)) {
                unbindDevs.add(locdev);
            }
        }
        if (unbindDevs.size() > 0) {
            // One unbind request covers every stale cid.
            int rs = unBindCameras(getCidsFromDevList(unbindDevs));
            if (rs == 0) {
                 vodDeviceList.removeAll(unbindDevs);
            }
        } else {
            VLog.v(TAG, "locUnbindDevs.size() <= 0");
        }

        List<VodDevice> localNedBindDevs = new ArrayList<>();
        for (VodDevice locBinDev : locBindList) {
            if (!vodDeviceList.contains(locBinDev)) {
                localNedBindDevs.add(locBinDev);
            }
        }
        //需要绑定的dev
        if (localNedBindDevs.size() > 0) {
            String[] cids = getCidsFromDevList(localNedBindDevs);
            int rs = bindCameras(currentUserName, cids);
            if (rs == 0) {
                // Looks up the old entry by cid in vodDeviceList, so only cids already listed
                // before this call inherit values; freshly bound cids find no match.
                for (VodDevice dev : locBindList) {
                    VodDevice tempDev = getVodDeviceByCid(dev.deviceCId);
                    if (tempDev != null) {
                        dev.bindtopvdnUserName = tempDev.bindtopvdnUserName;
                        dev.accessToken = tempDev.accessToken;
                        dev.extraInfo = tempDev.extraInfo;
                    }
                }
                for (VodDevice dev : localNedBindDevs) {
                }
            }

        } else {
            VLog.v(TAG, "localNedBindDevs.size() <= 0");
        }
        // Runs whether or not a bind happened, so existing entries keep their credentials on the
        // new objects before the list is cleared.
        for (VodDevice dev : locBindList) {
            VodDevice tempDev = getVodDeviceByCid(dev.deviceCId);
            if (tempDev != null) {
                dev.bindtopvdnUserName = tempDev.bindtopvdnUserName;
                dev.accessToken = tempDev.accessToken;
                dev.extraInfo = tempDev.extraInfo;
            }

        }
        // Cleared and refilled in place, so anyone holding the list from getAllVodDeviceList sees
        // the new contents.
        vodDeviceList.clear();
        vodDeviceList.addAll(locBindList);
        VLog.v(TAG, "devs:" + devs.toString());

        for (int i = 0;i < devs.size();++i) {
            Device dev = devs.get(i);
            VLog.v(TAG, "dev.isHasVodDev():" + dev.isHasVodDev());
            if (dev.isHasVodDev()) {
                // Reports every device that has a cloud counterpart, not only newly bound ones.
                upDateCameraCloudCap(dev.vodRelativeDev, dev.capacity.networkType);
            }
        }
    }

    /**
     * Runs after preInit, whose DAOs it uses; it replaces the empty default lists with the stored
     * rows and starts listening for device state changes.
     */
    @Override
    public void init() {

        AppLib.getInstance().devMgr.registerDeviceStateListener(this);
        localSaveUserOptBeanList = localSaveUserOptBeanDao.queryAll();
        devUserAuthorityModels = devUserAuthorityModelDao.queryAll();
    }

    /**
     * Creates the request helper, the DAOs, the message handler and the shared collections, and
     * registers for the two messages msgArrival handles; init depends on everything made here.
     */
    @Override
    public void preInit() {
        vodNao = new VodNao();
        localSaveUserOptBeanDao = new LocalSaveUserOptBeanDao(context);
        devUserAuthorityModelDao = new DevUserAuthorityModelDao(context);
        msgHandler = new TopvdnMsgHandler(this);
        vodDeviceList = new LinkedList<>();
        needQuerySatusList = new CopyOnWriteArrayList<>();
        msgCallBacks = new HashMap<>();
        AppLib.getInstance().phoneMgr.register(GlobalMsgID.PHONE_INTERNET_CONNECTED,this);
        AppLib.getInstance().devMgr.register(GlobalMsgID.DEVICE_ADD_GET_ALL_INFO, this);
    }

    /**
     * Drops all pending reply callbacks without calling onTimeOut on them, then stops the expiry
     * timer and all status polling.
     */
    @Override
    public void destroy() {
        super.destroy();
        synchronized (msgCallBacks) {
            msgCallBacks.clear();
        }
        stopMsgCallbackHandler();
        stopQueryRemoteDevStatus(null);
    }

    public boolean isCloudOnline() {
        return isOnline;
    }

    public int bindCameras(String username, String[] cids) {
        SvrRstWrapper rsp = vodNao.bindCameras(username, cids);
        return rsp.faultNo;
    }

    public int unBindCameras(String[] cids) {
        SvrRstWrapper rsp = vodNao.unBindCameras(cids);
        return rsp.faultNo;
    }

    public int registerCloudUser() {
        return -1;
    }

    public List<VodDevice> queryCurrentUserBindDeveList() {
        return null;
    }

    /**
     * Forces the MQTT connection down and marks the service offline. mqttClient keeps the
     * disconnected instance, so later publishes fail with MqttException and return -1 until
     * startCloudService builds a new client.
     */
    public void stopCloudService() {
        try {
            currentUserName = null;
            currentUserToken = null;
            isOnline = false;
            if (mqttClient != null) {
                mqttClient.disconnectForcibly();
                VLog.v(TAG, "Disconnected");
            }
        } catch (Exception e) {
            VLog.e(TAG, e.getStackTrace().toString());
        }
    }

    /**
     * Refreshes position, speed, online flag, work status and viewer counts from the server, then
     * broadcasts VOD_DEV_INFO_CHANGE. A workStatus of 4 is stored as 3, and an offline device
     * always gets status 0: online with 4 gives 3, offline with any value gives 0. Missing doubles
     * come back as NaN from optDouble.
     */
    public int queryHeartInfo(VodDevice vodDevice) {
        SvrRstWrapper rsp = vodNao.queryHeartInfoByCid(vodDevice.devUuid);
        if (rsp.faultNo == 0) {
            try {
                JSONObject obj = new JSONObject((String) rsp.obj);
                vodDevice.latitude = obj.optDouble("latitude");
                vodDevice.longitude = obj.optDouble("longitude");
                vodDevice.speed = obj.optInt("speed");
                vodDevice.isOnline = obj.optBoolean("isOnline");
                vodDevice.status = obj.optInt("workStatus");
                vodDevice.status = vodDevice.status == 4 ? 3 : vodDevice.status;
                vodDevice.shareInfo.watchingNum = obj.optInt("onlinePerson");
                vodDevice.shareInfo.watchedTotalNum = obj.optInt("totalWatcher");
                if (!vodDevice.isOnline) {
                    vodDevice.status = 0;
                }
                notifyMessage(GlobalMsgID.VOD_DEV_INFO_CHANGE, vodDevice);
            } catch (JSONException e) {
                VLog.e(TAG, e);
            }
        }
        return rsp.faultNo;
    }

    /**
     * 获取附近的上报了信息的云端设备
     *
     * @param leftBotom
     * @param rightTop
     * @param max
     * @return List<VodDevice>
     */
    public List<VodDevice> queryNearVodDevByLocs(VLatLng leftBotom, VLatLng rightTop, int max) {
        // Returns an empty list when the request fails, so callers need no null check.
        List<VodDevice> list = new ArrayList<>();
        SvrRstWrapper rsp = vodNao.queryNearVodDevByLocs(leftBotom, rightTop, max);
        if (rsp.faultNo == 0) {
            list = analysis((String) rsp.obj);
        }

        return list;
    }

    /**
     * Parses a JSON array of nearby devices. A parse error partway through returns the devices
     * read so far, and missing string fields become empty strings.
     */
    private List<VodDevice> analysis(String str) {

        List<VodDevice> list = new ArrayList<>();
        try {
            JSONArray jsonArr = new JSONArray(str);
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject obj = jsonArr.getJSONObject(i);
                VodDevice dev = new VodDevice();
                dev.deviceCId = obj.optString("cid");
                dev.isOnline = obj.optBoolean("isOnline");
                dev.rtmpUrl = obj.optString("liveAddress");
                dev.shareInfo.watchingNum = obj.optInt("onlinePerson");
                dev.speed = obj.optInt("speed");
                dev.latitude = obj.optDouble("latitude");
                dev.longitude = obj.optDouble("longitude");
                dev.status = obj.optInt("workStatus");
                dev.bindvyouUserName = obj.optString("name");
                dev.bindUserId = obj.optLong("userId");
                dev.bindUserCoverUrl = obj.optString("coverPath");
                list.add(dev);
            }
        } catch (JSONException e) {
            VLog.e(TAG, e);
        }
        return list;
    }

    /**
     * Downloads the user's server device list into new Device objects and links front and rear
     * pairs. A failed request gives an empty list. A parse error reports the body through
     * handleErrRsp and returns the devices read so far, without linking pairs.
     */
    public List<Device> getRemoteDevs(long userId) {
        SvrRstWrapper rsp = vodNao.getRemoteDevs(userId);
        List<Device> devList = new ArrayList<>();
        if (rsp.faultNo == 0) {
            try {
                JSONArray jsonArr = new JSONArray((String) rsp.obj);
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject devJson = jsonArr.getJSONObject(i);
                    Device d = new Device();
                    d.devType = devJson.optInt("devType");
                    d.deviceName = devJson.optString("deviceName");
                    d.macAddr = devJson.optString("macAddr");
                    d.devUuid = devJson.optString("uuid");
                    d.ipAddrStr = devJson.optString("ipAddrStr");
                    d.wifiPwd =  devJson.optString("wifiPwd");
                    d.bssid =  devJson.optString("bssid");
                    d.ssid =  devJson.optString("ssid");
                    d.deviceCID =  devJson.optString("cid");
                    // Fills the device's existing vodRelativeDev, so the Device constructor must
                    // create one.
                    d.vodRelativeDev.deviceCId = d.deviceCID;
                    d.vodRelativeDev.devUuid = d.devUuid;
                    d.model =  devJson.optString("model");
                    d.version =  devJson.optString("version");
                    d.lastAccessDate =  devJson.optLong("lastUseDate");
                    d.isAutoDown = AppLib.getInstance().configMgr.config.isAutoDownFileOnWifi;
                    d.sn = devJson.optString("sn");
                    String simIccid = devJson.optString("simIccid");
                    // SIM details are filled only when the server sends an iccid, and simSupport 1
                    // then makes getCloudDevice send the iccid back on the next upload.
                    if (!StringUtils.isEmpty(simIccid)) {
                        d.simCardParamInfo.simSupport = 1;
                        d.simCardParamInfo.simCcid = simIccid;
                        d.simCardParamInfo.lifeState = devJson.optString("simState");
                        d.simCardParamInfo.assistantflag = devJson.optInt("simAssistantflag");
                        d.simCardParamInfo.lastModifyDate = devJson.optLong("simDate");
                        d.simCardParamInfo.simCardType = devJson.optInt("category");
                    }
                    devList.add(d);
                }
                handleX2PDevRalationship(devList);
            } catch (JSONException e) {
                ServerUtils.handleErrRsp((String) rsp.obj);
                VLog.e(TAG, e);
            }
        }
        return devList;
    }

    /**
     * For each device whose model is in the listed set, finds another device whose ssid is its own
     * ssid plus "_ddp_rear". Example: ssid "CAM01" pairs with "CAM01_ddp_rear". Both are marked as
     * a hard association, and the rear one is added to the front one's list with the front one as
     * its parent. Only the first match is linked.
     */
    public void handleX2PDevRalationship(List<Device> devList) {
        for (int i=0;i < devList.size();++i) {
            Device dev = devList.get(i);
            if (dev.model.equals("BelteTix X2Pro") ||dev.model.equals("BelteTix X2Pro_Overseas") ||dev.model.equals("BelteTix S3")
                    ||dev.model.equals("RoadAngel E3V2L_Halo_View") ||dev.model.equals("RoadAngel E3V2L_Aura_HD5") ) {
                for (int m=0;m < devList.size();++m) {
                    Device temp = devList.get(m);
                    if (temp != null && temp.ssid.equals(dev.ssid + "_ddp_rear")) {//这里我们约定，两个设备的名称仅有后缀不同
                        temp.associationType = dev.associationType = Device.ASSOCIATION_TYPE_HARD;
                        if (dev.associationdevList == null) {
                            dev.associationdevList = new ArrayList<>();
                        }
                        dev.associationdevList.add(temp);
                        temp.setParentDev(dev);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns the points discount rate, 0 when the request or parsing fails, or NaN when the key
     * is absent.
     */
    public double queryRateplanDiscount() {
        SvrRstWrapper rsp = vodNao.queryRateplanDiscount();
        if (rsp.faultNo == 0) {
            try {
                JSONObject obj = new JSONObject((String) rsp.obj);
                double discount = obj.optDouble("pointsDiscountRate");
                return discount;
            } catch (JSONException e) {
                VLog.e(TAG, e);
            }
        }

       return 0;
    }


    /**
     * Returns auditStatus on success and faultNo otherwise. If the body cannot be parsed, faultNo
     * is 0, so the return value is also 0, the same as an auditStatus of 0.
     */
    public int queryPayResult(String tradeid) {
        SvrRstWrapper rsp = vodNao.queryPayResult(tradeid);
        if (rsp.faultNo == 0) {
            try {
                JSONObject obj = new JSONObject((String) rsp.obj);
                int result = obj.getInt("auditStatus");
                return result;
            } catch (JSONException e) {
                ServerUtils.handleErrRsp((String) rsp.obj);
                VLog.e(TAG, e);
            }
        }

        return rsp.faultNo;
    }

    public void updateServerPushId() {
        vodNao.updateServerPushId();
    }

    public int reportCamera(String cid, int jPushActionType) {
        SvrRstWrapper rsp = vodNao.reportCamera(cid, jPushActionType);
        return rsp.faultNo;
    }

    //拉取增值策略列表
    public synchronized int querySalesRatePlan(HashMap<Long, List<SimRatePlan>> simRatePlans, String iccid, int ratePlanType) {
        // Fills the caller's map with packageId mapped to its renewal plans and returns
        // buyMonthsLimit, or 0 on failure. The map is cleared only after buyMonthsLimit and
        // ratePlans parse, so a failed request leaves the old contents; a parse error later on
        // leaves it partly filled. The method is synchronized, so concurrent callers run one at a
        // time.
        SvrRstWrapper rsp = vodNao.querySalesRatePlan(iccid, ratePlanType);
        int buyMonthsLimit = 0;
        if(rsp.faultNo == 0) {
            try {
                JSONObject js = new JSONObject((String) rsp.obj);
                 buyMonthsLimit = js.getInt("buyMonthsLimit");
                JSONArray jsonArray = js.getJSONArray("ratePlans");
                simRatePlans.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    Long packageId = jsonObject.getLong("packageId");
                    JSONArray jsonArrayInside = jsonObject.getJSONArray("renewals");

                    List<SimRatePlan> planList = new ArrayList<>();

                    for(int j = 0; j < jsonArrayInside.length(); j++) {
                        JSONObject jsonObjectInside = (JSONObject) jsonArrayInside.get(j);
                        SimRatePlan plan = new SimRatePlan();
                        plan.setId(jsonObjectInside.optInt("id"));
                        plan.setRatePlanFlow(jsonObjectInside.optDouble("flow"));
                        plan.setRatePlanPrice(jsonObjectInside.optDouble("price"));
                        plan.setRatePlanOriginPrice(jsonObjectInside.optDouble("originPrice"));
                        plan.setPriority(jsonObjectInside.optInt("priority"));
                        plan.setRegion(jsonObjectInside.optInt("region"));
                        plan.setDuration(jsonObjectInside.optInt("duration"));
                        plan.setEffectType(jsonObjectInside.optInt("effectType"));
                        plan.setMergeFlow(jsonObjectInside.optDouble("mergeFlow"));
                        plan.setRatePlanCode(jsonObjectInside.optString("ratePlanCode"));
                        // The plan type is taken from the request argument, not from the response.
                        plan.setRatePlanType(ratePlanType);
                        if (!jsonObject.isNull("ratePlanDiscount")) {
                            plan.ratePlanDiscount= jsonObjectInside.optDouble("ratePlanDiscount");
                        }
                        planList.add(plan);
                    }



                    simRatePlans.put(packageId, planList);
                }
                VLog.v(TAG, "querySalesRatePlan simRatePlans = " + simRatePlans);
            } catch (JSONException e) {
                ServerUtils.handleErrRsp((String) rsp.obj);
                VLog.e(TAG, e);
            }
        }
        return buyMonthsLimit;
    }

    /**
     * Loads the card's current and pending plans. Current plans are stored as sent. Each pending
     * plan is cut into monthly segments that run from the 27th 00:00:00 to the 26th 23:59:59 of
     * the next month. Both lists are sorted, replace the in-memory lists, and replace every stored
     * row for this iccid.
     */
    public int queryRatePlanFromSer(Device dev) {
        SvrRstWrapper rsp = vodNao.queryRatePlanFromSer(dev.simCardParamInfo.simCcid);
        if(rsp.faultNo == 0) {
            try {
                JSONObject js = new JSONObject((String) rsp.obj);
                JSONArray jsonArray = js.getJSONArray("usingPlans");//正在使用的
                JSONArray jsonArray2 = js.getJSONArray("standbyPlans");//待生效
                List<BoughtRatePlan> usingPlans = new ArrayList<>();
                List<BoughtRatePlan> standbyPlans = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj =  (JSONObject)jsonArray.get(i);
                    BoughtRatePlan plan = parseBoughtRatePlan(obj, dev.simCardParamInfo);
                    usingPlans.add(plan);
                }
                for (int i = 0; i < jsonArray2.length(); i++) {
                    JSONObject obj =  (JSONObject)jsonArray2.get(i);
                    BoughtRatePlan plan = parseBoughtRatePlan(obj, dev.simCardParamInfo);
                    standbyPlans.add(plan);
                }
                VLog.d(TAG, "usingPlans:" + usingPlans.toString() + "  standbyPlans:" + standbyPlans.toString());
                List<BoughtRatePlan> generatedPlans = new ArrayList<>();

                // Example, in the default time zone, with a plan effective 10 Mar and expiring 15
                // May. The segments are 10–26 Mar, 27 Mar–26 Apr and 27 Apr–26 May. The loop stops
                // when the next start, 27 May, is past the expiry, so the last segment runs past
                // the plan's own expiry date.
                for (BoughtRatePlan boughtRatePlan:standbyPlans) {

                    Calendar calendarExpiryDate = Calendar.getInstance();
                    calendarExpiryDate.setTimeInMillis(boughtRatePlan.getExpiryDate());

                    Calendar calendarEffectiveDate = Calendar.getInstance();
                    calendarEffectiveDate.setTimeInMillis(boughtRatePlan.getEffectiveDate());

                    while (calendarEffectiveDate.getTimeInMillis() < calendarExpiryDate.getTimeInMillis()) {//在套餐的有效期内
                        BoughtRatePlan boughtRatePlan1 = new BoughtRatePlan();
                        boughtRatePlan1.setSimRatePlan(boughtRatePlan.getSimRatePlan());
                        boughtRatePlan1.setSimInfo(boughtRatePlan.getSimInfo());
                        boughtRatePlan1.setEffectiveDate(calendarEffectiveDate.getTimeInMillis());
                        Calendar expirDate = Calendar.getInstance();
                        // First guess at the segment end: the 26th 23:59:59 of the start's month.
                        expirDate.set(calendarEffectiveDate.get(Calendar.YEAR),calendarEffectiveDate.get(Calendar.MONTH), 26, 23, 59, 59);
                        // A start on or after that month's 26th closing second belongs to the next
                        // cycle, so the end moves one month on; comparisons are in whole seconds
                        // so leftover milliseconds do not matter.
                        if(calendarEffectiveDate.getTimeInMillis() / 1000 >=  expirDate.getTimeInMillis() / 1000) {
                            // A start exactly at 23:59:59 on the 26th is shifted to the 27th so no
                            // one-second segment is produced.
                            if (calendarEffectiveDate.getTimeInMillis() / 1000 ==  expirDate.getTimeInMillis() / 1000) {
                                calendarEffectiveDate.set(expirDate.get(Calendar.YEAR), expirDate.get(Calendar.MONTH), 27, 00, 00, 00);
                                boughtRatePlan1.setEffectiveDate(calendarEffectiveDate.getTimeInMillis());
                                expirDate.set(calendarEffectiveDate.get(Calendar.YEAR), calendarEffectiveDate.get(Calendar.MONTH), 26, 23, 59, 59);
                                expirDate.add(Calendar.MONTH, 1);
                            } else {
                                expirDate.set(calendarEffectiveDate.get(Calendar.YEAR), calendarEffectiveDate.get(Calendar.MONTH), 26, 23, 59, 59);
                                expirDate.add(Calendar.MONTH, 1);
                            }

                        }
                        boughtRatePlan1.setExpiryDate(expirDate.getTimeInMillis());
                        // The next segment starts on the 27th of the month the current one ends
                        // in.
                        calendarEffectiveDate.set(expirDate.get(Calendar.YEAR),expirDate.get(Calendar.MONTH), 27, 00, 00, 00);
                        generatedPlans.add(boughtRatePlan1);
                    }
                }
                Collections.sort(usingPlans);
                dev.simCardParamInfo.curMonthPlans.clear();
                dev.simCardParamInfo.curMonthPlans.addAll(usingPlans);
                Collections.sort(generatedPlans);
                dev.simCardParamInfo.boughtRatePlans.clear();
                dev.simCardParamInfo.boughtRatePlans.addAll(generatedPlans);
                // Old rows for the iccid are deleted before inserting, so repeated calls do not
                // duplicate plans.
                AppLib.getInstance().devMgr.boughtRatePlanDao.deleteRatePlanByIccid(dev.simCardParamInfo.simCcid);
                AppLib.getInstance().devMgr.boughtRatePlanDao.batchInsert(usingPlans);
                AppLib.getInstance().devMgr.boughtRatePlanDao.batchInsert(generatedPlans);

            } catch (JSONException e) {
                ServerUtils.handleErrRsp((String) rsp.obj);
                VLog.e(TAG, e);
            }
        }
        return rsp.faultNo;
    }

    /**
     * Builds a plan from one JSON entry. A missing key throws, and the fields after it keep their
     * defaults. The sim info is attached outside the try, so every returned plan carries it even
     * when parsing stopped early.
     */
    public synchronized BoughtRatePlan parseBoughtRatePlan(JSONObject obj, SimCardParamInfo simCardParamInfo) {
        BoughtRatePlan boughtRatePlan = new BoughtRatePlan();
        SimRatePlan simRatePlan = new SimRatePlan();
        try {
            boughtRatePlan.setExpiryDate(obj.getLong("expiryDate"));
            boughtRatePlan.setEffectiveDate(obj.getLong("effectiveDate"));
            boughtRatePlan.setSimRatePlan(simRatePlan);
            boughtRatePlan.getSimRatePlan().setRatePlanPrice(obj.getDouble("price"));
            boughtRatePlan.getSimRatePlan().setRatePlanFlow(obj.getDouble("flow"));
            boughtRatePlan.getSimRatePlan().setRatePlanType(obj.getInt("type"));
        }catch( Exception e) {
            VLog.e(TAG, e.getMessage());
        }     boughtRatePlan.setSimInfo(simCardParamInfo);

        return boughtRatePlan;
    }

    //获取系统约定卡片限购总流量
    public int querySimPurchaseFlowMaxLimit(Device dev) {
        // The device is saved whenever the request succeeded, even if limitFlow could not be
        // parsed.
        SvrRstWrapper rsp = vodNao.querySimPurchaseFlowMaxLimit();
        if(rsp.faultNo == 0) {
            try {
                JSONObject js = new JSONObject((String) rsp.obj);
                dev.simCardParamInfo.LimitBuyMaxFlow = js.getDouble("limitFlow");
            } catch (JSONException e) {
                ServerUtils.handleErrRsp((String) rsp.obj);
                VLog.e(TAG, e);
            }
            AppLib.getInstance().devMgr.devDao.update(dev);
        }

        return rsp.faultNo;
    }

    //获取设备sim卡流量数据
    public int queryDevSimFlowFromServer(Device dev) {
        // Refreshes the card's traffic figures and saves the device. An error_code in the body is
        // reported and returned without saving. A parse error leaves the fields read so far, still
        // saves, and returns 0.
        SvrRstWrapper rsp = vodNao.queryDevSimFlowFromServer(dev.simCardParamInfo.simCcid);
        if(rsp.faultNo == 0) {
            try {
                JSONObject js = new JSONObject((String) rsp.obj);
                if (!js.isNull("error_code")) {
                    ServerUtils.handleErrRsp((String) rsp.obj);
                    return js.getInt("error_code");
                }
                dev.simCardParamInfo.dataTotalTraffic = js.getDouble("totalFlow");
                dev.simCardParamInfo.dataUsedTraffic = js.getDouble("usedFlow");
                dev.simCardParamInfo.dataRemainTraffic = js.getDouble("remainFlow");
                dev.simCardParamInfo.expiryDate = js.getLong("expiryDate");
                dev.simCardParamInfo.dataUsedThisMonth = js.optDouble("usedMonth");
                // planStatus falls back to 2 when the server omits it.
                dev.simCardParamInfo.planStatus = js.optInt("planStatus", 2);
            } catch (JSONException e) {
                ServerUtils.handleErrRsp((String) rsp.obj);
                VLog.e(TAG, e);
            }
            AppLib.getInstance().devMgr.devDao.update(dev);
        }
        return rsp.faultNo;
    }

    /**
     * Queries traffic for every cloud-capable device in turn on the caller's thread, working on a
     * copy of the list; per-device results are not collected.
     */
    public void queryDevsSimFlow() {
        List<Device> devs = AppLib.getInstance().devMgr.getDevs();
        List<Device> temp = new ArrayList<>();
        temp.addAll(devs);
        devs = temp;
        for (Device dev : devs) {
            if (!dev.isSupportCloudConnect()) {
                continue;
            }
            queryDevSimFlowFromServer(dev);
        }
    }

    /**
     * Same loop as queryDevsSimFlow, refreshing each device's rate plans.
     */
    public void queryDevsRatePlans() {
        List<Device> devs = AppLib.getInstance().devMgr.getDevs();
        List<Device> temp = new ArrayList<>();
        temp.addAll(devs);
        devs = temp;
        for (Device dev : devs) {
            if (!dev.isSupportCloudConnect()) {
                continue;
            }
            queryRatePlanFromSer(dev);
        }
    }

    /**
     * Same loop, refreshing each device's SIM lifecycle.
     */
    public void checkDevsSimStatus() {
        List<Device> devs = AppLib.getInstance().devMgr.getDevs();
        List<Device> temp = new ArrayList<>();
        temp.addAll(devs);
        devs = temp;
        for (Device dev : devs) {
            if (!dev.isSupportCloudConnect()) {
                continue;
            }
            checkSimcardLifeState(dev);
        }
    }

    /**
     * Returns -1 without saving when the body has no category. The lifecycle fields change only
     * when the server's dates are newer than the local lastModifyDate, or the card has no
     * activation date. Category, message flag and expiry are always overwritten. The device is
     * saved, and when the server reports a pending message the SIM event is fetched and delivered
     * as a local push.
     */
    public int checkSimcardLifeState(Device dev) {
        SvrRstWrapper rsp = vodNao.checkSimcardLifeState(dev);
        if (rsp.faultNo == 0) {
            try {
                JSONObject js = new JSONObject((String) rsp.obj);
                VLog.d(TAG, "js:" + js.toString());
                if (!js.has("category")) {
                    return -1;
                }
                long activatedDate = js.optLong("activated_date");
                long deactivatedDate = js.optLong("deactivated_date");
                long halfDeactivatedDate = js.optLong("half_deactivated_date");
                long lastModifyDate = dev.simCardParamInfo.lastModifyDate;
                //服务器状态比本地新时才更新生命周期状态
                if (activatedDate <= 0 || activatedDate > lastModifyDate
                        || deactivatedDate > lastModifyDate || halfDeactivatedDate > lastModifyDate) {
                    dev.simCardParamInfo.lifeState = js.optString("status");
                    // lastModifyDate becomes the largest of the three dates. Example: activated
                    // 100, deactivated 200, half-deactivated 150 against local 120. An update
                    // happens because 200 > 120, and lastModifyDate becomes max(max(100, 200),
                    // 150) = 200.
                    long latestDate = activatedDate > deactivatedDate ? activatedDate : deactivatedDate;
                    SimCardParamInfo simCardParamInfo = dev.simCardParamInfo;
                    simCardParamInfo.lastModifyDate = latestDate > halfDeactivatedDate ? latestDate : halfDeactivatedDate;
                    simCardParamInfo.assistantflag = js.optInt("flag");
                }
                dev.simCardParamInfo.simCardType = js.optInt("category", -1);
                dev.simCardParamInfo.hasSimMsg = js.optInt("hasSimMsg", 0) == 1;
                dev.simCardParamInfo.expiryDate = js.optLong("expiryDate");
                VLog.d(TAG, "checkSimcardLifeState dev.simCardParamInfo:" + dev.simCardParamInfo.toString());
            } catch (JSONException e) {
                ServerUtils.handleErrRsp((String) rsp.obj);
                VLog.e(TAG, e);
            }
            // Saved even when the JSON failed to parse, keeping whatever fields were set before
            // the error.
            AppLib.getInstance().devMgr.devDao.update(dev);
            if (dev.simCardParamInfo.hasSimMsg) {
                SvrRstWrapper eventRsp = vodNao.querySimEvent(dev);
                if (eventRsp.faultNo == 0) {
                    try {
                        JSONObject js = new JSONObject((String) eventRsp.obj);
                        VLog.d(TAG, "js:" + js.toString());
                        // The event's extend field is itself a JSON string carrying the id, iccid,
                        // type and creation time.
                        VPushMsg pushMsg = new VPushMsg();
                        pushMsg.msgType = js.optInt("msgType", -1);
                        pushMsg.msgTheme = js.optString("msgTheme");
                        pushMsg.msgContent = js.optString("msgContent");
                        pushMsg.extend = js.optString("extend");
                        if (!StringUtils.isEmpty(pushMsg.extend)) {
                            JSONObject extendJs = new JSONObject(pushMsg.extend);
                            pushMsg.msgId = extendJs.optLong("id", -1L);
                            pushMsg.iccid = extendJs.optString("iccid");
                            pushMsg.eventType = extendJs.optInt("type", -1);
                            pushMsg.msgCreatTime = extendJs.optLong("createTime", -1L);
                        }
                        VLog.v(TAG, pushMsg.toString());
                        // Only events with an iccid and a known type are handed to VPushService,
                        // as if they had arrived by push.
                        if (!StringUtils.isEmpty(pushMsg.iccid) && pushMsg.eventType != -1) {
                            VPushService.getInstance().onPushMsgArrive(pushMsg, false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return rsp.faultNo;
    }

    /**
     * Returns the device's event and status history. error_info is a JSON string holding
     * eventAndStatusList. A non-zero error_code yields an empty list without reporting it.
     */
    public List<DeviceEvent> queryDeviceEventList(String devUuid) {
        SvrRstWrapper rsp = vodNao.queryDeviceEventList(devUuid);
        List<DeviceEvent> events = new ArrayList<>();
        if (rsp.faultNo == 0) {
            try {
                JSONObject js = new JSONObject((String) rsp.obj);
                if (js.getInt("error_code") == 0) {
                    String errorInfo = js.getString("error_info");
                    JSONArray jsonArray = new JSONObject(errorInfo).getJSONArray("eventAndStatusList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        DeviceEvent event = new DeviceEvent();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        int recordType = jsonObject.getInt("recordType");
                        // A recordType of 1 takes its code from curStatus and 2 from eventType;
                        // any other type gets code 0. The record type is passed along so
                        // DeviceEvent can tell the kinds apart.
                        event.setEventType(recordType == 1 ? jsonObject.getInt("curStatus")
                                : recordType == 2 ? jsonObject.getInt("eventType") : 0, recordType);
                        event.time = jsonObject.getLong("time");
                        events.add(event);
                    }
                }
            } catch (JSONException e) {
                ServerUtils.handleErrRsp((String) rsp.obj);
                VLog.e(TAG, e);
            }
        }
        return events;
    }

    /**
     * Returns the live URL from the nested error_info JSON, or "" after reporting a server error
     * or parse failure.
     */
    public String queryDevQiniuPlayRtmpUrl(String devUuid) {
        SvrRstWrapper rsp = vodNao.queryDevQiniuPlayRtmpUrl(devUuid);
        if (rsp.faultNo == 0) {
            try {
                JSONObject js = new JSONObject((String) rsp.obj);
                if (js.optInt("error_code") == 0) {
                    String errorInfo = js.optString("error_info");
                    return new JSONObject(errorInfo).optString("liveUrl");
                }
                ServerUtils.handleErrRsp((String) rsp.obj);
            } catch (JSONException e) {
                ServerUtils.handleErrRsp((String) rsp.obj);
                VLog.e(TAG, e);
            }
        }
        return "";
    }

    /**
     * Builds one record per month. Plans are sorted by ratePlanType: 0 free, 1 main, 2 and 4
     * appended to their own lists with purchase times, 3 activi. A type that appears twice among
     * 0, 1 and 3 keeps only the last one. Other types are ignored.
     */
    public List<SimHisFlowRecordPlan> querySimFlowUsedHistory(String simccid, int month) {
        List<SimHisFlowRecordPlan> simHisFlowRecordPlans = new ArrayList<>();
        SvrRstWrapper rsp = vodNao.querySimFlowUsedHistory(simccid, month);
        if(rsp.faultNo == 0) {
            try {
               JSONArray jsonArray = new JSONArray((String) rsp.obj);
               for (int i = 0; i < jsonArray.length(); i ++) {
                   SimHisFlowRecordPlan simHisFlowRecordPlan = new SimHisFlowRecordPlan();
                   JSONObject jsonObject = jsonArray.optJSONObject(i);
                   simHisFlowRecordPlan.month = jsonObject.optString("month");
                   simHisFlowRecordPlan.dateRange = jsonObject.optString("dateRange");
                   simHisFlowRecordPlan.totalFlow = jsonObject.optDouble("totalFlow", 0);
                   simHisFlowRecordPlan.usedFlow = jsonObject.optDouble("usageFlow", 0);

                   JSONArray ratePlanArr = jsonObject.optJSONArray("ratePlan");
                   if (ratePlanArr != null) {
                       for (int m = 0;m < ratePlanArr.length();++m) {
                           JSONObject ratePlanObj = ratePlanArr.getJSONObject(m);
                           if (ratePlanObj.optInt("ratePlanType") == 1) {
                               SimRatePlan simRatePlan = new SimRatePlan(1);
                               simHisFlowRecordPlan.mainRateplan = simRatePlan;
                               simRatePlan.setRatePlanFlow(ratePlanObj.optDouble("ratePlanFlow", 0));
                               continue;
                           }
                           if (ratePlanObj.optInt("ratePlanType") == 2) {
                               SimRatePlan simRatePlan = new SimRatePlan(2);
                               simRatePlan.setRatePlanFlow(ratePlanObj.optDouble("ratePlanFlow", 0));
                               simRatePlan.setPrunchaseTime(ratePlanObj.optLong("ratePlanDate",0));
                               simHisFlowRecordPlan.incrementRateplans.add(simRatePlan);
                               continue;
                           }
                           if (ratePlanObj.optInt("ratePlanType") == 0) {
                               SimRatePlan simRatePlan = new SimRatePlan(0);
                               simHisFlowRecordPlan.freeRateplan = simRatePlan;
                               simRatePlan.setRatePlanFlow(ratePlanObj.optDouble("ratePlanFlow", 0));
                               continue;
                           }
                           if (ratePlanObj.optInt("ratePlanType") == 3) {
                               SimRatePlan simRatePlan = new SimRatePlan(3);
                               simHisFlowRecordPlan.activiRateplan = simRatePlan;
                               simRatePlan.setRatePlanFlow(ratePlanObj.optDouble("ratePlanFlow", 0));
                               continue;
                           }
                           if (ratePlanObj.optInt("ratePlanType") == 4) {
                               SimRatePlan simRatePlan = new SimRatePlan(4);
                               simRatePlan.setRatePlanFlow(ratePlanObj.optDouble("ratePlanFlow", 0));
                               simRatePlan.setPrunchaseTime(ratePlanObj.optLong("ratePlanDate",0));
                               simHisFlowRecordPlan.incrementRateplans4Ucpaas.add(simRatePlan);
                               continue;
                           }
                       }

                       // Sorts newest purchase first: times 100, 300 and 200 become 300, 200, 100.
                       // Lists with one entry are left as they are.
                       if (simHisFlowRecordPlan.incrementRateplans4Ucpaas != null && simHisFlowRecordPlan.incrementRateplans4Ucpaas.size() > 1) {
                           Collections.sort(simHisFlowRecordPlan.incrementRateplans4Ucpaas, new Comparator<SimRatePlan>() {
                               @Override
                               public int compare(SimRatePlan o1, SimRatePlan o2) {
                                   if (o1.getPrunchaseTime() > o2.getPrunchaseTime())
                                       return -1;
                                   if (o1.getPrunchaseTime() < o2.getPrunchaseTime())
                                       return 1;
                                   return 0;
                               }
                           });
                       }
                   }


                   simHisFlowRecordPlans.add(simHisFlowRecordPlan);
               }


            } catch (JSONException e) {
                ServerUtils.handleErrRsp((String) rsp.obj);
                VLog.e(TAG, e);
            }
        }

        VLog.d(TAG, simHisFlowRecordPlans.toString());

        return simHisFlowRecordPlans;
    }

    /**
     * Records who holds authority over the device. Code 0 stores the current user and returns 0.
     * DEV_AUTHORITY_BY_OTHER_USER stores that user's id and nickname from error_info and returns
     * the code. Any other code removes the local record and returns -1. A failed request or parse
     * returns -1 with no local change.
     */
    public int queryDevAuthorityStatus(User mUser,String devUuId) {
        SvrRstWrapper rsp =  vodNao.queryDevAuthorityStatus(devUuId);
        if (rsp.faultNo == 0) {
            try {
               JSONObject js = new JSONObject((String) rsp.obj);
               int errorCode = js.getInt("error_code");
                if (errorCode == 0) {
                    insertDevUserAuthRe(new DevUserAuthorityModel(devUuId, mUser.serverUserId, mUser.nickName));

                } else if (errorCode == ErrCode.DEV_AUTHORITY_BY_OTHER_USER) {
                    String errorInfo = js.getString("error_info");
                    JSONObject errJs = new JSONObject(errorInfo);
                    int preAuthUserId = errJs.getInt("preAuthUserId");
                    String preAuthUserNickName = errJs.getString("preAuthUserNickName");
                    insertDevUserAuthRe(new DevUserAuthorityModel(devUuId, preAuthUserId, preAuthUserNickName));
                    return errorCode;
                } else {
                    deleteDevUserModleByUuid(devUuId);
                    return -1;
                }
            } catch (Exception e) {

                VLog.e(TAG, e.getStackTrace().toString());
                return -1;
            }
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Checks authority only for SIM-capable devices, on a copy of the list. A result of 0 sets
     * isAuthorityByUser and saves it; this method never sets it back to false.
     */
    public void queryRemoteDevAuthority(User mUser) {
        List<Device> topvdnList = AppLib.getInstance().devMgr.getDevs();
        List<Device> temp = new ArrayList<>();
        temp.addAll(topvdnList);
        topvdnList = temp;
        for (Device dev : topvdnList) {
            if (dev == null) {
                continue;
            }
            if (dev.isSupportSim()) {
                int rs = queryDevAuthorityStatus(mUser, dev.devUuid);
                if (rs == 0) {
                    dev.isAuthorityByUser = true;
                    AppLib.getInstance().devMgr.devDao.update(dev);
                }
            }
        }
    }


    public int upDateCameraCloudCap(VodDevice vodDevice, int type) {
        SvrRstWrapper rsp = vodNao.upDateCameraCloudCap(vodDevice.deviceCId, type);
        return rsp.faultNo;
    }
    /**
     * Publishes a download request. On success the callback waits for one reply within timeout; if
     * the publish fails, onError is called at once and nothing is registered.
     */
    public int startRemotePicDown(VodDevice dev, String name, final VodMsgCallback callback,long timeout) {
        ImgDownRequestMsg msg = new ImgDownRequestMsg("down", name);
        SvrRstWrapper rsp = sendMsgToCam(dev, msg.getSendMsg());
        if (callback != null) {
            if (rsp.faultNo == 0) {
                registerMsgCallback(msg.msgid, callback, timeout, 1);
            } else {
                callback.onError();
            }
        }
        return rsp.faultNo;
    }

    /**
     * Returns the server's error_code for the batch bind, or -1 when the request or parsing fails.
     */
    public int bindRemoteDevs(long userId, List<CloudDevice> devList) {

       SvrRstWrapper rsp =  vodNao.bindRemoteDevs(userId, devList);
        if (rsp.faultNo == 0) {
            try {
                Integer errorCode;
                JSONObject data = new JSONObject((String) rsp.obj);
                errorCode = data.getInt("error_code");
                return errorCode;
            } catch (Exception e) {
                VLog.e(TAG, e.getStackTrace().toString());
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Stores, saves and broadcasts the working status only when it changed. Returns the server's
     * error_code, or -1 on request or parse failure.
     */
    public int getRemoteDevWorkingStatus(Device dev) {
        SvrRstWrapper rsp = vodNao.getRemoteDevWorkingStatus(dev.devUuid);
        if (rsp.faultNo == 0) {
            try {
                JSONObject data = new JSONObject((String) rsp.obj);
                int error_code = data.getInt("error_code");
                if (error_code == 0) {
                    String errorInfo =  data.getString("error_info");
                    JSONObject errorInfoJs = new JSONObject(errorInfo);
                    if (!errorInfoJs.isNull("status")) {
                        int status = errorInfoJs.getInt("status");
                        if (dev.workingStatus != status) {
                            dev.workingStatus = status;
                            AppLib.getInstance().devMgr.devDao.update(dev);
                            notifyMessage(GlobalMsgID.REMOTE_DEV_WORKING_STATUS_CHANGE, dev);
                        }
                    }
                }
                return error_code;
            } catch (Exception e) {

                VLog.e(TAG, e.getStackTrace().toString());
                return -1;
            }
        } else {
            return -1;
        }
    }

    public int remoteControl(VodDevice vodDevice, String msg) {
        TopvdnMsg controlMsg = new TopvdnMsg(msg);
        // The control message is addressed by devUuid, the same id getPoint2PointTopic puts in the
        // topic.
        controlMsg.cid = vodDevice.devUuid;
        SvrRstWrapper rsp = sendMsgToCam(vodDevice, controlMsg.getSendMsg());
        return rsp.faultNo;
    }

    public int getCamCoverUrl(VodDevice vodDevice) {
        SvrRstWrapper rsp = vodNao.getCamCoverUrl(vodDevice);
        if (rsp.faultNo == 0) {
            try {
                JSONObject obj = new JSONObject((String) rsp.obj);
                vodDevice.coverUrl = obj.optString("cover_url");
            } catch (JSONException e) {
                VLog.e(TAG, e);
            }
        }
        return rsp.faultNo;
    }

    public int controlStopCamLive(VodDevice vodDevice) {
        TopvdnMsg controlMsg = new TopvdnMsg("stopLive");
        SvrRstWrapper rsp = sendMsgToCam(vodDevice, controlMsg.getSendMsg());
        return rsp.faultNo;
    }

    /**
     * Asks the server to wake the sleeper with a preset message text chosen by type. Returns 0
     * only when error_code is 0 and -1 for any other parsed reply. When the body cannot be parsed,
     * the request's faultNo, 0, is returned.
     */
    public int wakeUpRemoteDev(String waker, String sleeper, int type) {
        String content = getContentString(type);
        SvrRstWrapper rsp = vodNao.wakeUpRemoteDev(waker, sleeper, type, content);
        if (rsp.faultNo == 0) {
            try {
                JSONObject obj = new JSONObject((String) rsp.obj);
                if (!obj.isNull("error_code")) {
                    int code = obj.optInt("error_code");
                    if (code == 0) {
                        return 0;
                    }
                }
                return -1;
            } catch (JSONException e) {
                VLog.e(TAG, e);
            }
        }
        return rsp.faultNo;
    }

    /**
     * Maps the event type to DevSmsFactory's fixed text; other types give an empty string.
     */
    private String getContentString(int actionType) {
        String content = "";
        switch (actionType) {
            case DevSmsFactory.EVENT_PARKING:
                content = DevSmsFactory.getContentParking();
                break;
            case DevSmsFactory.EVENT_UPLOAD_DATA:
                content = DevSmsFactory.getContentUploadData();
                break;
            default:
                break;
        }
        return content;
    }

    /**
     * Stores and returns the live address, or null when the request or parsing fails.
     */
    public String queryVodRtmp(VodDevice vodDevice) {
        SvrRstWrapper rsp = vodNao.queryVodRtmp(vodDevice.deviceCId);
        if (rsp.faultNo == 0) {
            try {
                JSONObject obj = new JSONObject((String) rsp.obj);
                vodDevice.rtmpUrl = obj.optString("liveAddress");
                return vodDevice.rtmpUrl;
            } catch (JSONException e) {
                VLog.e(TAG, e);
            }
        }
        return null;
    }

    public void startCallRequest(String to, User user, VodMsgCallback callback) {
        String action = "call";
        CallRequestMsg msg = new CallRequestMsg(to, user, action);
        // The request is sent through vodNao, not MQTT, and the reply is expected under msg.msgid;
        // this registration passes no timeout of its own.
        String request = TopvdnMsg.creatCallRequestMsg(to, msg);
        int rsp = vodNao.sendCallRequestMsg(request).faultNo;
        if (callback != null) {
            if (rsp == 0) {
                registerMsgCallback(msg.msgid, callback);
            } else {
                callback.onError();
            }
        }
    }

    /**
     * Answers an incoming call request. When online, the answer goes to the camera and then to the
     * requesting user fname, stopping at the first failed publish. When offline, it goes to the
     * directly connected device only if that device's cid matches; otherwise -1.
     */
    public int responeCallRequest(CallRequestMsg requestMsg, boolean isAgree) {
        if (isAgree) {
            requestMsg.action = "accept";
        } else {
            requestMsg.action = "rejuct";
        }
        if (isOnline) {
            VodDevice device = getVodDeviceByCid(requestMsg.cid);
            SvrRstWrapper rsp = sendMsgToCam(device, requestMsg.getSendMsg());
            if (rsp.faultNo != 0) {
                return rsp.faultNo;
            }
            rsp = sendMsgToUser(requestMsg.fname, AppLib.getInstance().phoneMgr.getImei(), requestMsg.getSendMsg());
            if (rsp.faultNo != 0) {
                return rsp.faultNo;
            }
        } else {
            Device curConnectDev = AppLib.getInstance().devMgr.getCurConnectDev();
            if (curConnectDev != null && curConnectDev.isConnected
                    && requestMsg.cid.equals(curConnectDev.vodRelativeDev.deviceCId)) {
                SvrRstWrapper rsp = AppLib.getInstance().devMgr.responeCallRequest(curConnectDev, requestMsg.toString());
                return rsp.faultNo;
            } else {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Returns the stored total, which keeps its previous value when the request or parsing fails.
     */
    public int queryTotalWatchedNum(VodDevice vodDevice) {
        SvrRstWrapper rsp = vodNao.queryTotalWatchedNum(vodDevice.deviceCId);
        if (rsp.faultNo == 0) {
            try {
                JSONObject obj = new JSONObject((String) rsp.obj);
                vodDevice.shareInfo.watchedTotalNum = obj.optInt("totalWatcher");
            } catch (JSONException e) {
                VLog.e(TAG, e);
            }
        }
        return vodDevice.shareInfo.watchedTotalNum;
    }

    /**
     * Runs both queries in order so the returned shareInfo has fresh counts and a fresh viewer
     * list.
     */
    public VodDevShareInfo querySharingInfo(VodDevice vodDevice) {
        queryHeartInfo(vodDevice);
        queryWatchingUsersInfo(vodDevice);
        return vodDevice.shareInfo;
    }

    /**
     * Online with isStop only marks the configuration private and returns -1; no message is sent.
     * Online without isStop publishes startLive. Offline, whatever isStop is, asks the directly
     * connected device with the matching cid to stop its live stream; otherwise -1.
     */
    public int controlTopvdnLive(VodDevice vodDevice, boolean isStop) {
        VLog.v(TAG, "isOnline:" + isOnline + "isStop:" + isStop);
        if (isOnline) {
            if (isStop) {
                vodDevice.confInfo.setAssecceState(VodCamConfInfo.ASSECE_PRIVATE);
                return -1;
            }
            TopvdnMsg controlMsg = new TopvdnMsg("startLive");
            SvrRstWrapper rsp = sendMsgToCam(vodDevice, controlMsg.getSendMsg());
            return rsp.faultNo;
        } else {
            Device curConnectDev = AppLib.getInstance().devMgr.getCurConnectDev();
            if (curConnectDev != null && curConnectDev.isConnected
                    && vodDevice.deviceCId.equals(curConnectDev.vodRelativeDev.deviceCId)) {

                SvrRstWrapper rsp = AppLib.getInstance().devMgr.stopTopvdnLive(curConnectDev);
                return rsp.faultNo;
            }
        }
        return -1;
    }

    /**
     * Like the other start requests: the callback is registered only after a successful publish,
     * here waiting for one reply.
     */
    public int startRemoteParkMode(VodDevice vodDevice, final VodMsgCallback callback, long timeout) {
        TopvdnMsg controlMsg = new CaptureRequestMsg("startParkMode");

        SvrRstWrapper rsp = sendMsgToCam(vodDevice, controlMsg.getSendMsg());
        if (callback != null) {
            if (rsp.faultNo == 0) {
                registerMsgCallback(controlMsg.msgid, callback, timeout, 1);
            } else {
                callback.onError();
            }
        }
        return rsp.faultNo;
    }

    public int startRemoteStandby(VodDevice vodDevice, final VodMsgCallback callback, long timeout) {
        TopvdnMsg controlMsg = new CaptureRequestMsg("startStandBy");

        SvrRstWrapper rsp = sendMsgToCam(vodDevice, controlMsg.getSendMsg());
        if (callback != null) {
            if (rsp.faultNo == 0) {
                registerMsgCallback(controlMsg.msgid, callback, timeout, 1);
            } else {
                callback.onError();
            }
        }
        return rsp.faultNo;
    }

    /**
     * Capture registers with a send count of 2, so the callback stays registered until a second
     * reply arrives or the timeout passes.
     */
    public int startRemoteCapture(VodDevice vodDevice, final VodMsgCallback callback, long timeout) {
        TopvdnMsg controlMsg = new CaptureRequestMsg(vodDevice, "capture");

        SvrRstWrapper rsp = sendMsgToCam(vodDevice, controlMsg.getSendMsg());
        if (callback != null) {
            if (rsp.faultNo == 0) {
                registerMsgCallback(controlMsg.msgid, callback, timeout, 2);
            } else {
                callback.onError();
            }
        }
        return rsp.faultNo;
    }

    public int startRemoteCover(VodDevice vodDevice, final VodMsgCallback callback, long timeout) {
        TopvdnMsg controlMsg = new CaptureRequestMsg("cover");

        SvrRstWrapper rsp = sendMsgToCam(vodDevice, controlMsg.getSendMsg());
        if (callback != null) {
            if (rsp.faultNo == 0) {
                // The three-argument registration leaves sendCount at TimeLimitMsgCallback's own
                // default.
                registerMsgCallback(controlMsg.msgid, callback, timeout);
            } else {
                callback.onError();
            }
        }
        return rsp.faultNo;
    }

    public int startSwitchRemoteCam(VodDevice vodDevice, final VodMsgCallback callback, long timeout) {
        TopvdnMsg controlMsg = new SwitchRemoteCamRequestMsg(vodDevice, "switchCam");

        SvrRstWrapper rsp = sendMsgToCam(vodDevice, controlMsg.getSendMsg());
        if (callback != null) {
            if (rsp.faultNo == 0) {
                registerMsgCallback(controlMsg.msgid, callback, timeout, 1);
            } else {
                callback.onError();
            }
        }
        return rsp.faultNo;
    }

    private String[] getCidsFromDevList(List<VodDevice> vodDevicList) {
        String[] cids = new String[vodDevicList.size()];
        for (int i = 0; i < vodDevicList.size(); i++) {
            cids[i] = vodDevicList.get(i).deviceCId;
        }
        return cids;
    }

    /**
     * Swaps the reference; lists handed out earlier by getAllVodDeviceList keep the old contents.
     */
    public void setVodDeviceList(List<VodDevice> vodDeviceList) {
        this.vodDeviceList = vodDeviceList;
    }

    /**
     * Replaces the viewer list contents in place with the server's list, keeping the same list
     * object, then broadcasts DEVICE_SHARE_USER_CHANGE with the share info.
     */
    private int queryWatchingUsersInfo(VodDevice vodDevice) {
        SvrRstWrapper rsp = vodNao.queryWatchingUsersInfo(vodDevice.devUuid);
        if (rsp.faultNo == 0) {
            try {
                JSONArray jsonArr = new JSONArray((String) rsp.obj);
                List<User> infos = new ArrayList<>();
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject obj = jsonArr.getJSONObject(i);
                    User u = new User();
                    u.loginName = obj.getString("name");
                    u.coverPath = obj.getString("coverPath");
                    infos.add(u);
                }
                // Merges instead of assigning, so UI code holding shareInfo's list sees the
                // update.
                checkWatchingUserList(vodDevice.shareInfo.getShareUserList(), infos);
                notifyMessage(GlobalMsgID.DEVICE_SHARE_USER_CHANGE, vodDevice.shareInfo);
            } catch (JSONException e) {
                VLog.e(TAG, e);
            }
        }
        return rsp.faultNo;
    }

    /**
     * 按查看模式每秒计时，定期查询设备状态
     */
    public void startQueryRemoteDevStatus(Device dev, int type) {
        // Sets the view mode for every polled device, not just this one. Adds the device to the
        // poll list; a device added twice is polled twice, and one stop call removes only one
        // copy. The timer is created only by the first call, so later calls only add devices.
        this.cViewMode = type;
        VodDevice vodDevice = dev.vodRelativeDev;
        needQuerySatusList.add(vodDevice);
        if (querrRemoteStatusTimer == null) {
            querrRemoteStatusTimer = new VTimer("startQueryRemoteDevStatus");
            querrRemoteStatusTimer.schedule(new TimerTask() {
                // Counters live in the task and persist across ticks. tickCount is compared modulo
                // the mode's interval and reset to 0 when a round fires, so each round starts one
                // tick after a full interval.
                long tickCount = 0;
                int sharingErrorCount = 0;
                int remoteErrorCount = 0;
                // After maxNum failed rounds in a row, every polled device is marked offline with
                // status 0 and announced, and all polling stops.
                private void handlerError(int errNum, int maxNum) {
                    if (errNum >= maxNum) {
                        for (VodDevice vodDevice : needQuerySatusList) {
                            vodDevice.isOnline = false;
                            vodDevice.status = 0;
                            notifyMessage(GlobalMsgID.VOD_DEV_INFO_CHANGE, vodDevice);
                        }
                        VLog.v(TAG, "handlerError errNum = " + errNum + ", maxNum = " + maxNum + ", stopQueryRemoteDevStatus");
                        stopQueryRemoteDevStatus(null);
                    }
                }
                @Override
                public void run() {
                    int rs = 0;
                    switch (cViewMode) {
                        //本地
                        case VIEWING_MODE_LOACAL:
                        default:
                            // Local mode: tick 0 fires, tickCount resets to 0 and then increments
                            // to 1, and the next round is at tick 10, so viewers are polled every
                            // 10 seconds starting immediately.
                            if (tickCount % 10 == 0) {
                                for (VodDevice vodDevice : needQuerySatusList) {
                                    queryWatchingUsersInfo(vodDevice);
                                }
                                tickCount = 0;
                            }
                            break;

                        case VIEWING_MODE_SHARING:
                            // Sharing mode: heartbeat and viewer queries every 25 seconds; three
                            // failing rounds in a row mark everything offline.
                            if (tickCount % 25 == 0) {
                                for (VodDevice vodDevice : needQuerySatusList) {
                                    rs = queryHeartInfo(vodDevice);
                                    if (rs != 0) {
                                        // The first failure ends the round, so the remaining
                                        // devices are skipped and the round counts as one error.
                                        break;
                                    }
                                    rs = queryWatchingUsersInfo(vodDevice);
                                    if (rs != 0) {
                                        break;
                                    }
                                }
                                tickCount = 0;
                                if (rs != 0) {
                                    sharingErrorCount++;
                                    handlerError(sharingErrorCount, 3);
                                } else {
                                    sharingErrorCount = 0;
                                }
                            }
                            break;
                        case VIEWING_MODE_REMOTE:
                            // Remote mode: a querryStatus message and a viewer query every 5
                            // seconds; five failing rounds in a row stop polling.
                            if (tickCount % 5 == 0) {
                                //每次请求之前先设置为false
                                isRecivIngStatus = false;
                                for (int i = 0; i < needQuerySatusList.size(); i++) {
                                    VodDevice vodDevice = needQuerySatusList.get(i);
                                    rs = remoteControl(vodDevice, "querryStatus");
                                    if (rs != 0) {
                                        break;
                                    }
                                    rs = queryWatchingUsersInfo(vodDevice);
                                    if (rs != 0) {
                                        break;
                                    }
                                }
                                tickCount = 0;
                                if (rs != 0) {
                                    remoteErrorCount++;
                                    handlerError(remoteErrorCount, 5);
                                } else {
                                    remoteErrorCount = 0;
                                }
                            }
                            break;
                    }
                    tickCount++;
                    // dev is the device passed to the call that created the timer; once its card
                    // is half-deactivated, that device is dropped from polling.
                    if (dev.simCardParamInfo.isHalfDeactivatedState()) {
                        stopQueryRemoteDevStatus(dev.vodRelativeDev);
                    }
                }
            }, 0, 1000);
        }
    }

    /**
     * A null device clears the whole list. The timer is cancelled only when the list ends up
     * empty, so removing one of several devices keeps polling the others.
     */
    public void stopQueryRemoteDevStatus(VodDevice dev) {
        if (dev == null) {
            needQuerySatusList.clear();
        } else {
            needQuerySatusList.remove(dev);
        }
        if (querrRemoteStatusTimer != null && needQuerySatusList.size() == 0) {
            querrRemoteStatusTimer.cancel();
            querrRemoteStatusTimer = null;
        }
    }

    /**
     * Updates the MQTT and work status and returns the status, or -1 for a null device or a failed
     * request. The status is also copied into the local Device without saving it.
     */
    public int queryRemoteDevLineState(VodDevice vodDevice, String uuid) {
        if (vodDevice == null) {
            VLog.e(TAG, "queryRemoteDevLineState vodDevice == nul, return.");
            return -1;
        }
        SvrRstWrapper rsp = vodNao.queryRemoteDevLineState(uuid);
        if (rsp.faultNo == 0) {
            try {
                JSONObject obj = new JSONObject((String) rsp.obj);
                if (!obj.isNull("mqtt")) {
                    vodDevice.mqttStatus = obj.getInt("mqtt");
                }
                if (!obj.isNull("status")) {
                    vodDevice.status = obj.getInt("status");
                    Device dev = AppLib.getInstance().devMgr.getDevByUuid(uuid);
                    if (dev != null) {
                        dev.workingStatus = vodDevice.status;
                    }
                }
                // Online needs both an online MQTT link and status 1 or 3; for example, an online
                // link with status 3 gives true, and status 2 gives false.
                boolean isStatusOnline = (vodDevice.status == 1) || (vodDevice.status == 3);
                vodDevice.isOnline = vodDevice.isMqttOnline() && isStatusOnline;
                notifyMessage(GlobalMsgID.REMOTE_DEV_WORKING_STATUS_CHANGE, null);
                return vodDevice.status;
            } catch (JSONException e) {
                VLog.e(TAG, e);
            }
        }
        return -1;
    }

    /**
     * Authorizes the devices for the current login on the server. userId is used only for the
     * local records, which get an empty nickname, so an existing record with a nickname is
     * rewritten with an empty one.
     */
    public int authorityRemoteDev(long userId, String[] devUuids) {
        SvrRstWrapper rsp = vodNao.authorityRemoteDev(devUuids);
        if (rsp.faultNo == 0) {
            try {
                JSONObject data = new JSONObject((String) rsp.obj);
                int error_code = data.getInt("error_code");

                if (error_code == 0) {
                    for (int i = 0 ;i < devUuids.length; ++i) {
                        insertDevUserAuthRe(new DevUserAuthorityModel(devUuids[i], userId, ""));
                    }
                }
                return error_code;
            } catch (Exception e) {
                VLog.e(TAG, e.getStackTrace().toString());
                return -1;
            }
        }
        return -1;
    }
    /**
     * Returns the server's error_code, or -1 when the request or parsing fails.
     */
    public int deleteRemoteDevs(String[] devUuids) {
        SvrRstWrapper rsp = vodNao.deleteRemoteDevs(devUuids);
        if (rsp.faultNo == 0) {
            try {
                JSONObject data = new JSONObject((String) rsp.obj);
                int error_code = data.getInt("error_code");
                return error_code;
            } catch (Exception e) {
                VLog.e(TAG, e.getStackTrace().toString());
                return -1;
            }
        }
        return -1;
    }

    /**
     * Publishes at QoS 2 on a fresh per-message topic. The wrapper carries no body, and code -1
     * when no topic could be built.
     */
    public SvrRstWrapper<String> sendMsgToCam(VodDevice vodDevice, String msg) {
        int code = -1;
        String topic = getPoint2PointTopic(vodDevice);
        if (!StringUtils.isEmpty(topic)) {
            code = publishMqttMessage(topic, msg, 2);
        }
        SvrRstWrapper rspWrapper = new SvrRstWrapper<>(null, code);
        return rspWrapper;
    }

    /**
     * Wraps msg for the recipient with creatToUserMsg and publishes it at QoS 2 on the fixed user
     * topic.
     */
    public SvrRstWrapper<String> sendMsgToUser(String to, String from, String msg) {
        int code = -1;
        String topic = getPoint2PointTopic(to);
        String map = TopvdnMsg.creatToUserMsg(to, from, msg);
        if (!StringUtils.isEmpty(topic)) {
            code = publishMqttMessage(topic, map, 2);
        }
        SvrRstWrapper rspWrapper = new SvrRstWrapper<>(null, code);
        return rspWrapper;
    }

    /**
     * Builds "0/<devUuid>/<phone IMEI>/<random>/" with a new random number from 0 to 999999 on
     * every call, e.g. "0/dev1/ph1/42/". Returns null when either id is empty.
     */
    private String getPoint2PointTopic(VodDevice vodDevice) {
        String orgClientId = vodDevice.devUuid;
        String dstClientId = AppLib.getInstance().phoneMgr.getImei();
        if (StringUtils.isEmpty(orgClientId) || StringUtils.isEmpty(dstClientId)) {
            VLog.e(TAG, "getPoint2PointTopic dstClientId is empty or orgClientId is empty, return null.");
            return null;
        }

        String topic = "0/";
        int num = new Random().nextInt(1000000);
        topic += orgClientId + "/";
        topic += dstClientId + "/";
        topic += String.valueOf(num) + "/";
        return topic;
    }

    /**
     * User topics have no random part and no trailing slash: "0/<clientId>/<phone IMEI>".
     */
    private String getPoint2PointTopic(String clientId) {
        String orgClientId = clientId;
        String dstClientId = AppLib.getInstance().phoneMgr.getImei();
        if (StringUtils.isEmpty(orgClientId) || StringUtils.isEmpty(dstClientId)) {
            VLog.e(TAG, "getPoint2PointTopic dstClientId is empty or orgClientId is empty, return null.");
            return null;
        }

        String topic = "0/";
        topic += orgClientId + "/";
        topic += dstClientId;
        return topic;
    }

    /**
     * 发布消息.
     *
     * @param message 消息内容
     * @param qos
     * @return 0： ok; -1: 失败
     */
    private int publishMqttMessage(String topic, String message, int qos) {
        // Requires mqttClient to exist; only MqttException is turned into -1. The synchronous
        // client's publish waits until delivery at the given QoS completes.
        VLog.v(TAG, "Publishing topic = " + topic + ", message = " + message + ", qos = " + qos);
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        MqttMessage messageMqtt = new MqttMessage(message.getBytes());
        messageMqtt.setQos(qos);
        int code = 0;
        try {
            mqttClient.publish(topic, messageMqtt);
            VLog.v(TAG, "Message published");
        } catch (MqttException me) {
            VLog.v(TAG, "reason " + me.getReasonCode());
            VLog.v(TAG, "msg " + me.getMessage());
            VLog.v(TAG, "loc " + me.getLocalizedMessage());
            VLog.v(TAG, "cause " + me.getCause());
            VLog.v(TAG, "excep " + me);
            VLog.e(TAG, me.toString());
            code = -1;
        }
        return code;
    }

    /**
     * Makes oldList hold the same users as newList while keeping the list object and the existing
     * User objects. Example: old [A,B] and new [B,C] become [A,B,C] after adding, then [B,C] after
     * removing. Matching uses User.equals.
     */
    private void checkWatchingUserList(List<User> oldList, List<User> newList) {
        for (User u : newList) {
            if (!oldList.contains(u)) {
                oldList.add(u);
            }
        }

        Iterator it = oldList.iterator();
        while (it.hasNext()) {
            User u = (User) it.next();
            if (!newList.contains(u)) {
                it.remove();
            }
        }

    }

    public void startDownRemotePic(String name, String path, DownloadProgressListener downloadProgressListener) {
        vodNao.startDownRemotePic(name, path, downloadProgressListener);
    }

    /**
     * Flags the device as shared or public when the server returns 1 for each; other values give
     * false.
     */
    public int querySharedUrl(VodDevice vodDevice) {
        SvrRstWrapper rsp = vodNao.querySharedUrl(vodDevice.devUuid);
        if (rsp.faultNo == 0) {
            try {
                JSONObject js = new JSONObject((String) rsp.obj);
                boolean isShared = js.optInt("isShare") == 1;
                boolean isPublic = js.optInt("isPublic") == 1;
                vodDevice.isShared = isShared;
                vodDevice.isPublic = isPublic;
            } catch (JSONException e) {
                VLog.e(TAG, e);
            }
        }
        return rsp.faultNo;
    }
    /**
     * Sends the URL with flag 1 and marks the device shared only when the request succeeds.
     */
    public int insertSharedUrl(VodDevice vodDevice, String url) {
        SvrRstWrapper rsp = vodNao.updateSharedUrl(vodDevice.deviceCId, url, 1);
        if (rsp.faultNo == 0) {
            vodDevice.isShared = true;
        }
        return rsp.faultNo;
    }

    /**
     * Sends an empty URL with flag 0 and clears the shared flag only when the request succeeds.
     */
    public int invalidSharedUrl(VodDevice vodDevice) {
        SvrRstWrapper rsp = vodNao.updateSharedUrl(vodDevice.deviceCId, "", 0);
        if (rsp.faultNo == 0) {
            vodDevice.isShared = false;
        }
        return rsp.faultNo;
    }

    public int setCameraPublicStatus(VodDevice vodDevice, int isPublic) {
        SvrRstWrapper rsp = vodNao.setCameraPublicStatus(vodDevice.deviceCId, isPublic);
        if (rsp.faultNo == 0) {
            vodDevice.isPublic = isPublic == 1;
        }
        return rsp.faultNo;
    }

    /**
     * Joining and leaving both refresh the viewer count and work status from the server's reply.
     */
    public int watchUserAdd(User user, VodDevice vodDevice) {
        SvrRstWrapper rsp = vodNao.watchUserAdd(user, vodDevice.deviceCId);
        if (rsp.faultNo == 0) {
            try {
                JSONObject obj = new JSONObject((String) rsp.obj);
                vodDevice.shareInfo.watchingNum = obj.optInt("onlinePerson");
                vodDevice.status = obj.optInt("workStatus");
            } catch (JSONException e) {
                VLog.e(TAG, e);
            }
        }
        return rsp.faultNo;
    }

    public int watchUserLeave(User user, VodDevice vodDevice) {
        SvrRstWrapper rsp = vodNao.watchUserLeave(user, vodDevice.deviceCId);
        if (rsp.faultNo == 0) {
            try {
                JSONObject obj = new JSONObject((String) rsp.obj);
                vodDevice.shareInfo.watchingNum = obj.optInt("onlinePerson");
                vodDevice.status = obj.optInt("workStatus");
            } catch (JSONException e) {
                VLog.e(TAG, e);
            }
        }
        return rsp.faultNo;
    }

    /**
     * Once a second, removes every callback whose timeout has passed, measured from registration.
     * Expired callbacks are collected under the map lock but get onTimeOut after the lock is
     * released, so callback code runs without holding it. The timer stops once no callbacks
     * remain.
     */
    private void startMsgCallbackHandler() {
        if (msgCallbackHandlerTimer == null) {
            msgCallbackHandlerTimer = new VTimer("msgCallbackHandlerTimer");
            msgCallbackHandlerTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    long current = System.currentTimeMillis();
                    List<TimeLimitMsgCallback> expired = new ArrayList<>();
                    synchronized (msgCallBacks) {
                        Iterator it = msgCallBacks.values().iterator();
                        while (it.hasNext()) {
                            TimeLimitMsgCallback callback = (TimeLimitMsgCallback) it.next();
                            if (current - callback.startTime >= callback.timeout) {
                                it.remove();
                                expired.add(callback);
                            }
                        }
                    }
                    for (TimeLimitMsgCallback callback : expired) {
                        callback.callback.onTimeOut();
                    }
                    if (!expired.isEmpty()) {
                        checkMsgCallbackList();
                    }
                }
            }, 0, 1000);
        }
    }

    private void stopMsgCallbackHandler() {
        if (msgCallbackHandlerTimer != null) {
            msgCallbackHandlerTimer.cancel();
            msgCallbackHandlerTimer = null;
        }
    }

    /**
     * Holds the map lock while deciding, so the emptiness check and starting or stopping the timer
     * happen as one step.
     */
    private void checkMsgCallbackList() {
        synchronized (msgCallBacks) {
            if (msgCallBacks.isEmpty()) {
                stopMsgCallbackHandler();
            } else {
                startMsgCallbackHandler();
            }
        }
    }

    /**
     * Registers under the message id and starts the expiry clock now; a second registration with
     * the same id replaces the first, which is never notified.
     */
    public void registerMsgCallback(String id, VodMsgCallback callback, long timeout) {
        TimeLimitMsgCallback timeLimitCallback = new TimeLimitMsgCallback(callback, timeout);
        timeLimitCallback.startTime = System.currentTimeMillis();
        synchronized (msgCallBacks) {
            msgCallBacks.put(id, timeLimitCallback);
        }
        checkMsgCallbackList();
    }

    public void registerMsgCallback(String id, VodMsgCallback callback, long timeout, int sendCount) {
        TimeLimitMsgCallback timeLimitCallback = new TimeLimitMsgCallback(callback, timeout);
        timeLimitCallback.startTime = System.currentTimeMillis();
        timeLimitCallback.sendCount = sendCount;
        synchronized (msgCallBacks) {
            msgCallBacks.put(id, timeLimitCallback);
        }
        checkMsgCallbackList();
    }

    /**
     * Uses TimeLimitMsgCallback's default timeout and send count.
     */
    public void registerMsgCallback(String id, VodMsgCallback callback) {
        TimeLimitMsgCallback timeLimitCallback = new TimeLimitMsgCallback(callback);
        timeLimitCallback.startTime = System.currentTimeMillis();
        synchronized (msgCallBacks) {
            msgCallBacks.put(id, timeLimitCallback);
        }
        checkMsgCallbackList();
    }

    public void unRegisterMsgCallback(String id) {
        synchronized (msgCallBacks) {
            msgCallBacks.remove(id);
        }
        checkMsgCallbackList();
    }

    /**
     * Dispatches a reply: isError calls onError, else isFaild calls onTimeOut, else onResponse
     * with the result. status counts replies, and the entry is removed once it reaches sendCount;
     * for a capture with sendCount 2 the first reply leaves it registered and the second removes
     * it. Unknown or already expired ids are ignored.
     */
    public void msgCallback(String id, String result, boolean isError, boolean isFaild) {
        TimeLimitMsgCallback callback;
        synchronized (msgCallBacks) {
            callback = msgCallBacks.get(id);
        }
        VLog.d(TAG, "msgid:" + id + " resp:" + result + " isError:" + isError);

        if (callback != null) {
            callback.status++;
            if (isError) {
                callback.callback.onError();
            } else if (isFaild) {
                callback.callback.onTimeOut();
            } else {
                callback.callback.onResponse(result);
            }

            if (callback.status >= callback.sendCount) {
                synchronized (msgCallBacks) {
                    msgCallBacks.remove(id);
                }
            }
        }
        checkMsgCallbackList();
    }

    /**
     * On error_code 0 the card is marked deactivated locally, with assistantflag 3 and
     * lastModifyDate in epoch seconds, and saved. Returns the error_code, or -1 on request or
     * parse failure.
     */
    public int setSimToDeactive(Device dev) {
        SvrRstWrapper rsp = vodNao.setSimToDeactive(dev);
        if (rsp.faultNo == 0) {
            try {
                JSONObject obj = new JSONObject((String) rsp.obj);
                int errCode = obj.getInt("error_code");
                if (errCode == 0) {
                    dev.simCardParamInfo.lifeState = "DEACTIVATED_NAME";
                    dev.simCardParamInfo.assistantflag = 3;
                    dev.simCardParamInfo.lastModifyDate = (System.currentTimeMillis() / 1000);
                    AppLib.getInstance().devMgr.devDao.update(dev);
                } else {
                    ServerUtils.handleErrRsp((String) rsp.obj);
                }
                return errCode;
            } catch (JSONException e) {
                VLog.e(TAG, e);
                return -1;
            }
        } else {
            return -1;
        }

    }

    /**
     * Success is signalled by the absence of error_code, in which case the new state is read and
     * saved and 0 is returned; otherwise the server's code is returned after reporting it.
     */
    public int activateSimCard(Device dev) {
        SvrRstWrapper rsp = vodNao.activateSimCard(dev);
        if (rsp.faultNo == 0) {
            try {
                JSONObject obj = new JSONObject((String) rsp.obj);
                if (obj.isNull("error_code")) {
                    dev.simCardParamInfo.lifeState = obj.getString("status");
                    dev.simCardParamInfo.assistantflag = obj.getInt("statusFlag");
                    dev.simCardParamInfo.lastModifyDate = obj.getLong("date");
                    AppLib.getInstance().devMgr.devDao.update(dev);
                } else {
                    ServerUtils.handleErrRsp((String) rsp.obj);
                    int errCode = obj.getInt("error_code");
                    return errCode;
                }
            } catch (JSONException e) {
                VLog.e(TAG, e);
                return -1;
            }
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * Success is again the absence of error_code. The device is saved even after a parse error,
     * and the request's faultNo, 0, is returned in both of those cases.
     */
    public int firstActivateDev(Device dev) {
        SvrRstWrapper rsp = vodNao.firstActivateDev(dev);
        if (rsp.faultNo == 0) {
            try {
                JSONObject obj = new JSONObject((String) rsp.obj);

                if (obj.isNull("error_code")) {
                    dev.simCardParamInfo.lifeState = obj.optString("status");
                    dev.simCardParamInfo.lastModifyDate = obj.optLong("activated_date");
                    dev.simCardParamInfo.assistantflag = obj.optInt("statusFlag");
                    dev.simCardParamInfo.freeRatePlan = obj.optDouble("freeRatePlan");
                    dev.simCardParamInfo.freeMonths = obj.optInt("freeMonths");
                    dev.simCardParamInfo.freeDays = obj.optInt("freeDays");
                    dev.simCardParamInfo.ratePlanType = obj.optInt("ratePlanType");

                } else {
                    ServerUtils.handleErrRsp((String) rsp.obj);
                    int errCode = obj.optInt("error_code");
                    return errCode;
                }
            } catch (JSONException e) {
                VLog.e(TAG, e);
            }
            AppLib.getInstance().devMgr.devDao.update(dev);
        }
        return rsp.faultNo;
    }

    public List<VodDevice> getAllVodDeviceList () {
        return vodDeviceList;
    }

    /**
     * Output holder that preBuyRateplanOrder fills with the order id and total fee.
     */
    public static class TradeMsg {
        public String tradeId;
        public double totalFee;
    }

    /**
     * Reads error_info into tradeMsg whenever it is present, even alongside a non-zero error_code,
     * and returns that code.
     */
    public int preBuyRateplanOrder (HashMap<String,String > params, TradeMsg tradeMsg) {
        SvrRstWrapper rsp = vodNao.preBuyRateplanOrder(params);
        if (rsp.faultNo == 0) {
            try {
                JSONObject obj = new JSONObject((String) rsp.obj);
                int errCode = obj.getInt("error_code");
                if (errCode != 0) {
                    ServerUtils.handleErrRsp((String) rsp.obj);
                }

                String errorInfo = obj.optString("error_info");
                if (!StringUtils.isEmpty(errorInfo)) {
                    JSONObject objInfo = new JSONObject(errorInfo);
                    tradeMsg.tradeId = objInfo.optString("tradeId");
                    tradeMsg.totalFee = objInfo.optDouble("totalFee");
                }

                return errCode;
            } catch (JSONException e) {
                ServerUtils.handleErrRsp((String) rsp.obj);
                VLog.e(TAG, e);
            }
        }
        return rsp.faultNo;
    }

    public int submitButRateplan(HashMap<String, String> params) {
        SvrRstWrapper rsp = vodNao.submitButRateplan(params);
        if (rsp.faultNo == 0) {
            try {
                JSONObject obj = new JSONObject((String) rsp.obj);
                if (obj.getInt("error_code") != 0) {
                    ServerUtils.handleErrRsp((String) rsp.obj);
                }
                return obj.getInt("error_code");
            } catch (JSONException e) {
                ServerUtils.handleErrRsp((String) rsp.obj);
                VLog.e(TAG, e);
            }
        }
        return rsp.faultNo;
    }


    /**
     * Returns the nickname from the last record matching the device, or "" when none exists.
     */
    public String getDevAuthUserNickName(Device dev) {
        DevUserAuthorityModel temp = null;
        for (DevUserAuthorityModel model: devUserAuthorityModels) {
            if (model.devUuid.equals(dev.devUuid)) {
               temp = model;
            }
        }
        if (temp != null) {
            return temp.nickName;
        } else {
            return "";
        }
    }

    /**
     * Returns 0 with no record or no logged-in user, 1 when the current user holds authority, and
     * 2 when another user does.
     */
    public int getDevUserAuthStatus(Device dev) {
        DevUserAuthorityModel temp = null;
        for (DevUserAuthorityModel model: devUserAuthorityModels) {
            if (model.devUuid.equals(dev.devUuid)) {
                temp = model;
            }
        }

        if (temp == null) {
            return 0;
        }

        User user = AppLib.getInstance().userMgr.getUser();
        if (user == null) {
            return 0;
        }
        if (!user.isLogon) {
            return 0;
        }
        if (temp.userId == user.serverUserId){
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Unlike getDevUserAuthStatus, this does not check isLogon; a user object that is logged out
     * can still match.
     */
    public boolean isDevUserAuthoritied(Device dev) {
        User user = AppLib.getInstance().userMgr.getUser();
        if (user == null) {
            return false;
        }
        boolean rs = false;
        for (DevUserAuthorityModel model: devUserAuthorityModels) {
            if (model.devUuid.equals(dev.devUuid) && model.userId == user.serverUserId) {
                rs = true;
                break;
            }
        }
        return rs;
    }

    @Override
    public void connected(Device device) {

    }

    /**
     * Only in local view mode does a disconnect drop the device from polling; remote and sharing
     * polling continue.
     */
    @Override
    public void disconnected(Device device) {
        if (cViewMode == VIEWING_MODE_LOACAL) {
            stopQueryRemoteDevStatus(device.vodRelativeDev);
        }
    }
    /**
     * Reads uuid and curStatus from the push content and, when the device is known and its status
     * changed, saves and broadcasts it; parse errors are only logged.
     */
    public void handleDevWorkingStatusChange(VPushMsg vPushMsg) {
        try {
            JSONObject obj = new JSONObject(vPushMsg.msgContent);
            String devUuid = obj.getString("uuid");
            Device dev = AppLib.getInstance().devMgr.getDevByUuid(devUuid);
            int curStatus = obj.getInt("curStatus");
            if (dev != null &&  dev.workingStatus != curStatus) {
                dev.workingStatus = curStatus;
                AppLib.getInstance().devMgr.devDao.update(dev);
                notifyMessage(GlobalMsgID.REMOTE_DEV_WORKING_STATUS_CHANGE, dev);
            }
        } catch (Exception e) {
            VLog.e(TAG, e.getMessage());
        }
    }

}
