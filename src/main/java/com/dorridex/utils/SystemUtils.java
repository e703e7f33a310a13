/*
 * Static helpers for common Android tasks: reading the app version and device ID, launching share,
 * browser and dialer intents, checking files on external storage, sizing a ListView to its
 * content, tinting the status bar and masking card numbers. Several of them catch exceptions and
 * fall back to an empty or false result.
 */
package com.dorridex.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.ListView;

import com.dorridex.hnfm.finance.net.RequestURL;

import java.io.File;

public class SystemUtils {

    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            String packName = context.getPackageName();
            versionName = context.getPackageManager().getPackageInfo(packName, 0).versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    public static void share(Context context, Bitmap bit) {
        try {
            ContentResolver cr = context.getContentResolver();
            // insertImage writes the bitmap into the shared gallery and returns its URI string; if
            // it returns null, Uri.parse throws, and the exception is caught and printed.
            Uri imageUri = Uri.parse(MediaStore.Images.Media.insertImage(cr, bit, null, null));
            Intent it = new Intent();
            it.setAction(Intent.ACTION_SEND);
            it.setType("image/*");
            it.putExtra(Intent.EXTRA_STREAM, imageUri);
            context.startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openUrl(Context context, String url) {
        if (!url.startsWith("http"))
            url = "http://" + url;
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The intent carries no FLAG_ACTIVITY_NEW_TASK, so context should be an Activity here, as
        // it should be in share and dial.
        context.startActivity(intent);
    }

    public static void dial(Context ctx, String mobile) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL only opens the dialer with the number filled in; it places no call.
        Uri data = Uri.parse("tel:" + mobile);
        intent.setData(data);
        ctx.startActivity(intent);
    }

    public static boolean isHasSDCard() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public static boolean isExistFile(String dirPath, String fileName) {
        if (!isHasSDCard())
            return false;

        if (fileName == null || fileName.length() == 0)
            return false;
        try {
            // The parts are joined by plain concatenation, so dirPath needs slashes at both ends,
            // as in "/app/" + "a.jpg".
            String path = Environment.getExternalStorageDirectory() + dirPath
                    + fileName;
            File file = new File(path);

            if (file.exists())
                return true;
        } catch (Exception e) {
        }
        return false;
    }

    public static String getFileName(String fullName) {
        if (fullName != null && fullName.length() > 0) {
            // With no slash, lastIndexOf gives -1 and the whole string is returned; a trailing
            // slash gives "".
            int index = fullName.lastIndexOf('/');
            return fullName.substring(index + 1);
        }
        return "";
    }

    public static void initListViewHeight(ListView listView, int addHeight) {
        Adapter adapter = listView.getAdapter();
        int totalHeight = 0;
        if (adapter == null || adapter.getCount() == 0) {
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = 0;
            listView.setLayoutParams(params);
            return;
        }

        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is inflated without a recycled view and measured unconstrained, and the
            // heights are summed. For example, 3 rows of 100 px with 2 px dividers and addHeight 0
            // give 300 + 4 + 0 + 20 = 324.
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1)) + addHeight + 20;
        listView.setLayoutParams(params);
    }

    public static void setWindowStatusBarColor(Activity activity, int colorId) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                // This flag is needed for setStatusBarColor to take effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(activity.getResources().getColor(colorId));
            }
        } catch (Exception e) {
        }
    }

    public static String treateCardNo(String accountId) {
        // Keeps the first 6 and last 4 characters and stars the rest, so "1234567890123456"
        // becomes "123456******3456"; null or anything shorter than 10 characters is returned
        // unchanged.
        if (accountId == null || accountId.length() < 10)
            return accountId;
        String cardNo = "";
        for (int i = 0; i < accountId.length(); i++) {
            if (i >= 6 && i < (accountId.length() - 4))
                cardNo += "*";
            else
                cardNo += accountId.charAt(i);
        }
        return cardNo;
    }

    public static String getFullUrl(String pathUrl) {
        // Applies the same prefixing rule that HttpThread uses for request URLs.
        if (pathUrl.startsWith("http"))
            return pathUrl;
        return RequestURL.HTTP_SERVER + pathUrl;
    }

    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId needs the phone-state permission; a SecurityException or a null result
            // yields "".
            String imei = tm.getDeviceId();
            if (imei != null)
                return imei;
        } catch (Exception e) {
        }
        return "";
    }
}
