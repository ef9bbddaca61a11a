/*
 * Stores one account's credentials on disk as encrypted JSON, hidden among decoy files.
 * setAccountId picks a slot from the account id and fills the list of slot numbers.
 * saveCredentials encrypts Credentials.toJson with the mixed key and writes it to that slot's
 * file, and it fills every other slot file with random text. load reads back only the chosen slot
 * and parses it. Call setAccountId first, because only computeIndex fills the slot list. The
 * public methods are synchronized on the instance, which guards the shared index and slot list.
 */
package com.syvitia.sdk.account.storage;

import android.text.TextUtils;

import com.syvitia.util.AESUtils;
import com.syvitia.util.LogUtils;
import com.syvitia.util.SecretKeyHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class EncryptedStorage {

	private static final String TAG = "EncryptedStorageUtil";
	private static final int SLOT_COUNT = 10;
	private static final String SECRET_KEY = "YOUR_SECRET_KEY";
	private static final String NAME = "VITAL";

	private String path;
	private int index;
	private List<Integer> indices = new ArrayList<Integer>();
	private String accountId = "";
	private String key;

	public EncryptedStorage(String path) {
		this.path = path;
		SecretKeyHelper helper = new SecretKeyHelper();
		key = helper.mix(SECRET_KEY);
	}

	/**
	 * accountId starts out empty, so passing an empty id leaves the slot at 0 and the slot list
	 * unfilled. The slot is recomputed only when the id changes.
	 */
	public synchronized void setAccountId(String accountId) {
		if (!this.accountId.equals(accountId)) {
			this.index = computeIndex(accountId);
			this.accountId = accountId;
		}
	}

	/**
	 * Worked example: a hash of 17 gives 17 % 10 = 7, and 7 folds to 10 - 7 - 1 = 2. This method
	 * also appends slots 0 to 4 to the list that is written and checked.
	 */
	private int computeIndex(String s) {
		// Maps the hash onto one of the first SLOT_COUNT / 2 slots
		int index = Math.abs(s.hashCode()) % SLOT_COUNT;
		if (index >= SLOT_COUNT / 2) {
			index = (SLOT_COUNT - index - 1);
		}

		for (int i = 0; i < SLOT_COUNT / 2; i++) {
			indices.add(i);
		}

		return index;
	}

	public static class Credentials {

		private static final String KEY_ACCESS_KEY = "accessKey";
		private static final String KEY_SSO_TOKEN = "SSOToken";

		public String ssoToken;
		public String accessKey = "";

		public String toJson() {
			JSONObject json = new JSONObject();
			try {
				json.put(KEY_ACCESS_KEY, accessKey);
				json.put(KEY_SSO_TOKEN, ssoToken);
			} catch (JSONException e) {
				LogUtils.e(TAG, "", e);
				return "";
			}

			return json.toString();
		}

		/**
		 * Null or empty input, malformed JSON, or a missing accessKey each yield a fresh
		 * Credentials with an empty accessKey and a null ssoToken. An absent or null SSOToken
		 * leaves ssoToken null.
		 */
		public static Credentials fromJson(String json) {
			if (TextUtils.isEmpty(json)) {
				return new Credentials();
			}

			try {
				Credentials credentials = new Credentials();
				JSONObject jsonObject = new JSONObject(json);
				credentials.accessKey = jsonObject.getString(KEY_ACCESS_KEY);
				if (!jsonObject.isNull(KEY_SSO_TOKEN)) {
					credentials.ssoToken = jsonObject.getString(KEY_SSO_TOKEN);
				}
				return credentials;
			} catch (JSONException e) {
				LogUtils.e(TAG, "", e);
			}

			return new Credentials();
		}
	}

	public synchronized void saveCredentials(Credentials credentials) {
		String json = credentials.toJson();
		saveEncrypted(json);
	}

	private void saveEncrypted(String data) {
		try {
			data = AESUtils.encrypt(data, key);
			// The filler uses the ciphertext length, so every slot file has the same size as the
			// real one.
			int content_length = data.length();
			String content;
			// The real data goes to the selected slot, the others get random filler
			for (int i : indices) {
				if (i == index) {
					content = data;
				} else {
					content = randomString(content_length);
				}
				writeFile(content, i);
			}
		} catch (Exception e) {
		}
	}

	public synchronized Credentials load() {
		String json = readEncrypted();
		return Credentials.fromJson(json);
	}

	private String readEncrypted() {
		try {
			// If any slot file is missing, the data counts as absent, and load returns empty
			// Credentials.
			for (int i : indices) {
				File file = new File(path + "/" + NAME + i);
				if (!file.exists()) {
					return "";
				}
			}

			FileInputStream fis = null;
			String filePath = path + "/" + NAME + index;
			try {
				fis = new FileInputStream(filePath);
				byte[] buffer = new byte[1024];
				int n;
				StringBuilder content = new StringBuilder("");
				// Any read or decrypt failure falls through to the empty result at the end.
				while ((n = fis.read(buffer)) > 0) {
					String s = new String(buffer, 0, n);
					content.append(s);
				}
				String data = content.toString();
				data = AESUtils.decrypt(data, key);
				return data;
			} catch (StreamCorruptedException e) {
			} catch (OptionalDataException e) {
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
					}
				}
			}

		} catch (Exception e) {
		}

		return "";
	}

	private void writeFile(String data, int index) {
		FileOutputStream fos = null;
		try {
			String filePath = path + "/" + NAME + index;
			// FileOutputStream truncates an existing file, so each save replaces what was there.
			// Write errors are ignored.
			fos = new FileOutputStream(filePath);
			fos.write(data.getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Each character is drawn from a fixed alphabet by a new Random, so the filler differs on
	 * every save.
	 */
	private static String randomString(int n) {
		String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789/=";
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < n; i++) {
			char c = chars.charAt(random.nextInt(chars.length()));
			sb.append(c);
		}
		return sb.toString();
	}

}
