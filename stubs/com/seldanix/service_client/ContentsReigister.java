// Stand-in for the link service SDK's content register, which tells the service (and through it
// the phones) what this app offers. There is no service here: the commit only goes to the log.
package com.seldanix.service_client;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ContentsReigister {

    public static class ContentDescription {
        final JSONObject mDescription = new JSONObject();

        public ContentDescription(String package_name, String display_name, String content_id) {
            putDescription("PackageName", package_name);
            putDescription("DisplayName", display_name);
            putDescription("ContentId", content_id);
        }

        public void putDescription(String key, String value) {
            try {
                mDescription.put(key, value);
            } catch (Exception e) {
                // a JSONObject takes any string key
            }
        }
    }

    private final List<String> mContents = new ArrayList<String>();

    public ContentsReigister(Context ctx) {
    }

    public void addContent(Intent intent, ContentDescription desc) {
        mContents.add(intent.toUri(0) + " " + desc.mDescription);
    }

    public void commitAndRegisterToServer() {
        Log.i("ContentsReigister", "commitAndRegisterToServer: " + mContents);
    }
}
