package org.chromium.caster_receiver_apk.SubModule;

import java.io.File;
import java.io.IOException;

import fi.iki.elonen.SimpleWebServer;

/**
 * A small file server on this TV, so that the phone can fetch files from it (the screenshots).
 */
public class NanoHttpServer extends SimpleWebServer {

    public NanoHttpServer(int port, File root) throws IOException {
        super(null, port, root, true);
        start();
    }
}
