/*
 * Tests the music page, MoreActivity with page_type 2 for address 1, using a fake media store and
 * a bound PlayMusicService. setUp builds a one-lamp network, registers Songs as the MediaStore
 * provider, gives every media source a 180 s length, creates the service and routes bindService
 * for it to that instance's binder. The first test plays the next song, opens the song list, then
 * feeds the microphone a loud signal and waits for the lamp to leave full white. The second test
 * denies the microphone and expects the page to close after the dialog's negative button.
 */
package com.braralor.meshlamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braralor.meshlamp.service.PlayMusicService;
import com.braralor.meshlamp.ui.activity.MoreActivity;
import com.telink.bluetooth.light.VirtualLamp;
import com.ws.mesh.custom.kewazi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    private final AppDriver driver = new AppDriver();
    private VirtualLamp lamp;
    private ServiceController<PlayMusicService> music;

    /** The device's media store, with one song. */
    public static class Songs extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // MatrixCursor.addRow throws when the number of values differs from the number of
            // columns, so the query must ask for exactly three columns.
            cursor.addRow(new Object[]{"Blue Moon", "Ella", "/sdcard/Music/blue_moon.mp3"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        lamp = driver.network("Home", 0xA101)[0];
        driver.mainPage();
        driver.idle(2100);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, Robolectric.setupContentProvider(Songs.class));
        // Every media source reports a 180000 ms length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        music = Robolectric.buildService(PlayMusicService.class).create();
        // Any bindService call for PlayMusicService receives the binder of the service created
        // here.
        shadowOf(driver.app()).setComponentNameAndServiceForBindService(
                new ComponentName(driver.app(), PlayMusicService.class), music.get().onBind(null));
    }

    @After
    public void tearDown() {
        driver.close();
        // The service is destroyed after the driver closes its pages.
        music.destroy();
    }

    private MoreActivity page() {
        return driver.start(MoreActivity.class, new Intent(driver.app(), MoreActivity.class)
                .putExtra("page_type", 2).putExtra("mCurrMeshAddress", 1));
    }

    @Test
    public void musicPlaysAndALoudMicrophoneColoursTheLamp() throws Exception {
        // Both permissions are granted before the page is created, so the page finds them already
        // granted.
        shadowOf(driver.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        MoreActivity page = page();
        driver.idle(100);
        page.findViewById(R.id.img_next).performClick();
        driver.idle(100);
        assertEquals("Blue Moon", ((TextView) page.findViewById(R.id.tv_music_name)).getText().toString());
        // The song list opens on the first tap of the list button.
        RecyclerView songs = page.findViewById(R.id.music_list);
        // The song list stays hidden until the list button is tapped, and the 600 ms idle lets it
        // appear.
        assertFalse(songs.isShown());
        page.findViewById(R.id.img_list).performClick();
        driver.idle(600);
        assertTrue(songs.isShown());
        assertEquals(1, songs.getAdapter().getItemCount());

        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    // Every sample is ±20000, alternating in sign, so the microphone reads a loud
                    // signal all the time.
                    buffer[offset + i] = (short) (i % 2 == 0 ? 20000 : -20000);
                }
                return size;
            }
        });
        // The page was left and opened again before the microphone is chosen.
        driver.returnTo(page);
        driver.idle(600);
        page.findViewById(R.id.iv_record).performClick();
        // The lamp starts at 255, 255, 255; any channel that changes shows the microphone's colour
        // arrived.
        driver.idleUntil(() -> lamp.red != 255 || lamp.green != 255 || lamp.blue != 255);
        assertTrue(lamp.red != 255 || lamp.green != 255 || lamp.blue != 255);
    }

    @Test
    public void deniedMicrophoneClosesThePage() {
        MoreActivity page = page();
        // The result is delivered by hand with request code 100, the microphone denied and storage
        // granted.
        page.onRequestPermissionsResult(100,
                new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        // Pressing the negative button of the resulting dialog closes the page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        driver.idle(0);
        assertTrue(page.isFinishing());
    }
}
