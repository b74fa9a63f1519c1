/*
 * Tests LoadingActivity's resource update against a CdnServer that serves a temporary folder. The
 * CDN's local/versionList.txt holds a list version on its first line, then one path,version,size
 * line per file. The activity compares that list with the app's own list, asks before downloading,
 * writes files into the files dir, and then opens MainActivity. Failures show retry or error
 * dialogs.
 */
package com.rallalia.base.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.rallalia.base.Idle;
import com.rallalia.base.common.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import standin.CdnServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
    @Rule
    public TemporaryFolder cdnDir = new TemporaryFolder();
    private CdnServer cdn;
    private File filesDir;

    @Before
    public void setUp() throws IOException {
        cdn = new CdnServer(cdnDir.getRoot());
        Constants.downloadUrl = cdn.url();
        // Constants fields are static and outlive each activity, so the queue, versions and byte
        // counts are reset before every test.
        Constants.localMap.clear();
        Constants.localResVersion = 0;
        Constants.totalCount = 0;
        Constants.fileLength = 0;
        filesDir = RuntimeEnvironment.getApplication().getFilesDir();
    }

    @After
    public void tearDown() {
        cdn.stop();
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Launches LoadingActivity and runs it past its two-second start. */
    private LoadingActivity launch() {
        LoadingActivity activity = Robolectric.setupActivity(LoadingActivity.class);
        // Advancing the looper clock by two seconds gets past the start delay, so the version
        // check begins.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return activity;
    }

    private static Dialog waitForAlert() throws Exception {
        // ProgressDialog is a subclass of AlertDialog, so it is excluded to make the wait end on a
        // real prompt.
        Idle.until("a dialog", () -> Idle.shownDialog() instanceof AlertDialog && !(Idle.shownDialog() instanceof ProgressDialog));
        return Idle.shownDialog();
    }

    private static void waitForMainPage(LoadingActivity activity) throws Exception {
        // peek leaves the intent in place for the wait condition, and get then takes it out to
        // check its target.
        Idle.until("MainActivity", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void firstRunCopiesAssetsDownloadsNewerFilesAndOpensTheGame() throws Exception {
        // The list has version 2 and two files. Their sizes of 1024 and 2048 bytes add up to 3072,
        // which is the 3KB the prompt quotes.
        String list = "2\na.js,2,1024\nimg/b.png,2,2048\n";
        write(new File(cdnDir.getRoot(), "local/versionList.txt"), list);
        write(new File(cdnDir.getRoot(), "a.js"), "var a = 1;");
        write(new File(cdnDir.getRoot(), "img/b.png"), "png");

        LoadingActivity activity = Robolectric.setupActivity(LoadingActivity.class);
        // The progress dialog is already showing right after setup, before the two-second start
        // has run.
        assertEquals("加载中", shadowOf((ProgressDialog) Idle.shownDialog()).getMessage());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        AlertDialog update = (AlertDialog) waitForAlert();
        String text = ((TextView) shadowOf(update).getView()).getText().toString();
        assertTrue(text, text.contains("大小约为3KB"));
        // By the time the prompt shows, the first-run copy has written local/apkversion.txt.
        assertEquals("versioncode=15", read(new File(filesDir, "local/apkversion.txt")).trim());

        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForMainPage(activity);
        assertEquals("var a = 1;", read(new File(filesDir, "a.js")));
        assertEquals("png", read(new File(filesDir, "img/b.png")));
        // The CDN list replaces the local copy under local/, and no copy of it is left at the root
        // of the files dir.
        assertEquals(list, read(new File(filesDir, "local/versionList.txt")));
        assertFalse(new File(filesDir, "versionList.txt").exists());
    }

    @Test
    public void aFailedDownloadClosesTheProgressAndDownloadsAgainOnConfirm() throws Exception {
        // a.js is listed but not yet present on the CDN, so the first download fails.
        write(new File(cdnDir.getRoot(), "local/versionList.txt"), "2\na.js,2,10\n");
        LoadingActivity activity = launch();
        ((AlertDialog) waitForAlert()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog failed = (AlertDialog) waitForAlert();
        assertEquals("资源文件下载失败,点击确认重新下载,点击取消退出游戏。", shadowOf(failed).getMessage());

        // The file is put on the CDN before confirming, so the retry succeeds.
        write(new File(cdnDir.getRoot(), "a.js"), "var a = 2;");
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForMainPage(activity);
        assertEquals("var a = 2;", read(new File(filesDir, "a.js")));
    }

    @Test
    public void queuesOnlyNewerOrUnknownFilesInsideTheFilesDir() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Marking the assets as already copied in base_config means the local files written below
        // are the ones compared.
        app.getSharedPreferences("base_config", Context.MODE_PRIVATE).edit().putBoolean("isCopy", true).commit();
        write(new File(filesDir, "local/apkversion.txt"), "versioncode=15");
        write(new File(filesDir, "local/versionList.txt"), "1\nold.js,1\nsame.js,2\n");
        // Traced against the local list: old.js goes from version 1 to 2 and is queued, and
        // same.js stays at 2 and is not. new.js is unknown locally and is queued. ../outside.js
        // would resolve outside the files dir and is dropped.
        write(new File(cdnDir.getRoot(), "local/versionList.txt"),
                "2\nold.js,2,10\nsame.js,2,10\nnew.js,1,10\n../outside.js,3,10\n");

        launch();
        waitForAlert();
        // The queue keeps the order of the CDN list, so the expected list order matters.
        assertEquals(Arrays.asList("old.js", "new.js"), Constants.fileList);
    }

    @Test
    public void opensTheGameAtOnceWhenNothingIsNewer() throws Exception {
        // This CDN list offers nothing for the update to queue, so no prompt appears and
        // MainActivity opens straight away.
        write(new File(cdnDir.getRoot(), "local/versionList.txt"), "1\na.js,9,10\n");
        LoadingActivity activity = launch();
        waitForMainPage(activity);
        assertTrue(Constants.fileList.isEmpty());
    }

    @Test
    public void reportsAnUnreachableOrFailingCdn() throws Exception {
        // Nothing has been written to the CDN folder, so the list request reaches the server but
        // fails there, and the request-error message is shown.
        LoadingActivity activity = launch();
        assertEquals("请求服务器异常,请稍后重试", shadowOf((AlertDialog) waitForAlert()).getMessage());

        // With the server stopped, the connection itself fails, and the connection-error message
        // is shown instead.
        cdn.stop();
        activity = launch();
        assertEquals("连接服务器异常,请稍后重试", shadowOf((AlertDialog) waitForAlert()).getMessage());
    }
}
