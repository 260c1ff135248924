package cn.seldanix.process_utils;

import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MathProxy {

    private static final String TAG = "MathProxy";

    // 文件的MD5（小写十六进制），文件不可读时返回空串
    public static String getFileMd5(String path) {
        try {
            InputStream is = new FileInputStream(path);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                md5.update(buffer, 0, len);
            }
            is.close();
            StringBuilder sb = new StringBuilder();
            for (byte b : md5.digest()) {
                // & 0xff and %02x give two lowercase hex digits per byte: 0x0a becomes "0a", and
                // 16 bytes become 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Log.e(TAG, "getFileMd5(): can not read " + path);
            return "";
        }
    }
}
