package com.peltenia.app.util;

import android.content.Context;
import android.os.Environment;

import com.peltenia.app.App;

import java.io.File;

public class FileUtil {
    /**
     * 应用在 SD 卡上的目录, 启动时创建; 裁剪后的图片存在这里
     */
    public static final String ZOZO = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zozo/";
    public static final String SDCARD_PATH = ZOZO;

    public static void createDirectory(String path) {
        new File(path).mkdirs();
    }

    /**
     * 清除缓存: 应用的缓存目录和 SD 卡目录中的临时图片
     */
    public static void clearCache() {
        Context context = App.getInstance().getApplicationContext();
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
        deleteContents(new File(ZOZO));
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
