/*
 * Uploads a local file to Qiniu storage using a caller-supplied token and MIME type, and signs
 * text with HMAC-SHA1. Both methods are static and share no state, and upload results come back
 * through the completion handler, not a return value.
 */
package com.pelritor.aphone.common.api;

import com.android.common.utils.LogUtils;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.utils.UrlSafeBase64;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class QiNiuService {

    static final String AK = "YOUR_QINIU_ACCESS_KEY";
    static final String SK = "YOUR_QINIU_SECRET_KEY";
    public static final String SCOPE_VOICE = "voice";
    public static final String SCOPE_IMAGE = "img-file";

    /**
     * Builds a new UploadManager on each call and passes a null key, so no object name is chosen
     * here. The options carry only the MIME type, with no extra params, CRC checking off, and no
     * progress or cancel hooks.
     */
    public static void upload(String token, String filePath, String mimeType, UpCompletionHandler handler) {
        String key = null;
        UploadManager uploadManager = new UploadManager();
        UploadOptions options = new UploadOptions(null, mimeType, false, null, null);
        uploadManager.put(filePath, key, token, handler, options);
    }

    /**
     * 用hmac-sha1算法对数据签名，结果为URL安全的Base64编码
     */
    private static String hmac_sha1(String encryptKey, String encryptText) {
        // Stays empty if encoding, key setup or hashing throws; the exception is only logged, so
        // callers get no other failure signal.
        String signature = "";
        try {
            byte[] keyBytes = encryptKey.getBytes("UTF-8");
            SecretKey key = new SecretKeySpec(keyBytes, "HmacSHA1");

            Mac sha1 = Mac.getInstance("HmacSHA1");

            sha1.init(key);
            byte[] text = encryptText.getBytes("UTF-8");
            byte[] digest = sha1.doFinal(text);

            signature = UrlSafeBase64.encodeToString(digest);
        } catch (Exception e) {
            LogUtils.e(e.toString(), e);
        }
        return signature;
    }
}
