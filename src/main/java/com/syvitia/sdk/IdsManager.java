/*
 * Resolves a UIID, a UUID and an advertising ID. Each getter checks IGGDeviceStorage first, then,
 * for the UUID and ADID, a per-package file on shared external storage, and only then creates or
 * fetches a new value. A new value is saved back to storage and, when the SDK flag allows, to the
 * file. The external helpers run only with WRITE_EXTERNAL_STORAGE granted and the medium mounted;
 * otherwise they act as if no file exists.
 */
package com.syvitia.sdk;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.syvitia.sdk.utils.common.IGGDeviceStorage;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LogUtils;
import com.syvitia.util.PermissionsChecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

public class IdsManager {

	private static final String TAG = "IGGIdsManager";
	/**
	 * This file holds the UUID text. Both file names start with a slash and are appended after
	 * another slash.
	 */
	private static final String GAME_INFO_FILE = "/gameinfo.properties";
	private static final String ADID_FILE = "/adid.info";

	private IGGDeviceStorage storage;
	/**
	 * Used for permission checks, the package-name directory and the advertising ID lookup.
	 */
	private Context context;

	/**
	 * Called with fetchADIDAsync's result on the background thread that computed it.
	 */
	public interface IdCallback {
		void onIdReady(String id);
	}

	public IdsManager(Context context) {
		this.context = context;
		storage = new IGGDeviceStorage(context);
	}

	/**
	 * The UIID lives only in IGGDeviceStorage. A missing or empty value is replaced by a random
	 * UUID that is saved there and never written to external storage.
	 */
	public String getOrCreateUIID() {
		String uiid = storage.getUIID();
		if (!TextUtils.isEmpty(uiid)) {
			LogUtils.d(TAG, "create UIID(IGGDeviceStorage):" + uiid);
			return uiid;
		}
		String ret = UUID.randomUUID().toString();
		storage.setUIID(ret);
		return ret;
	}

	/**
	 * Lookup order is storage, then the external file, then a new random UUID. A value found in
	 * the file is returned as is, without being copied into storage.
	 */
	public String getOrCreateUUID() {
		String uuid = storage.getUUID();
		if (!TextUtils.isEmpty(uuid)) {
			LogUtils.e(TAG, "create UUID(IGGDeviceStorage):" + uuid);
			return uuid;
		}
		uuid = readUUIDFromExternal();
		if (!TextUtils.isEmpty(uuid)) {
			LogUtils.e(TAG, "create UUID(File ExternalStorage):" + uuid);
			return uuid;
		}
		uuid = UUID.randomUUID().toString();
		storage.setUUID(uuid);
		// Storage always gets the new UUID. The file gets it only when the SDK flag is set, and
		// saveUUIDToExternal still checks permission and mount state itself.
		if (IGGSDK.sharedInstance().isUseExternalStorage()) {
			saveUUIDToExternal(uuid);
		}
		return uuid;
	}

	/**
	 * Starts one new thread per call. With a null callback the thread does nothing, not even the
	 * lookup.
	 */
	public void fetchADIDAsync(final IdCallback callback) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (callback != null) {
					callback.onIdReady(fetchADID());
				}
			}
		}).start();
	}

	/**
	 * Same order as getOrCreateUUID, but the last step asks the advertising ID source instead of
	 * generating a value. Null info or an empty ID caches nothing and returns null or "", so the
	 * next call queries again.
	 */
	public String fetchADID() {
		String adid = storage.getADID();
		if (!TextUtils.isEmpty(adid)) {
			LogUtils.e(TAG, "create ADID(IGGDeviceStorage):" + adid);
			return adid;
		}
		adid = readADIDFromExternal();
		if (!TextUtils.isEmpty(adid)) {
			LogUtils.e(TAG, "create ADID(File ExternalStorage):" + adid);
			return adid;
		}
		AdvertisingIdClient.Info info = DeviceUtil.getAdvertisingIdInfo(context);
		adid = null;
		if (info != null) {
			adid = info.getId();
		}
		if (!TextUtils.isEmpty(adid)) {
			storage.setADID(adid);
			if (IGGSDK.sharedInstance().isUseExternalStorage()) {
				saveADIDToExternal(adid);
			}
		}
		return adid;
	}

	/**
	 * Read-only counterpart of fetchADID: it never queries the advertising ID and returns "" when
	 * neither store has a value.
	 */
	public String getADID() {
		String adid = storage.getADID();
		if (!TextUtils.isEmpty(adid)) {
			LogUtils.e(TAG, "get ADID(IGGDeviceStorage):" + adid);
			return adid;
		}
		adid = readADIDFromExternal();
		if (!TextUtils.isEmpty(adid)) {
			LogUtils.e(TAG, "get ADID(File ExternalStorage):" + adid);
			return adid;
		}
		return "";
	}

	/**
	 * Never generates a UUID. Unlike getOrCreateUUID, it reads the file only when the SDK external
	 * storage flag is set.
	 */
	public String getUUID() {
		String uuid = storage.getUUID();
		if (!TextUtils.isEmpty(uuid)) {
			LogUtils.e(TAG, "get UUID(IGGDeviceStorage):" + uuid);
			return uuid;
		}
		if(!IGGSDK.sharedInstance().isUseExternalStorage() || PermissionsChecker.lacksPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
			return "";
		}
		return readUUIDFromExternal();
	}

	/**
	 * Null or empty input is ignored, so these setters cannot clear a stored ID.
	 */
	public void saveUUID(String uuid) {
		if (!TextUtils.isEmpty(uuid)) {
			storage.setUUID(uuid);
			if (IGGSDK.sharedInstance().isUseExternalStorage()) {
				saveUUIDToExternal(uuid);
			}
		}
	}

	public void saveADID(String adid) {
		if (!TextUtils.isEmpty(adid)) {
			storage.setADID(adid);
			if (IGGSDK.sharedInstance().isUseExternalStorage()) {
				saveADIDToExternal(adid);
			}
		}
	}

	/**
	 * Writes only when the file is missing or its content differs from the new ID.
	 */
	private void saveUUIDToExternal(String uuid) {
		if (PermissionsChecker.lacksPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			//permission denied;
			return;
		}
		if (TextUtils.isEmpty(uuid)) {
			return;
		}
		if (Environment.getExternalStorageState().equals(
		    android.os.Environment.MEDIA_MOUNTED)) {
			LogUtils.i(TAG, "sdcard path:"
			            + Environment.getExternalStorageDirectory() + "/");
			String dir = Environment.getExternalStorageDirectory().getPath() + "/"
			             + DeviceUtil.getAppPackageName(context);
			File directory = new File(dir);
			if (!directory.exists()) {
				// mkdir creates only the package directory, and its result is unchecked; a failure
				// shows up later as a logged write failure.
				directory.mkdir();
			}
			File file = getUUIDFile();
			if (!file.exists()) {
				writeIdFile(file, uuid);
			}
			else {
				String storedUuid = readUUIDFromExternal();
				if (!TextUtils.equals(storedUuid, uuid)) {
					// write new UUID
					writeIdFile(file, uuid);
				}
			}
		}
	}

	private void saveADIDToExternal(String adid) {
		if (PermissionsChecker.lacksPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			//permission denied;
			return;
		}
		if (TextUtils.isEmpty(adid)) {
			return;
		}
		if (Environment.getExternalStorageState().equals(
		    android.os.Environment.MEDIA_MOUNTED)) {
			LogUtils.i(TAG, "sdcard path:"
			            + Environment.getExternalStorageDirectory() + "/");
			String dir = Environment.getExternalStorageDirectory().getPath() + "/"
			             + DeviceUtil.getAppPackageName(context);
			File directory = new File(dir);
			if (!directory.exists()) {
				directory.mkdir();
			}
			File file = getADIDFile();
			if (!file.exists()) {
				writeIdFile(file, adid);
			}
			else {
				String storedAdid = readADIDFromExternal();
				if (!TextUtils.equals(storedAdid, adid)) {
					// write new ADID
					writeIdFile(file, adid);
				}
			}
		}
	}

	/**
	 * The whole file content is the ID. A missing file, unmounted medium, denied permission or
	 * read exception each yield "", which callers treat as no ID.
	 */
	private String readUUIDFromExternal() {
		if (PermissionsChecker.lacksPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			//permission denied;
			return "";
		}
		if (Environment.getExternalStorageState().equals(
		    android.os.Environment.MEDIA_MOUNTED)) {
			LogUtils.i(TAG, "sdcard path:"
			            + Environment.getExternalStorageDirectory() + "/");
			File file = getUUIDFile();
			if (file.exists()) {
				try (FileInputStream in = new FileInputStream(file)) {
					// The buffer is sized by available() and filled by one read. Bytes are decoded
					// with the platform default charset, as writeIdFile encodes them.
					byte[] b = new byte[in.available()];
					in.read(b);
					LogUtils.i(TAG, "restore uuid:" + new String(b));
					return new String(b);
				}
				catch (Exception e) {
					LogUtils.e(TAG, "restore uuid fail!");
					LogUtils.e(TAG, "", e);
					return "";
				}
			}
			else {
				return "";
			}
		}
		else {
			return "";
		}
	}

	private String readADIDFromExternal() {
		if (PermissionsChecker.lacksPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			//permission denied;
			return "";
		}
		if (Environment.getExternalStorageState().equals(
		    android.os.Environment.MEDIA_MOUNTED)) {
			LogUtils.i(TAG, "sdcard path:"
			            + Environment.getExternalStorageDirectory() + "/");
			File file = getADIDFile();
			if (file.exists()) {

				try (FileInputStream in = new FileInputStream(file)) {
					byte[] b = new byte[in.available()];
					in.read(b);
					LogUtils.i(TAG, "restore adid:" + new String(b));
					return new String(b);
				}
				catch (Exception e) {
					LogUtils.e(TAG, "restore adid fail!");
					LogUtils.e(TAG, "", e);
					return "";
				}
			}
			else {
				return "";
			}
		}
		else {
			return "";
		}
	}

	/**
	 * With root "/sdcard" and package "p", the string is "/sdcard/p//gameinfo.properties";
	 * java.io.File collapses the doubled slash.
	 */
	private File getUUIDFile() {
		return new File(Environment.getExternalStorageDirectory() + "/"
		                + DeviceUtil.getAppPackageName(context) + "/" + GAME_INFO_FILE);
	}

	private File getADIDFile() {
		return new File(Environment.getExternalStorageDirectory() + "/"
		                + DeviceUtil.getAppPackageName(context) + "/" + ADID_FILE);
	}

	/**
	 * 保存id到文件.
	 *
	 * @param file
	 *          保存在sd卡目的文件
	 * @param deviceID
	 *          设置id
	 **/
	private void writeIdFile(File file, String deviceID) {
		// FileOutputStream truncates old content, so the file holds only the new ID. Errors are
		// logged and swallowed, so callers cannot tell if the write happened.
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(deviceID.getBytes());
			LogUtils.i(TAG, "save id success");
		}
		catch (Exception e) {
			e.getStackTrace();
			LogUtils.e(TAG, "save id failed");
		}
	}

}
