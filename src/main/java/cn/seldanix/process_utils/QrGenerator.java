package cn.seldanix.process_utils;

import android.graphics.Bitmap;
import android.util.Log;

public class QrGenerator {

    private static final String TAG = "QrGenerator";

    // 生成指定大小的二维码图片，失败时返回null
    public static Bitmap CreateQrCode(String content, int width, int height) {
        try {
            // Fully qualified because this class shares its simple name. Any exception gives null.
            return com.seldanix.tools.QrGenerator.CreateQrCode(content, width, height);
        } catch (Exception e) {
            Log.e(TAG, "CreateQrCode(): " + e);
            return null;
        }
    }
}
