/*
 * Drives the app's light service against two lamps of network "Home", at mesh addresses 1 and 2,
 * and checks what application listeners hear. One listener, registered in setUp, collects every
 * device status code and the latest parsed online-status list. The test connects, sends power,
 * colour and speed commands, and compares the lamps with the reported lists.
 */
package com.braralor.meshlamp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.braralor.meshlamp.AppDriver;
import com.braralor.meshlamp.application.MeshLampApplication;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.VirtualLamp;
import com.telink.bluetooth.light.VirtualMesh;
import com.telink.util.Event;
import com.telink.util.EventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import unnamed.AlarmBitmaps;
import unnamed.AutoConnectConfig;
import unnamed.AutoConnectConfigFactory;
import unnamed.DeviceEvent;
import unnamed.GroupResponse;
import unnamed.MeshCommands;
import unnamed.NotificationEvent;

@RunWith(RobolectricTestRunner.class)
public class TelinkLightServiceTest {
    private final AppDriver driver = new AppDriver();
    private final List<Integer> statuses = new ArrayList<>();
    /**
     * Replaced by each online-status notification, so it holds the latest full list. It is null
     * until the first one arrives.
     */
    private List<GroupResponse.DeviceStatus> lastOnline;
    private VirtualLamp first, second;

    @Before
    public void setUp() {
        first = inHome(VirtualMesh.add(0xA101), 1);
        second = inHome(VirtualMesh.add(0xA401), 2);
        MeshLampApplication app = (MeshLampApplication) driver.app();
        app.doInit();
        driver.startServices();
        // One listener serves both event types. Anything that is not a DeviceEvent is cast to
        // NotificationEvent, so registering it for another type would throw ClassCastException.
        EventListener<String> listener = new EventListener<String>() {
            @SuppressWarnings("unchecked")
            @Override
            public void performed(Event<String> event) {
                if (event instanceof DeviceEvent) {
                    statuses.add(((DeviceEvent) event).getArgs().status);
                } else {
                    lastOnline = (List<GroupResponse.DeviceStatus>) ((NotificationEvent) event).parse();
                }
            }
        };
        app.addEventListener(DeviceEvent.STATUS_CHANGED, listener);
        // Literal type string, equal to PREFIX plus EVENT_ONLINE_STATUS in LightService.
        app.addEventListener("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", listener);
    }

    @After
    public void tearDown() {
        driver.close();
    }

    private static VirtualLamp inHome(VirtualLamp lamp, int address) {
        lamp.meshName = "Home";
        lamp.password = "2846";
        lamp.meshAddress = address;
        return lamp;
    }

    /**
     * Runs pending work with idle(0) after autoConnect, so the login outcome is already recorded
     * when this returns.
     */
    private void connect(String password) {
        AutoConnectConfig config = AutoConnectConfigFactory.createAutoConnectConfig();
        config.setMeshName("Home");
        config.setPassword(password);
        TelinkLightService.Instance().autoConnect(config);
        driver.idle(0);
    }

    @Test
    public void loginReportsBothLampsAndCommandsChangeTheAddressedLamp() {
        connect("2846");
        // 3 is STATUS_LOGIN in LightService.
        assertTrue(statuses.contains(3));
        assertEquals(2, lastOnline.size());
        // Entries follow lamp order: address 1 comes first, and the second entry carries 0xA401,
        // the type that lamp was created with.
        assertEquals(1, lastOnline.get(0).meshAddress);
        assertEquals(0xA401, lastOnline.get(1).deviceType);

        MeshCommands.setPowerFlag(1, false);
        driver.idle(0);
        assertFalse(first.on);
        assertTrue(second.on);
        // OFF, not OFFLINE: the lamp is still reachable and only switched off.
        assertEquals(ConnectionStatus.OFF, lastOnline.get(0).connectionStatus);

        MeshCommands.sendColorCommand(2, (byte) 0xE2, new AlarmBitmaps.HsvColor(0, 255, 0));
        MeshCommands.setEffectSpeed(2, 40);
        driver.idle(0);
        assertEquals(255, second.green);
        assertEquals(0, second.red);
        // The speed sent to lamp 2 is read back in the brightness field of its status record.
        assertEquals(40, lastOnline.get(1).brightness);
    }
}
