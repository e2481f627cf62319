/*
 * Covers the settings area: creating, switching and deleting networks, adding a shared network by
 * scanning a QR code from a fake camera frame, switching language, and the page each settings row
 * opens. Every test starts from a "Home" network with one lamp and the main page open.
 * ThirdContentActivity pages are chosen by page_type. Each change is checked both in stored data
 * or the saved locale and in the live login or views.
 */
package com.braralor.meshlamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.ContentActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.braralor.meshlamp.ui.activity.SettingActivity;
import com.braralor.meshlamp.ui.activity.ThirdContentActivity;
import com.braralor.zxing.activity.CaptureActivity;
import com.telink.bluetooth.light.VirtualLamp;
import com.telink.bluetooth.light.VirtualMesh;
import com.ws.mesh.custom.kewazi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

import unnamed.AboutUsFragment;
import unnamed.CameraManager;
import unnamed.ChoseNetworkFragment;
import unnamed.LanguageFragment;
import unnamed.LightAppState;
import unnamed.MeshUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final AppDriver driver = new AppDriver();
    /**
     * The main page opened in setUp; pages started later use it as the context for their intents.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        driver.network("Home", 0xA101);
        main = driver.mainPage();
    }

    @After
    public void tearDown() {
        driver.close();
    }

    private ThirdContentActivity page(int type) {
        return driver.start(ThirdContentActivity.class, new Intent(main, ThirdContentActivity.class).putExtra("page_type", type));
    }

    /**
     * Off-screen rows have no bound holder, so the driver brings position i into view and the
     * lookup is repeated. Rows are matched on their shown name, and a missing name fails the test.
     */
    private RecyclerView.ViewHolder row(ThirdContentActivity networks, String showName) {
        RecyclerView list = networks.findViewById(R.id.network_list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder == null) {
                driver.itemAt(list, i);
                holder = list.findViewHolderForAdapterPosition(i);
            }
            if (((ChoseNetworkFragment.NetworkViewHolder) holder).networkNameView.getText().toString().equals(showName)) {
                return holder;
            }
        }
        throw new AssertionError("no row " + showName);
    }

    @Test
    public void networksAreCreatedSwitchedToAndDeleted() throws Exception {
        // A lamp set up as a member of a mesh named Office at address 1, so that creating a
        // network of that name finds a lamp to log in to; the mac check below shows it was this
        // lamp.
        VirtualLamp office = VirtualMesh.add(0xA101);
        office.meshName = "Office";
        office.password = "2846";
        office.meshAddress = 1;
        ThirdContentActivity networks = page(2);
        // Creating a network also makes it current: it must be stored, selected, logged in and
        // connected to the Office lamp.
        create(networks, "Office");
        assertEquals("Office", LightAppState.getInstance().getMesh().name);
        assertNotNull(LightAppState.getDataHelper().loadMeshes().get("Office"));
        assertTrue(TelinkLightService.Instance().isLogin());
        assertEquals(office.mac, TelinkLightService.Instance().getConnectDevice().macAddress);

        // Lab is created next; choosing the Home row afterwards must move the session off the
        // Office lamp.
        create(networks, "Lab");
        ((ChoseNetworkFragment.NetworkViewHolder) row(networks, "Home")).chooseCurrentButton.performClick();
        driver.idle(1100);
        assertEquals("Home", LightAppState.getInstance().getMesh().name);
        assertFalse(office.mac.equals(TelinkLightService.Instance().getConnectDevice().macAddress));

        // Two rows deleted one right after the other.
        ((ChoseNetworkFragment.NetworkViewHolder) row(networks, "Office")).deleteButton.performClick();
        ((ChoseNetworkFragment.NetworkViewHolder) row(networks, "Lab")).deleteButton.performClick();
        // Each row is looked up again just before its click, because the first delete may change
        // Lab's position in the list.
        driver.idle(1100);
        // The stores are cleared by the background worker.
        driver.idleUntil(() -> LightAppState.getDataHelper().loadMeshes().keySet().equals(Collections.singleton("Home")));
        assertNull(LightAppState.getDataHelper().loadMeshes().get("Office"));
        assertNull(LightAppState.getDataHelper().loadMeshes().get("Lab"));
        assertEquals(1, ((RecyclerView) networks.findViewById(R.id.network_list)).getAdapter().getItemCount());
    }

    /**
     * Add network, then the popup's local option, then the name dialog; the idle afterwards lets
     * creation and login settle before the caller asserts.
     */
    private void create(ThirdContentActivity networks, String name) {
        networks.findViewById(R.id.add_new_network).performClick();
        shadowOf(driver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.local_add_new_network).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.new_network_name)).setText(name);
        dialog.findViewById(R.id.add_new_network_ok).performClick();
        driver.idle(1100);
    }

    /**
     * Only surfaceCreated is sent, and that is enough for the scanner to request or open the
     * camera, as the test checks.
     */
    private static void surfaceUp(CaptureActivity capture) {
        SurfaceView preview = capture.findViewById(R.id.capture_preview);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
    }

    @Test
    public void aSharedNetworkScannedFromACameraFrameIsCreated() throws Exception {
        ThirdContentActivity networks = page(2);
        ChoseNetworkFragment fragment = (ChoseNetworkFragment) networks.getSupportFragmentManager()
                .findFragmentById(R.id.activity_third_content);
        // The QR bitmap comes from the fragment's own share builder, so the scanner decodes
        // exactly what that builder encodes for Garden.
        Bitmap code = fragment.buildShareQrCode("Garden");
        networks.findViewById(R.id.add_new_network).performClick();
        shadowOf(driver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.scan_qr_code_add_network).performClick();
        // The intent that the scan option starts for result is kept, both to launch the capture
        // screens and to route their answer back.
        Intent scan = shadowOf(networks).getNextStartedActivityForResult().intent;

        // The scanner asks for the camera first; a refusal shows the rationale and closes it.
        CaptureActivity refused = driver.start(CaptureActivity.class, scan);
        surfaceUp(refused);
        assertEquals(Manifest.permission.CAMERA, shadowOf(refused).getLastRequestedPermission().requestedPermissions[0]);
        refused.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        driver.idle(0);
        assertTrue(refused.isFinishing());

        // A second capture screen, started with the same intent after the grant, gets a working
        // camera.
        shadowOf(driver.app()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity capture = driver.start(CaptureActivity.class, scan);
        surfaceUp(capture);

        // A 640x480 preview frame (luminance) with the code in its middle.
        byte[] frame = new byte[640 * 480];
        java.util.Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // The code is centred by offsetting rows by (480 - height) / 2 and columns by (640
                // - width) / 2. For a 300x300 code that is 90 and 170, so pixel 0,0 lands at 90 *
                // 640 + 170 = 57770. The code must fit inside 640x480.
                frame[(y + (480 - code.getHeight()) / 2) * 640 + x + (640 - code.getWidth()) / 2] =
                        (byte) Color.red(code.getPixel(x, y));
            }
        }
        // The camera is reached through CameraManager.get() and its private camera field, and the
        // frame is delivered through the shadow camera's preview callback.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        shadowOf((Camera) field.get(CameraManager.get())).invokePreviewCallback(frame);
        // A successful decode finishes the scanner with RESULT_OK, and its result intent is handed
        // to the networks page by hand with receiveResult.
        driver.idleUntil(capture::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        shadowOf(networks).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        driver.idle(1100);
        assertNotNull(LightAppState.getDataHelper().loadMeshes().get("Garden"));
    }

    private String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Chooses a language and returns the restarted main page, with its groups section bound. */
    private MainActivity choose(int row) {
        ThirdContentActivity language = page(1);
        language.findViewById(row).performClick();
        MainActivity restarted = driver.follow(language, MainActivity.class);
        driver.idle(100);
        return restarted;
    }

    @Test
    public void deutschIsShownOnTheMainPageSettingsAndControlsAndEnglishAgain() {
        MainActivity restarted = choose(R.id.chose_german);
        // The saved locale is checked first. German strings are then checked in three places: the
        // groups title in the first list row, the first child of the language settings row, and
        // the colour label of a control page for address 1.
        assertEquals(Locale.GERMAN, MeshUtils.getSavedLocale());
        RecyclerView list = restarted.findViewById(R.id.device_list);
        assertEquals("Gruppen", text(driver.itemAt(list, 0).findViewById(R.id.tv_main_item_title)));
        restarted.findViewById(R.id.enter_setting).performClick();
        SettingActivity settings = driver.follow(restarted, SettingActivity.class);
        assertEquals("Sprache", text(((ViewGroup) settings.findViewById(R.id.set_language)).getChildAt(0)));
        ContentActivity controls = driver.start(ContentActivity.class,
                new Intent(restarted, ContentActivity.class).putExtra("mCurrMeshAddress", 1));
        assertEquals("Farbe", text(controls.findViewById(R.id.tv_dev_ctrl_color)));

        // Choosing English afterwards restores the English groups title on a newly restarted main
        // page.
        restarted = choose(R.id.chose_english);
        list = restarted.findViewById(R.id.device_list);
        assertEquals("Groups", text(driver.itemAt(list, 0).findViewById(R.id.tv_main_item_title)));
    }

    @Test
    public void eachSettingsRowOpensItsPage() {
        SettingActivity settings = driver.start(SettingActivity.class, new Intent(main, SettingActivity.class));
        // Each pair holds a settings row id and the page_type its click must start: network 2,
        // info 0, language 1.
        int[][] rows = {{R.id.enter_network_setting, 2}, {R.id.rl_more_setting_info, 0}, {R.id.set_language, 1}};
        for (int[] row : rows) {
            settings.findViewById(row[0]).performClick();
            // getNextStartedActivity consumes the intent, so each pass of the loop sees only the
            // one its own click started.
            Intent opened = shadowOf(settings).getNextStartedActivity();
            assertEquals(row[1], opened.getIntExtra("page_type", -1));
        }
        // page(0) hosts AboutUsFragment, whose root view is read as a TextView; page(1) hosts
        // LanguageFragment.
        Fragment about = page(0).getSupportFragmentManager().findFragmentById(R.id.activity_third_content);
        assertTrue(about instanceof AboutUsFragment);
        assertEquals("MeshLamp 1.0", text(about.getView()));
        assertTrue(page(1).getSupportFragmentManager().findFragmentById(R.id.activity_third_content) instanceof LanguageFragment);
    }
}
