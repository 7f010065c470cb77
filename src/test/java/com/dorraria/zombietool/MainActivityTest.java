package com.dorraria.zombietool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorraria.zombietool.utils.file.FileTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File game;
    private File backups;

    @Before
    public void folders() {
        File sdcard = Environment.getExternalStorageDirectory();
        game = new File(sdcard, "Android/data/zombie.survival.craft.z");
        backups = new File(sdcard, "Android/data/com.dorraria.zombietool/files/backup");
    }

    @After
    public void stopServing() {
        UpdateServer.stop();
    }

    /** Lets the main looper run until done holds, while the app's worker threads go on. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static void write(File file, String text) {
        file.getParentFile().mkdirs();
        assertTrue(FileTool.settext(file.toString(), text));
    }

    static MainActivity start(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static ListView list(MainActivity activity) {
        ListView list = activity.findViewById(R.id.main_list);
        shadowOf(list).populateItems();
        return list;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Presses a button of the dialog on top. */
    static AlertDialog answer(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    static void backup(MainActivity activity, String name) {
        list(activity).getChildAt(0).findViewById(R.id.backup_list_down_user).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.backup_name)).setText(name);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** A game save with the il2cpp and Unity folders that backups and exports leave out. */
    private void gameSave(String level) {
        write(new File(game, "files/save.dat"), level);
        write(new File(game, "files/il2cpp/meta.dat"), "il2cpp");
        write(new File(game, "files/Unity/cache.dat"), "unity");
    }

    @Test
    public void startWithoutStorageAsksAndCancelCloses() {
        MainActivity activity = start(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("权限不可用", text(dialog.getWindow().getDecorView(), R.id.alertTitle));
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startAsksWith321AndListsTheGameThenEachBackupOnceGranted() {
        write(new File(backups, "b1/date.txt"), "12-01 08:00");
        write(new File(backups, "b2/date.txt"), "12-02 09:00");
        MainActivity activity = start(false);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(321, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(0, list(activity).getChildCount());

        activity.onRequestPermissionsResult(321, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ListView list = list(activity);
        assertEquals(3, list.getChildCount());
        assertEquals("当前游戏存档", text(list.getChildAt(0), R.id.backup_list_down_name));
        assertEquals("b1", text(list.getChildAt(1), R.id.backup_list_name));
        assertEquals("12-02 09:00", text(list.getChildAt(2), R.id.backup_list_message));

        activity.onRequestPermissionsResult(321, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void importBacksUpTheGameFolderRefusesNoNameOrNoSaveAndAsksBeforeOverwriting() throws Exception {
        MainActivity activity = start(true);
        backup(activity, "");
        assertEquals("请输入该存档名字", ShadowToast.getTextOfLatestToast());
        assertFalse(backups.exists());
        backup(activity, "empty");
        waitFor(() -> "存档为空，操作失败!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(backups, "empty").exists());
        write(game, "not a folder");
        ShadowToast.reset();
        backup(activity, "file");
        waitFor(() -> "存档为空，操作失败!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(game.delete());

        gameSave("level 3");

        backup(activity, "first");
        waitFor(() -> "导入成功".equals(ShadowToast.getTextOfLatestToast()));
        File first = new File(backups, "first");
        assertEquals("level 3", FileTool.gettxt(first + "/files/save.dat"));
        assertTrue(new File(first, "date.txt").isFile());
        assertFalse(new File(first, "files/il2cpp/meta.dat").exists());
        assertFalse(new File(first, "files/Unity/cache.dat").exists());
        assertEquals("first", text(list(activity).getChildAt(1), R.id.backup_list_name));

        write(new File(game, "files/save.dat"), "level 4");
        backup(activity, "first");
        AlertDialog ask = answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("覆盖存档", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        waitFor(() -> "level 4".equals(FileTool.gettxt(first + "/files/save.dat"))
                && "导入成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void usingABackupReplacesTheGameFolderAndTheGameRowNamesIt() throws Exception {
        write(new File(game, "files/old.dat"), "old");
        write(new File(backups, "b1/files/save.dat"), "from b1");
        write(new File(backups, "b1/date.txt"), "12-01 08:00");
        MainActivity activity = start(true);

        list(activity).getChildAt(1).findViewById(R.id.backup_list_user).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "使用存档成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(game, "files/old.dat").exists());
        assertEquals("from b1", FileTool.gettxt(game + "/files/save.dat"));
        assertEquals("b1\n12-01 08:00", FileTool.gettxt(data.app_data + "/files/userdata.txt"));
        assertEquals("b1\n12-01 08:00", text(list(activity).getChildAt(0), R.id.backup_list_down_message));
    }

    @Test
    public void deletingABackupRemovesItsFolderAndRow() throws Exception {
        write(new File(backups, "b1/files/save.dat"), "from b1");
        MainActivity activity = start(true);

        list(activity).getChildAt(1).findViewById(R.id.backup_list_delete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> list(activity).getChildCount() == 1);
        assertFalse(new File(backups, "b1").exists());
    }

    static void download(MainActivity activity, String url) {
        activity.findViewById(R.id.main_down).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(url);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    private File export(MainActivity activity) throws Exception {
        activity.findViewById(R.id.main_export).performClick();
        waitFor(() -> "备份完成!".equals(ShadowToast.getTextOfLatestToast()));
        return new File(data.app_data, "files/save.zip");
    }

    @Test
    public void exportRefusesAMissingGameFolderAndZipsOneRelativeToItWithoutIl2cppAndUnity() throws Exception {
        MainActivity activity = start(true);
        activity.findViewById(R.id.main_export).performClick();
        waitFor(() -> "获取存档目录出错,备份失败!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(data.app_data, "files/save.zip").exists());

        gameSave("level 3");
        List<String> entries = new ArrayList<>();
        try (ZipFile zip = new ZipFile(export(activity))) {
            Collections.list(zip.entries()).forEach(entry -> entries.add(entry.getName()));
        }
        assertEquals(List.of("files/save.dat"), entries);
    }

    @Test
    public void anExportedSaveDownloadsIntoARowWhoseImportMakesABackup() throws Exception {
        write(new File(game, "files/save.dat"), "shared level");
        MainActivity activity = start(true);
        File site = folder.newFolder();
        new File(site, "saves").mkdirs();
        Files.copy(export(activity).toPath(), new File(site, "saves/save.zip").toPath());
        UpdateServer.start(site);

        download(activity, "http://updates.example/saves/save.zip");
        waitFor(() -> list(activity).getChildCount() == 2);
        assertEquals("save", text(list(activity).getChildAt(1), R.id.backup_list_down_name));
        list(activity).getChildAt(1).findViewById(R.id.backup_list_down_user).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.backup_name)).setText("shared");
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "导入成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("shared level", FileTool.gettxt(backups + "/shared/files/save.dat"));
    }

    @Test
    public void anEmptyOrFailingDownloadAddsNoRow() throws Exception {
        MainActivity activity = start(true);
        download(activity, "");
        assertEquals("请输入存档链接", ShadowToast.getTextOfLatestToast());
        download(activity, "http://updates.example/saves/missing.zip");
        waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list(activity).getChildCount());
    }
}
