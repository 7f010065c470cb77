package com.dorraria.zombietool;

import static com.dorraria.zombietool.MainActivityTest.start;
import static com.dorraria.zombietool.MainActivityTest.waitFor;
import static com.dorraria.zombietool.MainActivityTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.dorraria.zombietool.utils.UpdataMain;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import updateserver.UpdateServer;

/** UpdataMain.checkupdata as MainActivity calls it at start, against the stand-in update server. */
@RunWith(RobolectricTestRunner.class)
public class UpdataMainTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void stop() {
        UpdateServer.stop();
    }

    private File serve(String descriptor) throws Exception {
        write(new File(folder.getRoot(), "zombietool/updata.txt"), descriptor);
        UpdateServer.start(folder.getRoot());
        return RuntimeEnvironment.getApplication().getExternalCacheDir();
    }

    /** Waits for the offer of a newer version and presses 开始更新. */
    private static AlertDialog accept() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(UpdataMain.mdialog, ShadowDialog.getLatestDialog());
        return offer;
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndItsUnsignedApkRefused() throws Exception {
        UpdateServer.start(new File("src/test/resources/updates"));
        MainActivity activity = start(true);
        AlertDialog offer = accept();
        assertEquals("发现新版本:  1.2", shadowOf(offer).getTitle().toString());
        assertEquals("新增存档导出与下载\n\n是否更新?", shadowOf(offer).getMessage().toString());
        waitFor(() -> "更新文件校验失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        long apk = new File("src/test/resources/updates/zombietool/zombietool-1.2.apk").length();
        assertEquals(apk, UpdataMain.mdialog.getMax());
        assertEquals(apk, UpdataMain.mdialog.getProgress());
        assertFalse(UpdataMain.mdialog.isShowing());
        assertFalse(new File(activity.getExternalCacheDir(), "nnj.apk").exists());
    }

    @Test
    public void anApkSentWithoutALengthIsStillChecked() throws Exception {
        UpdateServer.chunked = true;
        UpdateServer.start(new File("src/test/resources/updates"));
        start(true);
        accept();
        waitFor(() -> "更新文件校验失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UpdataMain.mdialog.isShowing());
    }

    @Test
    public void aFailedApkDownloadClosesItsDialogAndSaysSo() throws Exception {
        serve("1.2+说明+http://updates.example/zombietool/missing.apk");
        start(true);
        accept();
        waitFor(() -> !UpdataMain.mdialog.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("出现错误"));
    }

    @Test
    public void theSameVersionOffersNothingAndDropsTheDescriptor() throws Exception {
        File cache = serve("1.1+说明+http://updates.example/zombietool/zombietool-1.1.apk");
        // a descriptor left by an earlier check: it is gone once this check is handled
        write(new File(cache, "nnj.txt"), "1.0+旧+x");
        start(true);
        waitFor(() -> !new File(cache, "nnj.txt").exists());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anEmptyDescriptorIsAFailedCheck() throws Exception {
        serve("");
        start(true);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("检测更新失败 01"));
    }

    @Test
    public void installOpensTheApkThroughTheFileProvider() {
        MainActivity activity = start(true);
        UpdataMain.installApkFile(activity, activity.getExternalCacheDir() + "/nnj.apk");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content://com.dorraria.zombietool.fileprovider/cache/nnj.apk", intent.getData().toString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
