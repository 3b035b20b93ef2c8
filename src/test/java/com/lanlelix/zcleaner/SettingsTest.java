/*
 * Tests the settings screen against a local HTTP server that serves firmware. Before each test the
 * robots file is rewritten to point at the server's port, the cloud is reset and the robots are
 * added. Each test may change the status or the firmware bytes before calling open. The server
 * runs on its own thread, so waitFor combines real sleeps with looper time until the download
 * ends.
 */
package com.lanlelix.zcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.tuya.smart.home.sdk.TuyaCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

public class SettingsTest extends RobotTest {
    private HttpServer server;
    /**
     * 5000 bytes by default; the success test expects a saved file of exactly that length.
     */
    private byte[] firmware = new byte[5000];
    /**
     * Response code the server sends; 404 makes the download fail.
     */
    private int status = 200;
    private ActivityController<SettingActivity> controller;
    private SettingActivity activity;

    /** Serves the firmware on a free port and points the robot's offer at it. */
    @Before
    public void serveFirmware() throws Exception {
        // Port 0 lets the system pick a free port; backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/firmware/", exchange -> {
            // A length of -1 tells HttpServer there is no body, so empty firmware is answered with
            // a header only.
            exchange.sendResponseHeaders(status, firmware.length == 0 ? -1 : firmware.length);
            exchange.getResponseBody().write(firmware);
            exchange.close();
        });
        server.start();
        String robots = new String(Files.readAllBytes(Paths.get("stubs/robots.json")), StandardCharsets.UTF_8);
        Path file = Files.createTempFile("robots", ".json");
        // Points every localhost:8080 address in the robots file at this server's actual port.
        Files.write(file, robots.replace("localhost:8080", "127.0.0.1:" + server.getAddress().getPort()).getBytes(StandardCharsets.UTF_8));
        System.setProperty(TuyaCloud.ROBOTS_PROPERTY, file.toString());
        // Reset after setting the property so the cloud loads the rewritten file.
        TuyaCloud.reset();
        addRobots();
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Clearing the property lets later tests load the default robots file again.
        System.clearProperty(TuyaCloud.ROBOTS_PROPERTY);
    }

    private void open(String deviceId) {
        controller = Robolectric.buildActivity(SettingActivity.class, new Intent().putExtra("deviceId", deviceId)).setup();
        activity = controller.get();
        idle(0);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 20 ms real sleep plus 100 ms of looper time, about 4 s of real
        // time, then fails if the condition still does not hold.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(100);
        }
        assertTrue(done.getAsBoolean());
    }

    private View upgradeRow() {
        // The firmware upgrade row is the third row, at position 2.
        return row(activity.findViewById(R.id.rvList), 2);
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle(0);
    }

    @Test
    public void rowsShowFaqCopyIdAndVersion() throws Exception {
        open(ROBOT);
        assertEquals("设备版本: 1.0.0", text(activity.findViewById(R.id.ver_title), R.id.ver_title));
        RecyclerView rv = activity.findViewById(R.id.rvList);
        assertEquals("常见问题", text(row(rv, 0), R.id.tvDeviceName));
        // The copy button copies the device id to the clipboard and shows a toast.
        row(rv, 1).findViewById(R.id.copyBtn).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(ROBOT, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());

        row(rv, 0).performClick();
        Intent faqIntent = shadowOf(activity).getNextStartedActivity();
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class, faqIntent).setup().get();
        WebView webView = faq.findViewById(R.id.webview);
        assertEquals(faq.faqUrl, shadowOf(webView).getLastLoadedUrl());
        WebSettings settings = webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled() && settings.getUseWideViewPort() && settings.getLoadWithOverviewMode());
        assertEquals(WebSettings.LayoutAlgorithm.SINGLE_COLUMN, settings.getLayoutAlgorithm());
        // Returning false lets the WebView load every link itself.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://faq.example/a.html"));
        faq.findViewById(R.id.returnBtn).performClick();
        assertTrue(faq.isFinishing());
        controller.pause().stop().destroy();
        // Destroying the settings screen must unregister every device listener it added.
        assertEquals(0, listeners());
    }

    @Test
    public void offerFlagsRowAndPromptsAgainOnTap() {
        open(ROBOT);
        // An offered upgrade shows a prompt as soon as the screen opens and marks the upgrade
        // row's status.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(View.VISIBLE, upgradeRow().findViewById(R.id.tvStatus).getVisibility());
        click(prompt, R.id.refuseUpgradBtn);
        assertFalse(prompt.isShowing());
        upgradeRow().performClick();
        // A row tap builds a new prompt instead of showing the old one again.
        assertNotSame(prompt, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Clears the dialogs recorded so far, so the null check below sees only what zbot0002's
        // screen shows.
        ShadowDialog.reset();
        open("zbot0002");
        upgradeRow().performClick();
        // zbot0002 has no upgrade offer, so a row tap shows no prompt and reveals the info text
        // instead.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, upgradeRow().findViewById(R.id.tvInfo).getVisibility());
    }

    @Test
    public void onlineUpgradeDownloadsSendsAndFinishes() throws Exception {
        connect(ROBOT);
        open(ROBOT);
        click(ShadowDialog.getLatestDialog(), R.id.upgradButton);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(activity::isFinishing);
        assertFalse(progress.isShowing());
        // The download is saved under files/xzbot with the offered version in its name.
        assertEquals(5000, new File(activity.getFilesDir(), "xzbot/zbot-1.1.0.bin").length());
        assertEquals(100f, (float) field(progress.findViewById(R.id.circleView), "value"), 0);
        // After success the adapter no longer flags an upgrade and the robot reports the new
        // version.
        assertFalse(activity.adapter.update);
        assertEquals("1.1.0", TuyaCloud.robot(ROBOT).firmwareVersion());
    }

    @Test
    public void emptyFirmwareFails() throws Exception {
        // An empty body makes the download fail: a toast, the screen stays open and the version is
        // unchanged.
        firmware = new byte[0];
        connect(ROBOT);
        open(ROBOT);
        click(ShadowDialog.getLatestDialog(), R.id.upgradButton);
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertEquals("固件更新失败", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("1.0.0", TuyaCloud.robot(ROBOT).firmwareVersion());
    }

    /** Ends as a failed OTA does: no dialog, a toast, the screen may sleep, nothing is sent. */
    private void downloadFails() throws Exception {
        int toasts = ShadowToast.shownToastCount();
        click(ShadowDialog.getLatestDialog(), R.id.upgradButton);
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        // Exactly one new toast per failure.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("固件更新失败", ShadowToast.getTextOfLatestToast());
        // The keep-screen-on flag must be cleared again after a failure.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals("1.0.0", TuyaCloud.robot(ROBOT).firmwareVersion());
    }

    @Test
    public void errorStatusOrNoServerFailsDownload() throws Exception {
        status = 404;
        connect(ROBOT);
        open(ROBOT);
        downloadFails();
        // A 404 response leaves no firmware file behind.
        assertFalse(new File(activity.getFilesDir(), "xzbot/zbot-1.1.0.bin").exists());
        // With the server stopped the connection itself fails; a row tap brings the prompt back
        // for a second try.
        server.stop(0);
        upgradeRow().performClick();
        downloadFails();
    }

    @Test
    public void offlineUpgradeConnectsFirstAndStopReportOffersRetry() throws Exception {
        open(ROBOT);
        click(ShadowDialog.getLatestDialog(), R.id.upgradButton);
        int shown = ShadowDialog.getShownDialogs().size();
        // The robot is offline, so the app connects first; the progress dialog appears only after
        // the 500 ms the connection takes.
        idle(500);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        Dialog progress = ShadowDialog.getLatestDialog();
        TuyaCloud.Robot robot = TuyaCloud.robot(ROBOT);
        // A report of data point 101 as false closes the progress dialog and shows a notice that
        // offers retry or cancel.
        robot.report("{\"101\":false}");
        idle(0);
        assertFalse(progress.isShowing());
        Dialog notice = ShadowDialog.getLatestDialog();
        click(notice, R.id.retryUpgradButton);
        assertFalse(notice.isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.circleView));
        robot.report("{\"101\":false}");
        idle(0);
        notice = ShadowDialog.getLatestDialog();
        click(notice, R.id.cancelUpgradBtn);
        assertFalse(notice.isShowing());

        // Disconnecting makes the next retry connect again, so no new dialog appears until 500 ms
        // later, after which the upgrade completes.
        robot.disconnect();
        robot.report("{\"101\":false}");
        idle(0);
        notice = ShadowDialog.getLatestDialog();
        click(notice, R.id.retryUpgradButton);
        assertSame(notice, ShadowDialog.getLatestDialog());
        idle(500);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.circleView));
        waitFor(activity::isFinishing);
    }

    @Test
    public void deleteLeavesHomeAndShowsList() {
        open(ROBOT);
        activity.findViewById(R.id.deleteDevBtn).performClick();
        idle(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceMgtListActivity.class.getName(), intent.getComponent().getClassName());
        // The list is opened with CLEAR_TOP, so screens above an existing list are removed.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        DeviceMgtListActivity list = Robolectric.buildActivity(DeviceMgtListActivity.class, intent).setup().get();
        idle(0);
        // One of the two robots remains in the home after the delete.
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.rvList)).getAdapter().getItemCount());
        activity.findViewById(R.id.deleteDevBtn).performClick();
        idle(0);
        // Deleting the same robot a second time fails with an error toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Activate error-->"));
    }
}
