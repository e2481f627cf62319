/*
 * Plays music through a bound PlayMusicService or, in record mode, samples the microphone,
 * computes magnitudes for each block and sends a color to the mesh address taken from the activity
 * intent. onStart requests record and storage permissions; once both are granted,
 * startMusicService starts and binds the service and creates the AudioRecorder.
 * MusicServiceConnection fills the playlist when the service connects, and onClick switches
 * between music and record mode, each pausing the other source. While recording, AudioRecorder's
 * runnable runs on TaskExecutor and hands magnitudes to dataListener, which throttles them,
 * averages them, takes log10 and sends a color command above 2.5. onStop releases the recorder,
 * and onDestroy unbinds and stops the service.
 */
package unnamed;

import androidx.core.content.ContextCompat;
import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braralor.meshlamp.service.PlayMusicService;
import com.braralor.meshlamp.ui.adapter.MusicAdapter;
import com.braralor.permissions.PermissionsListener;
import com.telink.bluetooth.light.Opcode;
import com.ws.mesh.custom.kewazi.R;

import java.util.ArrayList;
import java.util.List;

public class MusicFragment extends BaseFragment implements View.OnClickListener {
    public SeekBar progressBar;
    public RecyclerView musicList;
    public ImageView pauseButton, nextButton, listButton, modeButton, recordButton, musicButton, centerIcon;
    public LinearLayout playlistLayout;
    public TextView musicNameText;
    public TextView singerText;
    public List<MusicInfo> musicData;
    public boolean isPlaying = false;
    public MusicAdapter musicAdapter;
    public PlayMusicService musicService;
    public MusicServiceConnection serviceConnection;
    /**
     * Icons for list loop, single loop and random, indexed by modeIndex (0 to 2); toggleMode keeps
     * the index, the icon and the service mode in step.
     */
    public int[] modeIcons = {R.drawable.icon_music_cycle, R.drawable.icon_music_single_cycle, R.drawable.icon_music_random};
    public int modeIndex = 0;
    /**
     * Chooses which click ids onClick reacts to; starting at true opens the fragment in music
     * mode.
     */
    public boolean isMusicMode = true;
    /**
     * Static, so the value set in onCreateView is what dataListener's posted runnable reads when
     * it sends color commands.
     */
    public static int meshAddress;
    public AudioRecorder recorder;
    public PermissionsRequester permissionRequester;
    /**
     * Order matters: index 0 is the record permission and index 1 is storage, and both permission
     * callbacks read them by these positions.
     */
    public String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_play, null);
        // Falls back to 0xffff when the intent carries no such extra.
        meshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0xffff);
        // Views must be looked up before bindListeners attaches listeners to them.
        bindViews(view);
        bindListeners();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager wm = getActivity().getWindowManager();
        // Parks the playlist just off the right edge, at the display width, so togglePlaylist can
        // slide it in from there to x = 0.
        playlistLayout.setX(wm.getDefaultDisplay().getWidth());

        // A new requester is built on every onStart, so permissions are checked each time the
        // fragment becomes visible; startMusicService skips the binding and the recorder if they
        // already exist.
        permissionRequester = new PermissionsRequester(getActivity(), permissions);
        permissionRequester.setListenerAndRequest(new PermissionsListener() {
            @Override
            public void onSettingsCanceled() {
                // Declining to open the settings closes the whole host activity.
                getActivity().finish();
            }

            @Override
            public void onPermissionsNeeded(String... permissions) {
                permissionRequester.requestPermissionsNow(permissions);
            }

            @Override
            public void onPermissionsGranted() {
                MusicFragment.this.startMusicService();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("NewMusicFragment", "onActivityResult-requestCode=" + requestCode);
        switch (requestCode) {
            // On return for request 101, both permissions are read again and pass through the same
            // check as a fresh permission result; runtime checks only apply from API 23 on.
            case 101:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermissionUseful(
                            ContextCompat.checkSelfPermission(getActivity(), permissions[0]),
                            ContextCompat.checkSelfPermission(getActivity(), permissions[1])
                    );
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i("NewMusicFragment", "onRequestPermissionsResult-requestCode=" + requestCode);
        switch (requestCode) {
            case 100: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Both results start at PERMISSION_DENIED, so a permission missing from the
                    // result arrays, as after an interrupted request, counts as refused.
                    int recordResult = PackageManager.PERMISSION_DENIED;
                    int storageResult = PackageManager.PERMISSION_DENIED;
                    // Results are matched by permission name, not by position, so the order of the
                    // returned arrays does not matter.
                    for (int i = 0; i < permissions.length; i++) {
                        if (permissions[i].equals(this.permissions[0])) {
                            recordResult = grantResults[i];
                        }

                        if (permissions[i].equals(this.permissions[1])) {
                            storageResult = grantResults[i];
                        }
                    }

                    checkPermissionUseful(recordResult, storageResult);
                }
            }
            break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The listener is detached first so no late spectrum reaches dataListener; the recorder is
        // then released and set to null, and startMusicService builds a new one after the next
        // grant.
        if (recorder != null) {
            recorder.setListener(null);
            recorder.releaseRecorder();
            recorder = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding happens only if a binding was made (serviceConnection is set) and the activity
        // is still reachable; the service is stopped afterwards because startMusicService also
        // started it.
        if (isAdded() && getActivity() != null && serviceConnection != null) {
            getActivity().unbindService(serviceConnection);
            if (musicService != null) {
                musicService.stop();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // In record mode only img_music is handled, so the playback buttons do nothing until music
        // mode is restored.
        if (isMusicMode) {
            switch (view.getId()) {
                case R.id.img_music_mode:
                    toggleMode();
                    break;
                case R.id.img_list:
                    togglePlaylist();
                    break;
                case R.id.img_next:
                    playNext();
                    break;
                case R.id.img_pause:
                    togglePlayPause();
                    break;
                // Entering record mode: highlights the record icon, hides the track texts, starts
                // sampling, pauses music, closes an open playlist and hides the list and mode
                // buttons, which only apply to playback.
                case R.id.iv_record:
                    musicButton.setBackgroundResource(R.drawable.icon_music_normal);
                    recordButton.setBackgroundResource(R.drawable.icon_music_record_highlight);
                    centerIcon.setImageResource(R.drawable.icon_record_note);
                    singerText.setVisibility(View.GONE);
                    musicNameText.setVisibility(View.GONE);
                    isMusicMode = false;
                    // initRecorder only logs; resumeRecording is the call that starts sampling.
                    recorder.initRecorder();
                    resumeRecording();
                    isPlaying = false;
                    musicService.pause();
                    if (playlistLayout.getVisibility() == View.VISIBLE)
                        togglePlaylist();
                    listButton.setVisibility(View.INVISIBLE);
                    modeButton.setVisibility(View.INVISIBLE);
                    break;
                // Same mode switch as iv_record, but without any of the view changes.
                case R.id.llayout_record:
                    isMusicMode = false;
                    recorder.initRecorder();
                    resumeRecording();
                    isPlaying = false;
                    musicService.pause();
                    break;
            }
        } else {
            switch (view.getId()) {
                // Leaving record mode stops sampling and always restarts playback, setting
                // isPlaying to true even if music had been paused before.
                case R.id.img_music:
                    musicButton.setBackgroundResource(R.drawable.icon_music_highlight);
                    recordButton.setBackgroundResource(R.drawable.icon_music_record_normal);
                    centerIcon.setImageResource(R.drawable.icon_music_note);
                    singerText.setVisibility(View.VISIBLE);
                    musicNameText.setVisibility(View.VISIBLE);
                    isMusicMode = true;
                    pauseRecording();
                    isPlaying = true;
                    musicService.start();
                    // Brings back the list and mode buttons that record mode hid.
                    if (listButton.getVisibility() == View.INVISIBLE) {
                        listButton.setVisibility(View.VISIBLE);
                        modeButton.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    public final void bindListeners() {
        modeButton.setOnClickListener(this);
        listButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        musicButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int process, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The seek is sent only when the thumb is released, so dragging causes one setProgress
            // call rather than one per step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                musicService.setProgress(seekBar.getProgress());
            }
        });
    }

    public final void bindViews(View view) {
        progressBar = (SeekBar) view.findViewById(R.id.sb_music);
        musicList = (RecyclerView) view.findViewById(R.id.music_list);
        pauseButton = (ImageView) view.findViewById(R.id.img_pause);
        nextButton = (ImageView) view.findViewById(R.id.img_next);
        listButton = (ImageView) view.findViewById(R.id.img_list);
        modeButton = (ImageView) view.findViewById(R.id.img_music_mode);
        musicNameText = (TextView) view.findViewById(R.id.tv_music_name);
        singerText = (TextView) view.findViewById(R.id.tv_music_singer);
        playlistLayout = (LinearLayout) view.findViewById(R.id.llayout_list);
        recordButton = (ImageView) view.findViewById(R.id.iv_record);
        musicButton = (ImageView) view.findViewById(R.id.img_music);
        centerIcon = (ImageView) view.findViewById(R.id.iv_center_icon);
    }

    public void toggleMode() {
        // Pre-increments modeIndex unless it is already 2, in which case it resets to 0 before
        // indexing; for example, presses go 0 → 1 → 2 → 0.
        modeButton.setImageResource(modeIcons[modeIndex != 2 ? ++modeIndex : (modeIndex = 0)]);
        switch (modeIndex) {
            case 0:
                musicService.setPlayMode(PlayMusicService.MODE.LIST_LOOP);
                break;
            case 1:
                musicService.setPlayMode(PlayMusicService.MODE.SINGLE_LOOP);
                break;
            case 2:
                musicService.setPlayMode(PlayMusicService.MODE.RANDOM_LOOP);
                break;
        }
    }

    public void togglePlaylist() {
        // GONE means closed: the panel is made visible first, then slides from its current x (the
        // display width, set in onStart) to 0 over 500 ms.
        if (playlistLayout.getVisibility() == View.GONE) {
            playlistLayout.setVisibility(View.VISIBLE);
            slidePlaylist(playlistLayout.getX(), 0, 500);
            // The list button fades out over 250 ms, swaps its background at the end and fades
            // back in over another 250 ms.
            fadeAlpha(listButton, 1, 0, 250).addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {

                }

                @Override
                public void onAnimationRepeat(Animator arg0) {

                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    listButton.setBackgroundResource(R.drawable.select_mb_blue);
                    fadeAlpha(listButton, 0, 1, 250);
                }

                @Override
                public void onAnimationCancel(Animator arg0) {

                }
            });
            // Clicks are blocked for as long as the slide lasts, so a second toggle cannot begin
            // mid-animation.
            MeshUtils.disableClickFor(listButton, 500);
        } else {
            // The panel slides back to the display width over 300 ms and becomes GONE only when
            // the slide ends, so it stays visible while it moves and the next open starts from
            // that x.
            slidePlaylist(0, getActivity().getWindowManager().getDefaultDisplay().getWidth(), 300).addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {

                }

                @Override
                public void onAnimationRepeat(Animator arg0) {

                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    playlistLayout.setVisibility(View.GONE);
                    listButton.setBackgroundResource(R.drawable.select_m_blue);
                }

                @Override
                public void onAnimationCancel(Animator arg0) {

                }
            });
            fadeAlpha(listButton, 1, 0, 250).addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {

                }

                @Override
                public void onAnimationRepeat(Animator arg0) {

                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    listButton.setBackgroundResource(R.drawable.select_m_blue);
                    fadeAlpha(listButton, 0, 1, 250);
                }

                @Override
                public void onAnimationCancel(Animator arg0) {

                }
            });
            // Blocks clicks for the 300 ms length of the closing slide.
            MeshUtils.disableClickFor(listButton, 300);
        }
    }

    public void playNext() {
        // nextMusic returns the new track's index, which is used to highlight that row; the button
        // gets the same icon as when togglePlayPause starts playback.
        int index = musicService.nextMusic();
        musicAdapter.setSelectedIndex(index);
        musicAdapter.refresh();
        pauseButton.setImageResource(R.drawable.icon_music_paused);
        isPlaying = true;
    }

    public void togglePlayPause() {
        // The assignment flips isPlaying first and then tests the new value: true starts playback
        // and false pauses it.
        if (isPlaying = !isPlaying) {
            pauseButton.setImageResource(R.drawable.icon_music_paused);
            musicService.start();
        } else {
            pauseButton.setImageResource(R.drawable.icon_music_playing);
            musicService.pause();
        }
    }

    public final void startMusicService() {
        Log.i("NewMusicFragment", "bindService ok");
        // musicService is set only in onServiceConnected. startService comes before bindService,
        // so the service keeps running after unbinding until onDestroy calls stop.
        if (musicService == null) {
            Intent intent = new Intent(getActivity(), PlayMusicService.class);
            getActivity().startService(intent);
            serviceConnection = new MusicServiceConnection();
            getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        // The recorder is made once per start, and dataListener is attached here so its magnitudes
        // reach the color mapping.
        if (recorder == null) {
            recorder = new AudioRecorder();
            recorder.setListener(dataListener);
            recorder.initRecorder();
        }
    }

    public final void checkPermissionUseful(int recordPermission, int storagePermission) {
        // The title is built from which permission is missing: both missing gives the combined
        // message, otherwise the single one that is missing.
        String title = "";
        if (recordPermission != PackageManager.PERMISSION_GRANTED) {
            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                title += getString(R.string.no_recode_sdcard_permission);
            } else {
                title += getString(R.string.no_recode_permission);
            }
        } else if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            title += getString(R.string.no_sdcard_permission);
        } else {
            Log.i("NewMusicFragment", "checkPermissionUseful ok");
            // With both granted, the service start is posted 500 ms later on TaskExecutor, and the
            // method returns before the rationale dialog.
            TaskExecutor.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startMusicService();
                }
            }, 500L);
            return;
        }

        permissionRequester.showRationaleDialog(title, getString(R.string.tip_no_locate_permission));
    }

    public class MusicServiceConnection implements ServiceConnection {
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            // The cast relies on the binder being PlayMusicService's MusicBinder.
            musicService = ((PlayMusicService.MusicBinder) arg1).getService();
            musicService.setMusicPlayListener(musicPlayListener);
            // The adapter is given the service's own list object.
            musicData = musicService.getMusicData();
            musicAdapter = new MusicAdapter(getActivity(), musicData);
            musicList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            musicList.addItemDecoration(new GridDividerDecoration(getContext(), 1, Color.parseColor("#7A848A")));
            musicList.setAdapter(musicAdapter);
            musicAdapter.setItemSelectListener(new MusicAdapter.ItemSelectListener() {
                @Override
                public void onItemSelected(int position) {
                    Log.i("MUSIC", position + "");
                    musicService.selectMusic(position);
                    musicAdapter.setSelectedIndex(position);
                    musicAdapter.refresh();
                }
            });
            // Called last, after the listener and adapter exist, so that any onMusicChanged
            // callback finds musicAdapter set.
            musicService.initMediaData();
        }

        public void onServiceDisconnected(ComponentName arg0) {
            // Drops the listener and the reference; the next permission grant runs
            // startMusicService, which binds again while musicService is null.
            musicService.setMusicPlayListener(null);
            musicService = null;
        }
    }

    /**
     * Wraps one AudioRecord at 8 kHz, mono, 16-bit PCM. While isRecording is true, recordRunnable
     * runs on TaskExecutor, and a stride derived from the buffer size thins the samples before the
     * transform.
     */
    public static class AudioRecorder {

        public PlayMusicService.IAudioRecordDataListener listener;
        /**
         * Only an initial value; the constructor assigns bufferSize again.
         */
        public int bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        /**
         * Keeps every stride-th sample before the transform; the constructor recomputes it from
         * the buffer size.
         */
        public int stride = 4;
        public AudioRecord audioRecord;
        public boolean isRecording = false;
        public ArrayList<short[]> pcmBuffers = new ArrayList<>();
        /**
         * Collects magnitude arrays between deliveries; it is read and cleared only inside
         * synchronized blocks.
         */
        public ArrayList<int[]> spectrumList = new ArrayList<>();
        /**
         * Number of samples copied on each run, floored to a power of two from the amount actually
         * read.
         */
        public int fftSize = 256;

        // Reads a block of samples, computes magnitudes and passes them to the listener.
        public Runnable recordRunnable = new Runnable() {
            private short[] buffer = new short[bufferSize];
            private short[] _buffer = new short[8192];
            // A run goes ahead only when tryAcquire allows it; built with 80L, the same value
            // resumeRecording passes to schedule.
            private AlarmBitmaps.Throttle throttle = new AlarmBitmaps.Throttle(80L);

            @Override
            public void run() {
                if (isRecording) {
                    if (!throttle.tryAcquire()) {
                        return;
                    }

                    if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        // Reads at most bufferSize / 8 samples; for example, a bufferSize of 1280
                        // asks for up to 160.
                        int readSize = audioRecord.read(buffer, 0, bufferSize / 8);
                        synchronized (pcmBuffers) {
                            pcmBuffers.add(buffer);
                        }
                        // Nothing read gives nothing to transform.
                        if (readSize <= 0) {
                            return;
                        }

                        // Flooring to a power of two keeps fft's halving even, since fft throws on
                        // an odd length above 1.
                        fftSize = toPowerOfTwo(readSize);
                        System.arraycopy(buffer, 0, _buffer, 0, fftSize);

                        // Worked example: readSize 160 gives fftSize 128; with stride 10, (128 +
                        // 9) / 10 = 13, which floors to 8 points, taken from samples 0, 10, …, 70.
                        int newLength = toPowerOfTwo((fftSize + stride - 1) / stride);
                        int[] mag = new int[newLength];
                        Complex[] pw = new Complex[newLength];

                        for (int j = 0; j < newLength; j++) {
                            pw[j] = new Complex(_buffer[j * stride]);
                        }

                        fft(pw);
                        Log.i("MusicFragment", "do FFT stamp");
                        // Stores the integer magnitude of each entry of pw.
                        for (int j = 0; j < mag.length; j++) {
                            mag[j] = pw[j].magnitude();
                        }

                        ArrayList<int[]> finalSpectrum = new ArrayList<>();
                        // The new array is added, then the list is snapshotted and cleared under
                        // one lock, so each delivery carries what has built up since the last one.
                        synchronized (spectrumList) {
                            spectrumList.add(mag);
                            if (spectrumList.size() == 0) {
                                return;
                            }

                            finalSpectrum = ((ArrayList<int[]>) spectrumList.clone());
                            spectrumList.clear();
                        }

                        // The listener can be null once onStop has detached it.
                        if (listener != null) {
                            Log.d("MusicFragment", "new record value:     " + finalSpectrum.toString());
                            listener.onRecordData(finalSpectrum);
                        }
                        Log.i("MusicFragment", "end stamp");
                    }
                }
            }
        };

        public AudioRecorder() {
            this(AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        }

        public AudioRecorder(int bufferSize) {
            // 8 kHz, mono, 16-bit PCM from the microphone
            this.bufferSize = bufferSize;
            this.bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // For example, a bufferSize of 1280 gives stride 10; buffers of 128 or less keep every
            // sample.
            if (this.bufferSize > 128) {
                stride = this.bufferSize / 128;
            } else {
                stride = 1;
            }
            // The AudioRecord is created here, so initRecorder has nothing further to set up.
            this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, this.bufferSize);
        }

        /**
         * Doubles res until it passes val, then halves it: 160 ends at 256 and returns 128, and
         * 128 also returns 128. A val of 0 or less returns 0, which is why run returns before
         * using a readSize <= 0.
         */
        public static int floorPowerOfTwo(int val) {
            int res = 1;
            while (res <= val) {
                res <<= 1;
            }

            return res >> 1;
        }

        public synchronized void initRecorder() {
            Log.i("MusicFragment", "Start to init record!");
        }

        public synchronized void pauseRecording() {
            Log.i("MusicFragment", "Start to pause record!");
            // Clearing the flag makes any run that still starts return at once; the scheduled
            // runnable is then removed and the hardware is stopped only if it is recording.
            if (isRecording) {
                isRecording = false;
                TaskExecutor.getInstance().remove(recordRunnable);
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                }
            }
        }

        public synchronized void releaseRecorder() {
            Log.i("MusicFragment", "Start to release record!");
            // Stops first, and releases only an AudioRecord that reached STATE_INITIALIZED.
            pauseRecording();
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
            }
        }

        public synchronized void resumeRecording() {
            Log.i("MusicFragment", "Start to resume record!");
            // Starts the hardware only from the stopped state; the flag is set before scheduling
            // so the first run goes ahead.
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                audioRecord.startRecording();
            }

            isRecording = true;
            TaskExecutor.getInstance().schedule(recordRunnable, 80L, 0L);
        }

        public static int toPowerOfTwo(int s) {
            return floorPowerOfTwo(s);
        }

        /**
         * Recursive radix-2 transform: it splits the input into even and odd samples, transforms
         * each half and combines them with the twiddle factor e^(-2πik/n). For example, n = 2
         * gives y0 = g0 + g1 and y1 = g0 − g1. Reusing temp for the odd half works because each
         * call returns a new array, so q never shares storage with temp.
         */
        public static Complex[] fft(Complex[] g) {
            int n = g.length;
            if (n == 1) {
                return new Complex[]{g[0]};
            } else if (n % 2 != 0) {
                throw new RuntimeException("n is not a power of 2");
            } else {
                Complex[] temp = new Complex[n / 2];

                int k;
                for (k = 0; k < n / 2; ++k) {
                    temp[k] = g[2 * k];
                }

                Complex[] q = fft(temp);

                for (k = 0; k < n / 2; ++k) {
                    temp[k] = g[2 * k + 1];
                }

                Complex[] r = fft(temp);
                Complex[] y = new Complex[n];

                for (k = 0; k < n / 2; ++k) {
                    double kth = -2 * (double) k * Math.PI / (double) n;
                    Complex wk = new Complex(Math.cos(kth), Math.sin(kth));
                    y[k] = q[k].plus(wk.times(r[k]));
                    y[k + n / 2] = q[k].minus(wk.times(r[k]));
                }

                return y;
            }
        }

        public void setListener(PlayMusicService.IAudioRecordDataListener listener) {
            this.listener = listener;
        }
    }

    public PlayMusicService.MusicPlayListener musicPlayListener = new PlayMusicService.MusicPlayListener() {
        @Override
        public void onMusicChanged(String musicName, String singleName, int musicIndex) {
            // Playback of a track implies the playing state, so the flag and the button icon are
            // updated together.
            super.onMusicChanged(musicName, singleName, musicIndex);
            isPlaying = true;
            musicNameText.setText(musicName);
            singerText.setText(singleName);
            musicAdapter.setSelectedIndex(musicIndex);
            pauseButton.setImageResource(R.drawable.icon_music_paused);
        }

        @Override
        public void onProgressChanged(int currentPosition, int maxPosition) {
            super.onProgressChanged(currentPosition, maxPosition);
            // The max is set before the progress, because SeekBar clamps progress to the current
            // max.
            progressBar.setMax(maxPosition);
            progressBar.setProgress(currentPosition);
            Log.i("MUSIC", currentPosition + " : " + maxPosition);
        }
    };
    /**
     * A fragment-level throttle for dataListener, separate from the one inside recordRunnable.
     */
    public AlarmBitmaps.Throttle throttle = new AlarmBitmaps.Throttle(80L);
    public PlayMusicService.IAudioRecordDataListener dataListener = new PlayMusicService.IAudioRecordDataListener() {
        public SpectrumColorMapper mapper = new SpectrumColorMapper();

        @Override
        public void onRecordData(ArrayList<int[]> data) {
            Log.i("MusicFragment", "DB -> RGB: " + "--- + c");
            // Only the first array of each delivery is used.
            if (data.size() > 0) {
                if (throttle.tryAcquire()) {
                    int[] temp = data.get(0);

                    double mag = 0;
                    for (int m : temp) {
                        mag += m;
                    }

                    // Mean magnitude, then log10: {100, 300} averages 200, giving about 2.30 and
                    // no command; {300, 500} averages 400, giving about 2.60, which is sent. The
                    // 2.5 threshold corresponds to a mean of about 316.
                    mag /= data.get(0).length;

                    final double level = Math.log10(mag);
                    // The color is mapped on the calling thread; only the send is moved to
                    // TaskExecutor.
                    final AlarmBitmaps.HsvColor color = mapper.map(level);
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("MusicFragment", "DB -> RGB: " + level + " -> " + String.valueOf(color));
                            if (level > 2.5) {
                                MeshCommands.sendColorCommand(meshAddress, Opcode.BLE_GATT_OP_CTRL_E2.getValue(), color);
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * Starts the animator at once and returns it, so callers can add end listeners that fire when
     * it finishes.
     */
    public final ObjectAnimator fadeAlpha(View v, float from, float to, int durationMillis) {
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(v, "alpha", from, to).setDuration(durationMillis);
        alphaAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnim.start();
        return alphaAnim;
    }

    public final ObjectAnimator slidePlaylist(float from, float to, int durationMillis) {
        // The "X" property animates the panel through setX.
        ObjectAnimator listAnim = ObjectAnimator.ofFloat(playlistLayout, "X", from, to).setDuration(durationMillis);
        listAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        listAnim.start();
        return listAnim;
    }

    /**
     * Both delegates expect a recorder to exist, as created in startMusicService.
     */
    public final void pauseRecording() {
        recorder.pauseRecording();
    }

    public final void resumeRecording() {
        recorder.resumeRecording();
    }
}
