/*
 * Keeps a brand-to-series table, built from a downloaded tar.gz archive of CSV files, and passes
 * server calls for the user's cars, violations, payment orders, traffic event rules and camera
 * auto-report settings. preInit must run before init, because init and every query use the
 * collections and downloader it creates. init parses any archive already on disk on a background
 * VRunnable. queryCarBrandFileMd5 asks the server for the current MD5 and URL, and
 * checkToDownloadCarBrandFile decides whether downLoadBrandTar runs. The brand map is shared by
 * those background threads and callers, so every access locks on the map itself; other results are
 * merged into allCars, allProvinces and allTrafficRules.
 */
package com.bririrex.app.sdk.bz.report.service;

import android.content.Context;
import android.os.AsyncTask;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.GlobalMsgID;
import com.bririrex.app.sdk.bz.devmgr.model.Device;
import com.bririrex.app.sdk.bz.paiyouq.model.CarInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.CarOwner;
import com.bririrex.app.sdk.bz.paiyouq.model.CarOwnerInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.FavorableInfo;
import com.bririrex.app.sdk.bz.paiyouq.model.ViolationOrderInfo;
import com.bririrex.app.sdk.bz.phone.bs.StorageMgr;
import com.bririrex.app.sdk.bz.report.db.ReportNao;
import com.bririrex.app.sdk.bz.report.db.ViolationNao;
import com.bririrex.app.sdk.bz.report.model.CarBrand;
import com.bririrex.app.sdk.bz.report.model.CarSeries;
import com.bririrex.app.sdk.bz.report.model.ReportCarInfo;
import com.bririrex.app.sdk.bz.report.model.ReportCity;
import com.bririrex.app.sdk.bz.report.model.ReportProvince;
import com.bririrex.app.sdk.bz.report.model.TrafficEvent;
import com.bririrex.app.sdk.bz.report.model.TrafficRule;
import com.bririrex.app.sdk.bz.report.model.VTraEventLocation;
import com.bririrex.app.sdk.bz.report.model.ViolationInfo;
import com.bririrex.app.sdk.bz.usermgr.ServerApiV1;
import com.bririrex.app.sdk.bz.usermgr.SvrRstWrapper;
import com.bririrex.app.sdk.framework.AbsService;
import com.bririrex.app.sdk.sharedata.VParams;
import com.bririrex.app.sdk.transport.exception.CommNetworkException;
import com.bririrex.app.sdk.transport.impl.http.HttpRequest;
import com.bririrex.app.sdk.transport.utils.HttpDownloader;
import com.bririrex.app.sdk.utils.FileUtils;
import com.bririrex.app.sdk.utils.IoUtils;
import com.bririrex.app.sdk.utils.StringUtils;
import com.bririrex.app.sdk.utils.SystemUtils;
import com.bririrex.app.sdk.utils.VLog;
import com.bririrex.app.sdk.utils.VRunnable;
import com.bririrex.app.sdk.utils.thumb.CompressUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TrafficService extends AbsService {
	private static String TAG = TrafficService.class.getSimpleName();
	private ReportNao reportNao;
	private ViolationNao violationNao;

	/**
	 * Each brand parsed from brand_table.csv maps to its series from series_table.csv. Lookups
	 * depend on CarBrand equality, and all access locks on this map because parsing runs on
	 * background threads.
	 */
	private HashMap<CarBrand, List<CarSeries>> carBrandCarSeriesHashMap;

	public static String orderId;
	public static String payMoney;
	public CarOwnerInfo carOwnerInfo;
	public FavorableInfo favorableInfo;

	public TrafficService(Context context) {
		super(context);
	}

	@Override
	public void preInit() {
		// Creates every collection and the downloader. Later calls assume these are non-null, so
		// this must run before init or any query.
		downloader = new HttpDownloader();
		reportNao = new ReportNao();
		violationNao = new ViolationNao();
		allCars = new ArrayList<CarInfo>();
		allProvinces = new ArrayList<ReportProvince>();
		carBrandCarSeriesHashMap = new HashMap<CarBrand, List<CarSeries>>();
		allTrafficRules = new HashMap<Integer, List<TrafficRule>>();
		rulesQueriedList = new ArrayList<Integer>();
	}

	@Override
	public void init() {
		initCarBrand();
	}

	private HttpDownloader downloader;
	
	private void initCarBrand() {
		// Restores the MD5 saved after the last successful download, so a later server MD5 can be
		// compared against it.
		carBrandFileMd5 = (String) VParams.getParam("car_brand_file_md5_tagstring", "");
		// With empty arguments this only sets the exist and unzip flags from disk. The return
		// value is ignored, and the restored MD5 is kept because newMd5 is empty.
		checkToDownloadCarBrandFile("", "");
		VRunnable vRunnable = new VRunnable("initCarBrand()") {
			@Override
			public void vrun() {
				if(isCarbrandTarFileExsit){
					VLog.v(TAG, "isCarbrandTarFileExsit="+isCarbrandTarFileExsit+",isCarbrandUnzip="+isCarbrandUnzip);
					// The archive is unpacked again only when the folder or one of its CSV files
					// is missing. The partial folder is deleted first so old and new files don't
					// mix.
					if(!isCarbrandUnzip){
						FileUtils.deleteFile(StorageMgr.CACHE_TEMP_CAR_BRAND+"beltetix_car_brand_series/");
						CompressUtils.unTargzFile("tar", StorageMgr.CACHE_TEMP_CAR_BRAND+"beltetix_car_brand_series.tar.gz", StorageMgr.CACHE_TEMP_CAR_BRAND);
					}
					// Brands must be parsed before series, because each series row looks up its
					// brand in the map.
					parseCarBrandFile();
					parseCarSeriseFile();
				}
			}
		};
		vRunnable.start();
	}

	/**
	 * 200*1000 = 200000 bytes. A smaller archive counts as incomplete, both when deciding to
	 * download and after a download.
	 */
	private static final long FILE_MIN_LENGTH = 200*1000;
	/**
	 * These flags are set by checkToDownloadCarBrandFile and by the download task, and read by
	 * init's runnable. The check method only ever sets them to true.
	 */
	private boolean isCarbrandTarFileExsit,isCarbrandUnzip;
	private boolean isDownLoading;
	private String carBrandFileUrl, carBrandFileMd5;

	/**
	 * Returns true when no archive exists. It also returns true when an archive exists, newMd5 is
	 * non-empty, and either the file is under FILE_MIN_LENGTH or newMd5 differs from the stored
	 * value, which it then replaces. Example: stored "a", archive of 300000 bytes, newMd5 "b"
	 * gives stored "b" and a return of true. An empty newMd5 with an archive present returns
	 * false.
	 */
	private boolean checkToDownloadCarBrandFile(String newMd5, String remoteUrl){
		VLog.v(TAG, "newMd5="+newMd5+",remoteUrl="+remoteUrl);
		File tarFile = new File(StorageMgr.CACHE_TEMP_CAR_BRAND+"beltetix_car_brand_series.tar.gz");
		if (tarFile.exists()) {
			isCarbrandTarFileExsit = true;
		}
		File carBrandDir = new File(StorageMgr.CACHE_TEMP_CAR_BRAND+"beltetix_car_brand_series/");
		File carBrandLogoDir = new File(StorageMgr.CACHE_TEMP_CAR_BRAND+"beltetix_car_brand_series/brand_pictures/large/");
		File carBrandTableDir = new File(StorageMgr.CACHE_TEMP_CAR_BRAND+"beltetix_car_brand_series/brand_table.csv");
		File carSeriessTableDir = new File(StorageMgr.CACHE_TEMP_CAR_BRAND+"beltetix_car_brand_series/series_table.csv");
		if (carBrandDir.exists() && carBrandLogoDir.exists() && carBrandTableDir.exists() && carSeriessTableDir.exists()) {
			isCarbrandUnzip = true;
		}
		VLog.v(TAG, "checkToDownloadCarBrandFile isCarbrandTarFileExsit="+isCarbrandTarFileExsit+",isCarbrandUnzip"+isCarbrandUnzip);
		// The URL is stored only when non-empty, so an earlier URL isn't cleared.
		if(!StringUtils.isEmpty(remoteUrl)){
			carBrandFileUrl = remoteUrl;
		}
		if (!isCarbrandTarFileExsit) {
			if(!StringUtils.isEmpty(newMd5)){
				carBrandFileMd5 = newMd5;
			}
			return true;
		}
		if(StringUtils.isEmpty(newMd5)){
			return false;
		}
		// The size check comes before the MD5 comparison, so a truncated archive is downloaded
		// again even when its MD5 matches.
		if (tarFile.length()<FILE_MIN_LENGTH) {
			return true;
		}
		boolean isMd5Newest = newMd5.equals(carBrandFileMd5);
		if(!isMd5Newest){
			carBrandFileMd5 = newMd5;
		}
		return !isMd5Newest;
	}
	
	/**
	 * Does nothing when no URL is known or a download is already running. isDownLoading is cleared
	 * only in onPostExecute, after the background work finishes.
	 */
	private void downLoadBrandTar(){
		if(StringUtils.isEmpty(carBrandFileUrl)){
			return;
		}
		if(isDownLoading){
			return;
		}
		isDownLoading = true;
		AsyncTask<Object, Void, Integer> task = new AsyncTask<Object, Void, Integer>() {

			@Override
			protected Integer doInBackground(Object... params) {
				try {
					VLog.v(TAG, "download brandTarFile start......"+carBrandFileUrl);
					File tarFile = new File(StorageMgr.CACHE_TEMP_CAR_BRAND+"beltetix_car_brand_series.tar.gz");
					if (tarFile.exists()) {
						tarFile.delete();
					}
					// The old archive is deleted and the flag cleared first. A failed download
					// then leaves the flag false, so onPostExecute won't persist the MD5.
					isCarbrandTarFileExsit = false;
					downloader.downloadFile(carBrandFileUrl, tarFile, null, false);
					if (tarFile.exists() && tarFile.length() >= FILE_MIN_LENGTH) {
						isCarbrandTarFileExsit = true;
					} else {
						VLog.v(TAG, "download brandTarFile failed."+carBrandFileUrl);
						return -1;
					}
					File carBrandDir = new File(StorageMgr.CACHE_TEMP_CAR_BRAND + "beltetix_car_brand_series/");
					// 移除旧的文件
					if (carBrandDir.exists()) {
						FileUtils.deleteFile(StorageMgr.CACHE_TEMP_CAR_BRAND+"beltetix_car_brand_series/");
					}
					// Success of the unpack is judged only by whether the brand folder exists
					// afterwards.
					CompressUtils.unTargzFile("tar", StorageMgr.CACHE_TEMP_CAR_BRAND+"beltetix_car_brand_series.tar.gz", StorageMgr.CACHE_TEMP_CAR_BRAND);
					if(!carBrandDir.exists()){
						VLog.v(TAG, "unzip brandTarFile failed.");
						return -1;
					}
					isCarbrandUnzip = true;
					// Parsing adds to the existing map; brands already present keep their series
					// lists.
					parseCarBrandFile();
					parseCarSeriseFile();
				} catch (Exception e) {
					// Any exception returns -1. The flags keep whatever state was reached before
					// it.
					return -1;
				}
				return 0;
			}

			@Override
			protected void onPostExecute(Integer result) {
				// Runs on the main thread after the background work. The MD5 is saved only when an
				// archive that passed the size check exists, so the next start compares against
				// what is on disk.
				isDownLoading = false;
				if (isCarbrandTarFileExsit) {
					VParams.putParam("car_brand_file_md5_tagstring", carBrandFileMd5);
				}
			}
		};
		SystemUtils.asyncTaskExec(task);
	}

	/**
	 * Reads brand_table.csv as GBK, one brand per row of at least four comma-separated fields: id,
	 * name, preName and coverPath. Example: the row "12,X,Y,z.png" gives a brand with id 12.
	 */
	private void parseCarBrandFile() {
		VLog.v(TAG, "parseCarBrandFile");
		File carBrandTableDir = new File(StorageMgr.CACHE_TEMP_CAR_BRAND+"beltetix_car_brand_series/brand_table.csv");
		CarBrand carBrand;
		if (carBrandTableDir.exists()) {
			InputStreamReader read = null;
			BufferedReader bufferedReader;
			try {
				read = new InputStreamReader(new FileInputStream(carBrandTableDir), "GBK");
				bufferedReader = new BufferedReader(read);
				String lineTxt = bufferedReader.readLine();
				// 读到空行或文件结尾即停止
				while (!StringUtils.isEmpty(lineTxt)) {
					lineTxt = lineTxt.trim();
					if (lineTxt.contains(",")) {
						String[] detCarString = lineTxt.split(",");
						// A first field of "id" marks the header row, which is skipped.
						if (detCarString.length >= 4 && !"id".equals(detCarString[0])) {
							carBrand = new CarBrand();
							// A non-numeric id throws NumberFormatException. The handler below
							// catches it, which ends parsing of the rest of the file.
							carBrand.id = Long.parseLong(detCarString[0]);
							carBrand.name = detCarString[1];
							carBrand.preName = detCarString[2];
							carBrand.coverPath = detCarString[3];
							synchronized (carBrandCarSeriesHashMap) {
								if (!carBrandCarSeriesHashMap.containsKey(carBrand)) {
									carBrandCarSeriesHashMap.put(carBrand, new ArrayList<CarSeries>());
								}
							}
						}
					}
					lineTxt = bufferedReader.readLine();
				}
			} catch (NullPointerException e) {
			} catch (Exception e) {
				VLog.e(TAG, e);
			} finally {
				IoUtils.closeSilently(read);
			}
		}
	}

	/**
	 * Reads series_table.csv as GBK, with fields id, name and brand id. Unlike the brand parse, it
	 * skips empty lines and reads to the end of the file. A fourth field must exist but is not
	 * read.
	 */
	private void parseCarSeriseFile() {
		VLog.v(TAG, "parseCarSeriseFile");
		File serise = new File(StorageMgr.CACHE_TEMP_CAR_BRAND+"beltetix_car_brand_series/series_table.csv");
		CarSeries carSeries;
		if (serise.exists()) {
			InputStreamReader read = null;
			try {
				read = new InputStreamReader(new FileInputStream(serise), "GBK");
				BufferedReader bufferedReader = new BufferedReader(read);
				String lineTxt = null;
				while ((lineTxt = bufferedReader.readLine()) != null) {
					if (StringUtils.isEmpty(lineTxt)) {
						continue;
					}
					lineTxt = lineTxt.trim();
					if (lineTxt.contains(",")) {
						String[] detCarString = lineTxt.split(",");
						if (detCarString.length >= 4 && !"id".equals(detCarString[0])) {
							carSeries = new CarSeries();
							carSeries.id = Long.parseLong(detCarString[0]);
							carSeries.name = detCarString[1];
							long carBrandId = Long.valueOf(detCarString[2]);

							// When the brand is unknown, only the id is set on the series' own
							// carBrand object and the series is not added to the map. This is why
							// brands are parsed first.
							CarBrand carBrand = getCarBrandById(carBrandId);
							if (null == carBrand) {
								carSeries.carBrand.id = carBrandId;
							} else {
								carSeries.carBrand = carBrand;
								synchronized (carBrandCarSeriesHashMap) {
									List<CarSeries> carSerieses = carBrandCarSeriesHashMap.get(carBrand);
									if (null == carSerieses) {
										carSerieses = new ArrayList<CarSeries>();
										carBrandCarSeriesHashMap.put(carBrand, carSerieses);
									}
									// Relies on CarSeries equality to avoid duplicates when the
									// file is parsed twice, at init and again after a download.
									if (!carSerieses.contains(carSeries)) {
										carSerieses.add(carSeries);
									}
								}
							}
						}
					}
				}
			} catch (NullPointerException e) {
			} catch (Exception e) {
				VLog.e(TAG, e);
			} finally {
				IoUtils.closeSilently(read);
			}
		}
	}

	/**
	 * 查询车辆品牌文件的MD5值
	 */
	public int queryCarBrandFileMd5(){
		// Returns 0 for HTTP 200 whether or not a download was started, and -1 for any other
		// status or an exception. The download runs asynchronously, so 0 doesn't mean the new
		// table is loaded. The request reuses ViolationNao's session cookie.
		String url = ServerApiV1.QUERRY_CAR_BRAND_MD5;
		HttpRequest request = HttpRequest.get(url);
		request.contentType("application/json");
		request.header("Cookie", violationNao.getCookie());
		try {
			int code = request.code();
			String response = request.body();
			VLog.v(TAG, String.format("url:%s|rsp:%s|rbody:%s", url, code, response));
			if (code == HttpURLConnection.HTTP_OK) {
				JSONObject cResponse = new JSONObject(response);
				if (checkToDownloadCarBrandFile(cResponse.optString("md5"), 
						cResponse.optString("url"))) {
					downLoadBrandTar();
				}
				return 0;
			}
		} catch (Exception e) {
			VLog.e(TAG, e);
		}
		return -1;
	}
	
	/**
	 * 根据车辆品牌ID获取车辆品牌
	 * 
	 * @param carBrandId
	 * @return
	 */
	public CarBrand getCarBrandById(long carBrandId) {
		// Scans by id instead of using a map lookup, so callers may pass a brand object with only
		// its id set.
		synchronized (carBrandCarSeriesHashMap) {
			for (CarBrand carBrand : carBrandCarSeriesHashMap.keySet()) {
				if (carBrand.id == carBrandId) {
					return carBrand;
				}
			}
		}
		return null;
	}

	/**
	 * 获取所有车辆品牌
	 * 
	 * @return
	 */
	public List<CarBrand> getAllCarBrands() {
		// Copies the keys under the lock so callers can iterate without holding it.
		List<CarBrand> allCarBrands = new ArrayList<CarBrand>();
		synchronized (carBrandCarSeriesHashMap) {
			allCarBrands.addAll(carBrandCarSeriesHashMap.keySet());
		}
		return allCarBrands;
	}

	/**
	 * 根据车辆品牌获取其品牌所有车系
	 * 
	 * @param carBrand
	 * @return
	 */
	public List<CarSeries> getAllCarSerues(CarBrand carBrand) {
		if (null == carBrand)
			return null;

		// Resolves the brand by id. The list returned is the map's live list, not a copy.
		CarBrand curCarBrand = getCarBrandById(carBrand.id);
		if (null != curCarBrand) {
			synchronized (carBrandCarSeriesHashMap) {
				return carBrandCarSeriesHashMap.get(curCarBrand);
			}
		}

		return null;
	}

	/**
	 * 从服务器更新车辆所有信息
	 * 
	 */
	public List<CarInfo> queryUserCards() {
		// A null reply leaves the flag and the cache untouched. Otherwise the flag records whether
		// the server has any car. Cars are merged by CarInfo equality: matching entries are
		// updated in place and new ones appended. Cars absent from the reply stay in allCars.
		List<ReportCarInfo> reportCars = violationNao.queryUserCards();
		if (reportCars != null) {
			if (reportCars.size() > 0) {
				VParams.putParam("app_is_query_car_info_tagboolean", true);
			}else{
				VParams.putParam("app_is_query_car_info_tagboolean", false);
			}
			for (ReportCarInfo report : reportCars) {
				VLog.v(TAG, "ca=" + report.toString());
				CarInfo car = report.getCarInfo();
				CarInfo tmp = getCarInList(car);
				if (tmp != null) {
					tmp.update(car);
				} else {
					allCars.add(car);
				}
			}
		}
		return allCars;
	}

	public int addCarOwnerInfo(CarOwnerInfo car) {
		return violationNao.addCarOwnerInfo(car);
	}

	/**
	 * @param carInfo
	 * @return 0提交成功，-1提交失败
	 */
	public int updateUserCar(CarInfo carInfo) {
		if (carInfo == null)
			return -1;
		// Only a result of 0 sets the flag and merges the car into the cache, updating an equal
		// entry or appending a new one.
		int res = violationNao.updateUserCar(carInfo);
		if (res == 0) {
			VParams.putParam("app_is_query_car_info_tagboolean", true);
			if (allCars != null) {
				CarInfo tmp = getCarInList(carInfo);
				if (tmp != null) {
					tmp.update(carInfo);
				} else {
					allCars.add(carInfo);
				}
			}
		}
		return res;
	}

	/**
	 * 删除车辆
	 * 
	 * @param car
	 * @return
	 */
	public int delUserCar(CarInfo car) {
		if (car == null)
			return -1;
		// Removal from the cache uses CarInfo equality and happens only on 0. The flag is
		// recomputed from the cache size even when deletion fails.
		int res = violationNao.delUserCar(car.id);
		if(allCars != null){
			if (res == 0) {
				allCars.remove(car);
			}
			if(allCars.size() > 0){
				VParams.putParam("app_is_query_car_info_tagboolean", true);
			}else{
				VParams.putParam("app_is_query_car_info_tagboolean", false);
			}
		}
		return res;
	}

	public void queryVioFavorable(){
		// Runs on its own thread and reports success as a boolean in a TRACK_VIO_FAVORALBE
		// message, so callers must wait for that message.
		Thread thread = new Thread("query vio favorable") {
			@Override
			public void run() {
				int res = violationNao.queryVioFavorable(5);
				notifyMessage(GlobalMsgID.TRACK_VIO_FAVORALBE, (res == 0));
			}
		};
		thread.start();
	}

	public List<ViolationOrderInfo> createPayCarOwnerInfo(CarOwner owner, String[] payPaperNos, long time) {
		return violationNao.createPayCarOwnerInfo(owner, payPaperNos,time);
	}
	
	/**
	 * 获取订单列表
	 * 
	 * @param startIndex
	 * @param limit
	 * @return
	 */
	public List<ViolationOrderInfo> queryViolationOrderList(int startIndex,
			int limit) {
		return violationNao.queryOrderList(startIndex, limit);

	}

	/**
	 * 根据单号查询订单详情
	 * 
	 * @param orderIds
	 * @return
	 */
	public List<ViolationOrderInfo> queryOrderDetail(String[] orderIds) {
		return violationNao.queryOrderDetail(orderIds);
	}

	/**
	 * 根据违章Id查询订单详情
	 */
	public ViolationOrderInfo queryOrderDetailByVioId(int ViolationId) {
		return violationNao.queryOrderDetailByVioId(ViolationId);
	}
	/**
	 * 查询车牌违章缴费信息
	 */
	public CarOwner queryCarOwnerVioInfo(String[] vioId,long time){
		return violationNao.queryCarOwnerVioInfo(vioId,time);
	}

	/**
	 * 删除订单详情
	 * 
	 * @param orderId
	 * @return
	 */
	public int delectOrder(String orderId) {
		return violationNao.deleteOrder(orderId);
	}

	/**
	 * 申请退款
	 * 
	 * @param orderId
	 * @return
	 */
	public int applyRefund(String orderId) {
		return violationNao.applyRefund(orderId);
	}

	public int queryCarOwnerInfo(long carId) {
		return violationNao.queryCarOwnerInfo(carId);
	}
	
	/**
	 * 根据车辆ID查询未处理的违章信息
	 * 
	 * @param carId
	 * @return
	 */
	@Deprecated
	public ReportCarInfo queryUnHandleViolationOfCar(long carId) {
		return violationNao.queryUnHandleViolations(carId);
	}

	/**
	 * 根据车牌信息查处理过的违章信息
	 * 
	 * @param carInfo
	 * @return
	 */
	public List<ViolationInfo> queryHandleViolationOfCar(CarInfo carInfo, int page, int size){
		if (carInfo == null)
			return null;
		// Pages are added to carInfo.violationInfoList with duplicates skipped by equality. Only
		// this page's result is returned; it may be null.
		List<ViolationInfo> violations = violationNao.queryHandleViolationOfCar(carInfo.plate, page, size);
		if (carInfo.violationInfoList == null) {
			carInfo.violationInfoList = violations;
		} else if (violations != null) {
			for (ViolationInfo vio : violations) {
				if(!carInfo.violationInfoList.contains(vio))
					carInfo.violationInfoList.add(vio);
			}
		}
		return violations;
	}
	/**
	 * 根据车辆信息查未处理的违章信息
	 * 
	 * @param carInfo
	 * @return
	 */
	@Deprecated
	public List<ViolationInfo> queryUnHandleViolationOfCar(CarInfo carInfo){
		if (carInfo == null)
			return null;
		// Replaces the car's list outright instead of merging.
		carInfo.violationInfoList = violationNao.queryUnHandleViolationOfCar(carInfo.id);
		return carInfo.violationInfoList;
	}

	/**
	 * 查询数据
	 * 
	 * @param latitude1
	 * @param longitude1
	 * @param latitude2
	 * @param longitude2
	 * @param trafficEvents
	 * @return
	 */
	public List<VTraEventLocation> queryNearTraEventPointbyLocs(double latitude1, double longitude1, double latitude2,
			double longitude2, int trafficEvents) throws CommNetworkException {
		return reportNao.queryNearTraEventPointbyLocs(latitude1, longitude1, latitude2, longitude2, trafficEvents);
	}

	private List<Integer> rulesQueriedList;

	/**
	 * 查询多媒体上报事件的规则
	 * 
	 * @return
	 */
	public int queryTraEventRules(boolean isCompress, int cityCode) {
		// A city already cached returns 0 without a network call.
		if(rulesQueriedList.contains(cityCode)){
			return 0;
		}
		int query_city_code = cityCode;
		if (isCompress)
			query_city_code = 0x1000 + cityCode;
		List<TrafficRule> tmpList = reportNao.queryTraEventRules(query_city_code);
		if (tmpList == null || tmpList.isEmpty()) { // 回退到默认地区的规则
			if (rulesQueriedList.contains(TrafficConstants.CYTY_CODE_SZ)) {
				return 0;
			}
			// On an empty reply the default city's rules are fetched and stored under the default
			// code. The requested city is not recorded, so a later call for it queries again.
			tmpList = reportNao
					.queryTraEventRules(isCompress ? 0x1000 + TrafficConstants.CYTY_CODE_SZ : TrafficConstants.CYTY_CODE_SZ);
			cityCode = TrafficConstants.CYTY_CODE_SZ;
		}
		if (tmpList != null && !tmpList.isEmpty()) {
			rulesQueriedList.add(cityCode);
			if(allTrafficRules == null){
				allTrafficRules = new HashMap<Integer, List<TrafficRule>>();
			}
			List<TrafficRule> targetList = allTrafficRules.get(cityCode);
			if(targetList == null){
				targetList = new ArrayList<TrafficRule>();
				allTrafficRules.put(cityCode, targetList);
			}
			// Reuses the cached list object and replaces its contents instead of appending.
			targetList.clear();
			targetList.addAll(tmpList);
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * 我的对应摄像头自动上报车主隐私设置
	 */
	public int queryDevAutoReportStatus(Device dev) {
		if (dev == null) {
			return 0;
		}
		// A null dev returns 0. On a nonzero faultNo, the previously cached dev.autoReportStatus
		// is returned unchanged. On success the device object and the local DB row, matched by
		// bssid, are updated.
		SvrRstWrapper svrRstWrapper = reportNao.queryDevAutoReportStatus(dev.devUuid);
		if (svrRstWrapper.faultNo == 0) {
			dev.autoReportStatus = ((Integer) svrRstWrapper.obj);
			// -- 更新本地DB
			AppLib.getInstance().devMgr.devDao.updateAutoSatusByBssid(dev.autoReportStatus, dev.bssid);
		}
		return dev.autoReportStatus;
	}

	/**
	 * 事件自动上报设置/修改
	 */
	public int updateDevAutoReportStatus(Device dev, int status) {
		if (dev == null) {
			return 0;
		}
		// A nonzero result is returned unchanged, and the device and DB are left untouched.
		int refStatus = reportNao.updateDevAutoReportStatus(dev.devUuid, status);
		if (refStatus != 0) {
			return refStatus;
		}
		dev.autoReportStatus = status;
		// -- 更新本地DB
		AppLib.getInstance().devMgr.devDao.updateAutoSatusByBssid(status, dev.bssid);
		return refStatus;
	}

	/**
	 * 根据事件ID查询其详情
	 * 
	 * @param eventId
	 * @return
	 */
	public SvrRstWrapper<TrafficEvent> querryTrafficEventDetail(Long eventId) {
		return reportNao.querryTrafficEventDetail(eventId);
	}

	@Override
	public void initData() {
		initTrafficRulesCache();
	}

	private void initTrafficRulesCache() {
	}

	// 缓存
	private List<CarInfo> allCars;
	private HashMap<Integer, List<TrafficRule>> allTrafficRules;

	public List<CarInfo> getAllCars() {
		return allCars;
	}

	private List<ReportProvince> allProvinces;

	public List<TrafficRule> getAllRullsByCity(int cityId) {
		// Uncached cities fall back to the default city's rules. The result is a fresh copy, empty
		// when neither city is cached.
		if (allTrafficRules.get(cityId) == null){
			cityId = TrafficConstants.CYTY_CODE_SZ;
		}
		List<TrafficRule> res = new ArrayList<TrafficRule>();
		List<TrafficRule> tmp = allTrafficRules.get(cityId);
		if(tmp != null){
			res.addAll(tmp);
		}
		return res;
	}

	public List<ReportProvince> getAllProvinces() {
		return allProvinces;
	}

	/**
	 * Matching uses CarInfo.equals, so callers can pass a different instance to find the cached
	 * one.
	 */
	public CarInfo getCarInList(CarInfo car) {
		if (allCars != null && car != null) {
			for (CarInfo tmp : allCars) {
				if (car.equals(tmp)) {
					return tmp;
				}
			}
		}
		return null;
	}

	/**
	 * 查询某个省份支持的城市
	 * 
	 * @param province
	 * @return
	 */
	public List<ReportCity> querySupportCitysInProvince(ReportProvince province) {
		if (null == province) {
			return null;
		}
		// Stamps each returned city with the province id and appends new ones to
		// province.childCitys. The server list itself is returned; it may be null.
		List<ReportCity> cityList = violationNao.querySupportCitysInProvince(province.id);
		if (cityList != null) {
			for (ReportCity city : cityList) {
				city.provinceid = province.id;
				if (!province.childCitys.contains(city)) {
					province.childCitys.add(city);
				}
			}
		}
		return cityList;
	}

	/**
	 * 查询支持的省份信息
	 * 
	 * @return
	 */
	public List<ReportProvince> querySupportProvinces() {
		// New provinces are appended to allProvinces by equality. The server's list is returned as
		// is, not the cache.
		List<ReportProvince> res = violationNao.querySupportProvinces();
		if (res != null) {
			for (ReportProvince prov : res) {
				if (!allProvinces.contains(prov)) {
					allProvinces.add(prov);
				}
			}
		}
		return res;
	}
}
