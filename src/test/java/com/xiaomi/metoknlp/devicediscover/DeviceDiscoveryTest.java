/*
 * Tests a device-discovery flow under Robolectric. setUp starts a local DiscoveryServer and points
 * the "metoknlp.server" property at it. It then fakes a connected Wi-Fi network with an SSID, an
 * address and DHCP data, writes an ARP table to a temporary file, and builds an a_2 subclass whose
 * a(String) collects every report into reports. Each test drives an n through a(caller) and then
 * d(), and checks its state field and the JSON report. tearDown stops the server and clears both
 * properties.
 */
package com.xiaomi.metoknlp.devicediscover;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.rallalia.base.Idle;
import com.xiaomi.metoknlp.a_2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import standin.DiscoveryServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceDiscoveryTest {
    /**
     * Shared by setUp's gateway row and the gateway-only test, so both tables name the gateway
     * with the same MAC.
     */
    private static final String GATEWAY_MAC = "aa:aa:aa:aa:aa:01";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<String> reports = new ArrayList<>();
    private DiscoveryServer server;
    private a_2 caller;

    @Before
    public void setUp() throws Exception {
        server = new DiscoveryServer();
        System.setProperty("metoknlp.server", server.url());
        caller = new a_2(app) {
            @Override
            public void a(String report) {
                reports.add(report);
            }
        };
        // Every test starts on Wi-Fi; the second test switches to TYPE_MOBILE to check the
        // off-Wi-Fi case.
        onNetwork(ConnectivityManager.TYPE_WIFI);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setInetAddress(InetAddress.getByName("192.0.2.23"));
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = (23 << 24) | (2 << 16) | 192;
        dhcp.gateway = (1 << 24) | (2 << 16) | 192;
        shadowOf(wifi).setDhcpInfo(dhcp);
        // Four rows: the gateway, this device (.23, whose MAC is asserted as "mac"), a second
        // device (.40), and .50 with flags 0x0 and an all-zero MAC. The first test expects only
        // the .23 and .40 MACs under "devices".
        arpTable("192.0.2.1 0x1 0x2 " + GATEWAY_MAC + " * wlan0",
                "192.0.2.23 0x1 0x2 aa:aa:aa:aa:aa:17 * wlan0",
                "192.0.2.40 0x1 0x2 aa:aa:aa:aa:aa:28 * wlan0",
                "192.0.2.50 0x1 0x0 00:00:00:00:00:00 * wlan0");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("metoknlp.server");
        // Cleared here as well because the second test's own clear at its middle never runs if its
        // first assertion fails, and a leftover "false" would leak into later tests.
        System.clearProperty("metoknlp.enabled");
    }

    private void onNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is reported as connected, with the given type.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Points m at an ARP table of these rows, so that no test reads this machine's. */
    private void arpTable(String... rows) throws Exception {
        File table = tmp.newFile();
        // A header line comes first, then one line per row, then a trailing newline.
        Files.write(table.toPath(), ("IP address HW-type Flags HW-address Mask Device\n" + String.join("\n", rows) + "\n")
                .getBytes(StandardCharsets.UTF_8));
        // ARP_TABLE is static, so each call replaces the table for all later readers; setUp writes
        // the full table and the third test overrides it before creating its n.
        m.ARP_TABLE = table;
    }

    @Test
    public void reportsTheWifiTheOtherDevicesAndTheRealIpToTheCaller() throws Exception {
        n manager = n.a();
        manager.a(caller);
        manager.d();
        // The test waits for the first report instead of reading reports straight after d().
        Idle.until("the report", () -> !reports.isEmpty());

        JSONObject report = new JSONObject(reports.get(0));
        assertEquals(Build.MODEL, report.getString("model"));
        assertEquals("HomeNet", report.getString("ssid"));
        assertEquals("192.0.2.1", report.getString("gateway"));
        assertEquals("192.0.2.23", report.getString("interface"));
        assertEquals("192.0.2.23", report.getString("ip"));
        assertEquals("aa:aa:aa:aa:aa:17", report.getString("mac"));
        assertEquals("127.0.0.1", report.getString("realIp"));
        JSONArray devices = report.getJSONArray("devices");
        // Compared as sets because the order is not asserted; the length check below rules out a
        // third entry.
        assertEquals(new HashSet<>(Arrays.asList("aa:aa:aa:aa:aa:17", "aa:aa:aa:aa:aa:28")),
                new HashSet<>(Arrays.asList(devices.getString(0), devices.getString(1))));
        assertEquals(2, devices.length());
        assertEquals(4, manager.state);

        // After b(), the application must have no receiver left for CONNECTIVITY_ACTION.
        manager.b();
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty());
    }

    @Test
    public void nothingAdvancesWithDiscoveryOffOrOffWifi() {
        // The property is set before the n is constructed; with it false, state is expected to
        // stay 0.
        System.setProperty("metoknlp.enabled", "false");
        n off = new n();
        off.a(caller);
        off.d();
        assertEquals(0, off.state);
        System.clearProperty("metoknlp.enabled");

        // The property is cleared again, but the active network is now mobile, and state is still
        // expected to stay 0.
        onNetwork(ConnectivityManager.TYPE_MOBILE);
        n mobile = new n();
        mobile.a(caller);
        mobile.d();
        assertEquals(0, mobile.state);
    }

    @Test
    public void aListOfOnlyTheGatewayStopsAtTheDeviceStep() throws Exception {
        // Only the gateway row remains, replacing setUp's table.
        arpTable("192.0.2.1 0x1 0x2 " + GATEWAY_MAC + " * wlan0");
        n manager = new n();
        manager.a(caller);
        manager.d();
        assertEquals(1, manager.state);
        HashMap<String, String> devices = new HashMap<>();
        devices.put("192.0.2.1", GATEWAY_MAC);
        // The map holds only the gateway, and the test expects onDeviceList to remove that entry
        // from the map it is given.
        manager.onDeviceList(devices);
        assertTrue(devices.isEmpty());
        // Runs the tasks pending on the main looper, so anything posted from onDeviceList has run
        // before state and reports are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(1, manager.state);
        assertTrue(reports.isEmpty());
    }
}
