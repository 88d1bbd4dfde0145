/*
 * Turns an integer folder code into an absolute path, mostly under the external storage root, and
 * creates a missing folder on request. The storage root is captured once, when the class loads.
 * The playlist code instead returns the app's database file path. The external-SD code parses the
 * system mount table and caches the result in static state. Neither that state nor mountEntries is
 * synchronized.
 */
package com.melnodex.util;

import android.content.Context;
import android.os.Environment;

import com.melnodex.dj.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class StoragePaths {
    /**
     * Codes 0 to 12 are the switch labels in getDirectory. A code outside that range matches no
     * case.
     */
    public static final int DIR_ROOT = 0;
    public static final int DIR_HOME = 1;
    public static final int DIR_DOWNLOAD = 2;
    public static final int DIR_CACHE = 3;
    public static final int DIR_LYRIC = 4;
    public static final int DIR_PLAYLISTS = 5;
    public static final int SYSTEM_RINGTONE = 6;
    public static final int DIR_PLAYCACHE = 7;
    public static final int DIR_CRASH = 8;
    public static final int EXTERNAL_SD_PATH = 9;
    public static final int DIR_SKIN = 10;
    public static final int DIR_COVER = 11;
    public static final int DIR_AD = 12;

    private static String appFolder = "/DJDD/";
    private static String audioFolder = "/Audio/";
    /**
     * Read once at class load, so a storage change after that is not reflected in any returned
     * path.
     */
    private static String sdCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static String extSdPath = null;

    /**
     * Resolves to the system root directory plus etc/vold.fstab.
     */
    private static File voldFile =
            new File(Environment.getRootDirectory().getAbsoluteFile() + File.separator + "etc" + File.separator
                    + "vold.fstab");

    /**
     * Filled only by readMountTable and read only in the EXTERNAL_SD_PATH case.
     */
    private static ArrayList<String> mountEntries = new ArrayList<String>();

    // 读取 vold.fstab 中以 dev_mount 开头的挂载项
    private static void readMountTable() throws IOException {
        // Clearing first stops a repeated read from appending a second copy of each entry.
        mountEntries.clear();
        // A missing file throws FileNotFoundException, an IOException, which the caller turns into
        // an empty result.
        BufferedReader bufferedreader = new BufferedReader(new FileReader(voldFile));
        for (;;) {
            String s = bufferedreader.readLine();
            if (s == null)
                break;
            // Only dev_mount lines are kept, in file order, so index 1 below is the second such
            // line.
            if (s.startsWith("dev_mount"))
                mountEntries.add(s);
        }
        bufferedreader.close();

        mountEntries.trimToSize();
    }

    // 返回指定类型的目录路径，目录不存在时尝试创建
    public static String getDirectory(int type) {
        String folderStr = "";
        switch (type) {
        case DIR_ROOT:
            folderStr = sdCardRoot;
            break;
        case DIR_HOME:
            folderStr = sdCardRoot + appFolder;
            break;
        case DIR_DOWNLOAD:
            folderStr = sdCardRoot + appFolder + "Download/";
            break;
        case DIR_CACHE:
            folderStr = sdCardRoot + appFolder + "Data/";
            break;
        case DIR_LYRIC:
            folderStr = sdCardRoot + appFolder + "Lyrics/";
            break;
        case DIR_PLAYLISTS:
            Context ctx = App.getInstance().getApplicationContext();
            File dbFile = ctx.getDatabasePath("playlist");
            // Returned as it is: no folder may be made where the database file belongs.
            return dbFile.getPath();
        case SYSTEM_RINGTONE:
            folderStr = sdCardRoot + audioFolder + "Ringtone/";
            break;
        case DIR_PLAYCACHE:
            folderStr = sdCardRoot + appFolder + "PlayData/";
            break;
        case DIR_CRASH:
            folderStr = sdCardRoot + appFolder + "Crash/";
            break;
        case EXTERNAL_SD_PATH:
            // The field is set before the read, so after a failed read later calls return the
            // cached value and never retry.
            if (extSdPath == null) {
                extSdPath = "";
                try {
                    readMountTable();

                } catch (IOException e) {
                    e.printStackTrace();
                    // The failure is printed and not cached any further.
                    return "";
                }

                // 第二个挂载项的第三列为外置 SD 卡路径
                if (mountEntries.size() > 1) {
                    String[] mountFields = mountEntries.get(1).split("\t");
                    if (mountFields.length > 2) {
                        extSdPath = mountFields[2];
                    }
                }
            }
            return extSdPath;
        case DIR_SKIN:
            folderStr = sdCardRoot + appFolder + "Skin/";
            break;
        case DIR_COVER:
            folderStr = sdCardRoot + appFolder + "Cover/";
            break;
        case DIR_AD:
            folderStr = sdCardRoot + appFolder + "AD/";
            break;
        }

        // If the folder is missing it is created. The mkdirs result goes only into the event, e.g.
        // "2_false", and the path is returned even when creation failed.
        File file = new File(folderStr);
        if (!file.exists()) {
            boolean ret = file.mkdirs();
            UmengHelper.trackEvent("MakeDir", type + "_" + ret);
        }
        // Every folder path except DIR_ROOT ends in "/", so callers can append a file name
        // directly.
        return folderStr;
    }

}
