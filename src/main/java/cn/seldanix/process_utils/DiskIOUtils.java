package cn.seldanix.process_utils;

import java.io.File;
import java.io.IOException;

public class DiskIOUtils {

    public static boolean isFileExist(String path) {
        // A null path gives false.
        return path != null && new File(path).exists();
    }

    public static void createDir(String path) throws IOException {
        File dir = new File(path);
        // An existing directory is accepted. An existing file of that name, or a failed mkdirs,
        // throws.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("createDir(): can not create " + path);
        }
    }
}
