/*
 * Checks the update flow. With version 1.0.0 installed, check update opens the confirm screen, and
 * both it and the info screen show the server's notes. Update shows a progress dialog and
 * downloads the file to HnfmFinance/finance-update.apk on external storage, byte for byte the stub
 * server's file, then starts an APK VIEW intent. A forced update hides close and ignores back.
 * Without a card the address goes out as a VIEW intent as given, and a chunked reply without a
 * length still downloads. APPVER is restored after every test.
 */
package com.dorridex.hnfm.finance.activity.setting;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;

import com.dorridex.hnfm.finance.HFApplication;
import com.dorridex.hnfm.finance.R;
import com.dorridex.hnfm.finance.TestSupport;
import com.dorridex.hnfm.finance.activity.SuperActivity;
import com.dorridex.hnfm.finance.model.HFUpdate;
import com.dorridex.hnfm.finance.net.RequestURL;
import com.dorridex.hnfm.finance.net.Response;
import com.sun.net.httpserver.HttpServer;
import com.dorridex.utils.SystemUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Check update from the settings tab, the update screens and the download. */
public class UpdateTest extends TestSupport {
    /**
     * The notes exactly as the screens show them, with the \r\n line breaks the server sends.
     */
    private static final String NOTES = "*新增短信验证码登录\r\n*收支明细支持按地区筛选\r\n*修复若干已知问题";
    private final String appVer = HFApplication.APPVER;

    @After
    public void tearDown() {
        HFApplication.APPVER = appVer;
    }

    @Test
    public void newerVersionOpensConfirmWhoseUpdateDownloadsAndInstallsIt() throws Exception {
        UpdateConfirmActivity confirm = TestSupport.start(UpdateConfirmActivity.class, checkUpdate());
        assertEquals(NOTES, text(confirm, R.id.textViewUpdateInfo));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.imageViewClose).getVisibility());

        click(confirm, R.id.buttonUpdate);
        assertDownloadInstalls(confirm);

        confirm.onBackPressed();
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void forcedUpdateHidesCloseAndIgnoresBack() {
        // Differs from update()'s answer only in fupdate being 1, the flag this test expects to
        // force the update.
        app().update = Response.parseUpdate("{\"code\":\"1\",\"data\":{\"update\":1,\"fupdate\":1,\"version\":\"2.1.0\","
                + "\"content\":\"*修复若干已知问题\",\"url\":\"/kyt/download/finance-update.apk\"}}").content;
        UpdateConfirmActivity confirm = TestSupport.start(UpdateConfirmActivity.class,
                new Intent(app(), UpdateConfirmActivity.class));

        assertEquals(View.INVISIBLE, confirm.findViewById(R.id.imageViewClose).getVisibility());
        confirm.onBackPressed();
        assertFalse(confirm.isFinishing());
    }

    @Test
    public void updateInfoShowsVersionsAndNotesAndItsUpdateDownloads() throws Exception {
        checkUpdate(); // sets app.update from the server's answer
        UpdateInfoActivity info = TestSupport.start(UpdateInfoActivity.class, new Intent(app(), UpdateInfoActivity.class));
        // V1.0.0 comes from the manifest's version, which checkUpdate installs.
        assertEquals("版本号V1.0.0", text(info, R.id.textViewCurrVersion));
        assertEquals("更新版本2.1.0", text(info, R.id.textViewNewVersion));
        assertEquals(NOTES, text(info, R.id.textViewInfo));

        click(info, R.id.buttonUpdate);
        assertDownloadInstalls(info);
    }

    @Test
    public void fullAddressIsOpenedAsGivenAndAFileSentWithoutALengthInstalls() throws Exception {
        // with no card the address goes to the browser, an https one as it is
        String https = "https://" + RequestURL.SERVER + ":" + RequestURL.PORT + "/kyt/download/finance-update.apk";
        app().update = update(https);
        // A removed card leaves no place to save the download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        UpdateInfoActivity info = TestSupport.start(UpdateInfoActivity.class, new Intent(app(), UpdateInfoActivity.class));
        click(info, R.id.buttonUpdate);
        assertEquals(https, nextStarted(info).getDataString());

        // a server that sends the file in chunks, with no length
        HttpServer chunked = HttpServer.create(new InetSocketAddress(RequestURL.SERVER, 0), 0);
        chunked.createContext("/", exchange -> {
            // A length of 0 makes HttpServer send the body chunked, with no Content-Length header.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(Files.readAllBytes(Paths.get("stubs/server/finance-update.apk")));
            }
        });
        chunked.start();
        try {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            app().update = update("http://" + RequestURL.SERVER + ":" + chunked.getAddress().getPort() + "/finance-update.apk");
            UpdateInfoActivity again = TestSupport.start(UpdateInfoActivity.class, new Intent(app(), UpdateInfoActivity.class));
            click(again, R.id.buttonUpdate);
            assertDownloadInstalls(again);
        } finally {
            // Stopped in finally with no delay, so the server closes even when an assertion fails.
            chunked.stop(0);
        }
    }

    /** The server's answer for an update at this address. */
    private static HFUpdate update(String url) {
        return Response.parseUpdate("{\"code\":\"1\",\"data\":{\"update\":1,\"fupdate\":0,\"version\":\"2.1.0\","
                + "\"content\":\"*修复若干已知问题\",\"url\":\"" + url + "\"}}").content;
    }

    /**
     * The installed package's versionName (null: the manifest's), read at the app's start as
     * LogoActivity reads it.
     */
    static void installedVersion(String versionName) {
        // With null the package keeps the manifest's versionName.
        if (versionName != null) {
            // Changes the package info that the shadow package manager returns, so getVersionName
            // reads the new name.
            PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
            info.versionName = versionName;
        }
        // Reads the version again as the app does at start; tearDown restores the previous value.
        HFApplication.APPVER = SystemUtils.getVersionName(app());
    }

    /** Signed in with version 1.0.0 installed, taps "check update" and returns the screen it opens. */
    private static Intent checkUpdate() {
        installedVersion(null);
        TestSupport.signIn();
        SettingListActivity settings = SettingListActivityTest.startSettings();
        // Row 3 is check update.
        shadowOf((android.widget.ListView) settings.findViewById(R.id.listViewSetting)).performItemClick(3);
        Intent next = nextStarted(settings);
        assertEquals(UpdateConfirmActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** After a tap on update: the progress dialog, the server's file in the app folder, the install intent. */
    private static void assertDownloadInstalls(SuperActivity activity) throws Exception {
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());

        // The install intent is the next activity started; by the time it is read, the dialog
        // should be closed.
        Intent install = nextStarted(activity);

        assertFalse(progress.isShowing());
        // The download goes to this folder under external storage, which the install intent must
        // point at.
        File apk = new File(Environment.getExternalStorageDirectory(), "HnfmFinance/finance-update.apk");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/finance-update.apk")), Files.readAllBytes(apk.toPath()));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
    }
}
