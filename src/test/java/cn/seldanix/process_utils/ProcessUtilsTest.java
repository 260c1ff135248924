package cn.seldanix.process_utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProcessUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void qrCodeReadsBackAsTheSameText() throws Exception {
        String text = "http://api.launcher.example/html/qrcode/download.html?ver_name=1.2";
        Bitmap qr = QrGenerator.CreateQrCode(text, 350, 350);
        assertEquals(350, qr.getWidth());
        assertEquals(350, qr.getHeight());
        int[] pixels = new int[350 * 350];
        qr.getPixels(pixels, 0, 350, 0, 0, 350, 350);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(350, 350, pixels)));
        assertEquals(text, new QRCodeReader().decode(image).getText());

        assertNull(QrGenerator.CreateQrCode("", 350, 350));
    }

    @Test
    public void configComesFromTheAsset() throws Exception {
        ReleaseTvConfig config = ReleaseTvConfig.getConfig(context);
        JSONObject asset = new JSONObject(config.getConfigJSONString());
        assertEquals(asset.getString("homePage"), config.mHomePageUrl);
        assertEquals(asset.getString("gameDownloadUrl"), config.mGameDownloadUrl);
        assertEquals(asset.getString("manufacturer"), config.mDeviceName);
        assertFalse(config.mHasTitleBar);
        assertFalse(config.mNeedsAddressBar);
    }

    @Test
    public void deviceUuidStaysTheSame() {
        String uuid = new DeviceUuidFactory(context).getDeviceUuid();
        assertNotNull(uuid);
        assertEquals(uuid, new DeviceUuidFactory(context).getDeviceUuid());
        assertEquals(uuid, context.getSharedPreferences("device_id", Context.MODE_PRIVATE).getString("device_id", null));
    }
}
