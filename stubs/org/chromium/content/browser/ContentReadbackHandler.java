// Stand-in for the browser engine's readback of a page's pixels: only the callback type.
package org.chromium.content.browser;

import android.graphics.Bitmap;

public class ContentReadbackHandler {

    public interface GetBitmapCallback {
        // a null bitmap means the readback failed
        void onFinishGetBitmap(Bitmap bitmap);
    }
}
