/*
 * Plays the device's music files through one MediaPlayer at a time, and reports track changes and
 * once-a-second progress to a single listener. initMediaData must run before any playback call; it
 * fills musicData, which both the index arithmetic and MusicAdapter share. selectMusic owns the
 * player: it releases the old one, prepares the new one synchronously and wires completion back to
 * nextMusic. So the play mode decides what follows each finished track. stop, also run by
 * onDestroy, ends the progress loop and frees the player.
 */
package com.braralor.meshlamp.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.MusicInfo;

/**
 * Plays the device's music files and reports the track and its progress.
 */
public class PlayMusicService extends Service {

    public enum MODE {LIST_LOOP, SINGLE_LOOP, RANDOM_LOOP}

    /**
     * Both callbacks are empty by default, so a client overrides only the ones it needs.
     */
    public static class MusicPlayListener {
        public void onMusicChanged(String name, String singer, int index) {
        }

        public void onProgressChanged(int current, int max) {
        }
    }

    public interface IAudioRecordDataListener {
        void onRecordData(ArrayList<int[]> data);
    }

    /**
     * A bound client gets this service object directly through the binder, which only works inside
     * the same process.
     */
    public class MusicBinder extends Binder {
        public PlayMusicService getService() {
            return PlayMusicService.this;
        }
    }

    private final List<MusicInfo> musicData = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private MusicPlayListener listener;
    private MODE mode = MODE.LIST_LOOP;
    /**
     * -1 means no track chosen yet; in list-loop mode nextMusic turns it into (−1 + 1) % size = 0,
     * the first track.
     */
    private int index = -1;
    /**
     * Reposts itself every 1000 ms on the main thread until stop removes it, so each selectMusic
     * starts exactly one loop.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (player != null && listener != null) {
                listener.onProgressChanged(player.getCurrentPosition(), player.getDuration());
            }
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return new MusicBinder();
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    /** Reads the device's music files from the media store. */
    public void initMediaData() {
        musicData.clear();
        // Selects only rows flagged as music, sorted by title, with columns title, artist, path in
        // the order the MusicInfo constructor takes them.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
        if (cursor == null) return;
        while (cursor.moveToNext()) {
            musicData.add(new MusicInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
        }
        cursor.close();
    }

    /**
     * Returns the live list, not a copy; initMediaData clears and refills it in place, so an
     * adapter holding it must be refreshed afterwards.
     */
    public List<MusicInfo> getMusicData() {
        return musicData;
    }

    public void setMusicPlayListener(MusicPlayListener listener) {
        this.listener = listener;
    }

    public void setPlayMode(MODE mode) {
        this.mode = mode;
    }

    public void selectMusic(int position) {
        // Out-of-range positions leave the current track playing.
        if (position < 0 || position >= musicData.size()) return;
        // Releases the previous player and ends its progress loop before a new one is created.
        stop();
        // The index is stored before the prepare step, so if that step fails no player remains but
        // the next nextMusic still counts from this position.
        index = position;
        MusicInfo music = musicData.get(position);
        player = new MediaPlayer();
        try {
            player.setDataSource(music.path);
            // Prepares synchronously on the caller's thread; an unreadable file makes the call
            // return silently with no player.
            player.prepare();
        } catch (Exception e) {
            player.release();
            player = null;
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Auto-advance follows the current mode, so single-loop repeats the same track
                // indefinitely.
                nextMusic();
            }
        });
        player.start();
        handler.post(progress);
        if (listener != null) listener.onMusicChanged(music.title, music.singer, position);
    }

    /** Plays the next track as the mode says and returns its index. */
    public int nextMusic() {
        if (musicData.isEmpty()) return -1;
        int next;
        switch (mode) {
            case SINGLE_LOOP:
                // Replays the current track, or the first one when none was chosen yet.
                next = Math.max(index, 0);
                break;
            case RANDOM_LOOP:
                // May pick the track that just played.
                next = new Random().nextInt(musicData.size());
                break;
            default:
                // With 3 tracks and index 2 this gives (2 + 1) % 3 = 0, wrapping back to the
                // first.
                next = (index + 1) % musicData.size();
        }
        selectMusic(next);
        return next;
    }

    public void start() {
        // With no prepared player, playback begins with whatever track nextMusic picks rather than
        // resuming.
        if (player == null) {
            nextMusic();
        } else {
            player.start();
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) player.pause();
    }

    public void stop() {
        handler.removeCallbacks(progress);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void setProgress(int position) {
        if (player != null) player.seekTo(position);
    }
}
