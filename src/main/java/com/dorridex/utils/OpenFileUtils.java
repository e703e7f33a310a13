/*
 * Builds an install intent for an APK at a file path from a file URI and the package-archive MIME
 * type; NEW_TASK allows callers to start it from a non-activity context.
 */
package com.dorridex.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class OpenFileUtils {

    //打开apk文件（安装）
    public static Intent getApkFileIntent(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(new File(path));
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }
}
