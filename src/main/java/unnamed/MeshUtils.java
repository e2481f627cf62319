/*
 * Static helpers shared across the app: view animations, colour conversion, locale switching from
 * saved preferences, toasts and delayed re-enabling posted through LightAppState.mainHandler,
 * dp/px conversion, alarm time byte packing, scene lists per device type and slot search in a
 * light map. The static appContext and displayMetrics fields are filled by the constructor or
 * setContext. getAccount, saveIntPreference, getSharedInt, playSound, getStringRes and part of
 * getSceneItems read appContext, so one of those setters must run first. getSavedLocale reads the
 * language int through getSharedInt, and applyLocale pushes that locale into a Resources
 * configuration. Throttle is a self-contained rate limiter.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import com.ws.mesh.custom.kewazi.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class MeshUtils {

    public static Context appContext;
    /**
     * Looked up by getKeyByte; an index outside its bounds yields 0 instead of an entry.
     */
    public static byte[] keyTable = new byte[] {-15,-14,-13,-12,-11,-10,-9,-8,-7};

    /**
     * Set by the constructor and overwritten on each dpToPx or pxToDp call; getScreenSize reads it
     * as is, so it is null until one of those has run.
     */
    public static DisplayMetrics displayMetrics;

    public static final class AnimHelper {
        /**
         * scale multiplies the rotation angle and the scale peak and divides the alpha low point;
         * durationScale multiplies a 256 ms base per step; repeatCount is the number of plays,
         * with -1 meaning repeat until cancelled.
         */
        public final static class AnimConfig {
            public float scale = 1;
            public float durationScale = 1;
            public int repeatCount = 1;

            public AnimConfig setDurationScale(float scale) {
                this.durationScale = scale;
                return this;
            }
        }

        /**
         * mode is a bit mask read over bits 0 to 5, where only bit 0 (grow and shrink), bit 1
         * (tilt left, swing right, return) and bit 5 (fade down and up) add animators; other bits
         * are ignored. An empty set comes back when mode is 0 or repeatCount is 0 or below other
         * than -1. The caller starts the returned set, and its listener restarts it until
         * repeatCount plays are done.
         */
        public static AnimatorSet buildAnimatorSet(final View view, final int mode, final AnimConfig config) {
            final AnimatorSet set = new AnimatorSet();
            if (mode == 0 || (config.repeatCount <= 0 && config.repeatCount != -1)) {
                return set;
            }
            // With durationScale 1 each step lasts 256 ms; 0.5 gives 128 ms.
            final long duration = (long) (config.durationScale * 256);
            final LinkedList<Animator> forwardAnims = new LinkedList<>();
            final LinkedList<Animator> reverseAnims = new LinkedList<>();
            final LinkedList<Animator> extraAnims = new LinkedList<>();
            // Masking one bit at a time lets combined modes, such as 3 for scale plus rotation,
            // add animators to the same three phase lists.
            for (int i=0; i<6; i++) {
                int field = 1 << i;
                switch (mode & field) {
                    case 2:
                        // With scale 1 the rotation runs 0 to -15 degrees, then -15 to 15, then 15
                        // back to 0.
                        forwardAnims.add(ObjectAnimator.ofFloat(view, "rotation", 0, 0+(-15*config.scale))
                                .setDuration(duration));
                        reverseAnims.add(ObjectAnimator.ofFloat(view, "rotation", 0+(-15*config.scale), 0+(15*config.scale))
                                .setDuration(duration));
                        extraAnims.add(ObjectAnimator.ofFloat(view, "rotation", 0+(15*config.scale), 0)
                                .setDuration(duration));
                        break;
                    case 32:
                        // With scale 1 alpha falls to 0.768; a larger scale lowers that floor,
                        // e.g. 2 gives 0.384.
                        forwardAnims.add(ObjectAnimator.ofFloat(view, "alpha", 1, 0.768f/config.scale)
                                .setDuration(duration));
                        reverseAnims.add(ObjectAnimator.ofFloat(view, "alpha", 0.768f/config.scale, 1)
                                .setDuration(duration));
                        break;
                    case 1:
                        // Both axes grow to 1.0618 times at scale 1, so the view keeps its aspect
                        // ratio.
                        forwardAnims.add(ObjectAnimator.ofFloat(view, "scaleY", 1, 1.0618f*config.scale)
                                .setDuration(duration));
                        forwardAnims.add(ObjectAnimator.ofFloat(view, "scaleX", 1, 1.0618f*config.scale)
                                .setDuration(duration));
                        reverseAnims.add(ObjectAnimator.ofFloat(view, "scaleY", 1.0618f*config.scale, 1)
                                .setDuration(duration));
                        reverseAnims.add(ObjectAnimator.ofFloat(view, "scaleX", 1.0618f*config.scale, 1)
                                .setDuration(duration));
                        break;
                    default:
                }
            }
            // Animators within a phase run in parallel; the two play/after calls below chain the
            // phases through each list's first element.
            set.playTogether(forwardAnims);
            set.playTogether(reverseAnims);
            set.playTogether(extraAnims);
            // The size guards avoid get(0) on an empty list when the mask matched only some
            // effects.
            if (reverseAnims.size() > 0 && forwardAnims.size() > 0)
                set.play(reverseAnims.get(0)).after(forwardAnims.get(0));
            // Only rotation fills extraAnims, so the third phase exists only when bit 1 is set.
            if (extraAnims.size() > 0 && reverseAnims.size() > 0)
                set.play(extraAnims.get(0)).after(reverseAnims.get(0));
            set.setInterpolator(new DecelerateInterpolator());
            set.setTarget(view);
            set.addListener(new Animator.AnimatorListener() {

                // Both live in the listener, so the play count belongs to this one set.
                boolean cancelled = false;
                int count = 0;

                @Override
                public void onAnimationStart(Animator anim) {

                }

                @Override
                public void onAnimationEnd(Animator anim) {
                    // With repeatCount -1 the short-circuit skips ++count, so the set restarts
                    // until cancelled; with 3 it restarts after the first and second ends and
                    // stops after the third. On stop, properties touched by the mask go back to
                    // rest values and animators are detached from the view.
                    if (cancelled || (config.repeatCount >= 0 && ++count >= config.repeatCount)) {
                        for (int i = 0; i < 6; i++) {
                            switch (mode & (1 << i)) {
                                case 2:
                                    view.setRotation(0);
                                    break;
                                case 32:
                                    view.setAlpha(1);
                                    break;
                                case 1:
                                    view.setScaleX(1);
                                    view.setScaleY(1);
                                default:
                            }
                        }
                        // unbind all
                        for (Animator a : forwardAnims)
                            a.setTarget(null);
                        for (Animator a : reverseAnims)
                            a.setTarget(null);
                        set.setTarget(null);
                        return;
                    }
                    // Restarting from the end callback replays all three phases from the
                    // beginning.
                    set.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // mark cancelled so the set is not restarted
                    cancelled = true;
                    // Delegating with cancelled set makes the end handler take its reset path
                    // instead of restarting.
                    onAnimationEnd(animation);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            return set;
        }
    }

    /**
     * Creating an instance only fills the static fields; the object itself holds no state.
     */
    public MeshUtils(Context context) {
        appContext = context;
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    /**
     * Returns hue in degrees from 0 up to 360, and saturation and value from 0 to 1, for channels
     * 0 to 255. Sorting a copy gives max and min directly. E.g. (255, 128, 0): max 255, min 0,
     * value 1, saturation 1, red is max with green >= blue, so hue = 128*60/255 ≈ 30.1.
     */
    public static float[] rgbToHsv(int red, int green, int blue) {
        int[] sorted = {red, green, blue};
        Arrays.sort(sorted);
        int max = sorted[2];
        int min = sorted[0];
        float value = max / 255.0f;
        // Black has max 0; the guard avoids a division by zero.
        float saturation = max == 0 ? 0 : (max - min) / (float) max;
        float hue = 0;
        if (max == min) {
            // A grey has no hue.
            hue = 0;
        } else if (max == red && green >= blue) {
            hue = 0 + (green - blue) * 60f / (max - min);
        } else if (max == red && green < blue) {
            // Adding 360 lifts the negative hue of reds leaning toward blue into range, e.g. (255,
            // 0, 51) gives -12 + 360 = 348.
            hue = (green - blue) * 60f / (max - min) + 360;
        } else if (max == green) {
            hue = (blue - red) * 60f / (max - min) + 120;
        } else if (max == blue) {
            hue = (red - green) * 60f / (max - min) + 240;
        }
        return new float[] {hue, saturation, value};
    }

    public static void setContext(Context context) {
        appContext = context;
    }

    /**
     * The locale comes from getSavedLocale, which reads preferences through appContext, so that
     * field must be set even though a context is passed here.
     */
    public static void applyLocale(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = getSavedLocale();
        resources.updateConfiguration(configuration, displayMetrics);
    }

    public static String getAccount() {
        SharedPreferences sp = appContext.getSharedPreferences("mesh", Context.MODE_PRIVATE);
        // Returns a fixed default account name when none is stored.
        return sp.getString("account", "Fulife");
    }

    public static void saveIntPreference(String fname, String field, int i) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences(fname, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(field, i);
        editor.apply();
    }

    /**
     * -1 marks an absent key; getSavedLocale treats it as no saved choice.
     */
    public static int getSharedInt(String fname, String key) {
        return appContext.getSharedPreferences(fname, Context.MODE_PRIVATE)
                .getInt(key, -1);
    }

    /**
     * Posting to the main handler lets callers on any thread show a toast; the string is resolved
     * when the runnable runs on the main thread.
     */
    public static void showToastRes(final int resId) {
        LightAppState.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LightAppState.app, LightAppState.app.getString(resId), Toast.LENGTH_SHORT).show();
            }
        });

    }

    public static void showToast(final String s) {
        LightAppState.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LightAppState.app, s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static final double dpToPx(double dp) {
        // Refreshes the static metrics from the application each call, e.g. 16 dp at density 2.0
        // gives 32 px.
        displayMetrics = LightAppState.app.getResources().getDisplayMetrics();
        return dp * displayMetrics.density;
    }

    public static void playSound(final int resId) {
        // Each call creates its own player, which resets and releases itself when playback
        // completes.
        final MediaPlayer mediaPlayer = MediaPlayer.create(appContext, resId);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mediaPlayer.reset();
                mediaPlayer.release();
            }
        });
        mediaPlayer.start();
    }

    public static byte getKeyByte(int packId) {
        if(packId < 0 || packId >= keyTable.length){
            return 0x0;
        }
        return keyTable[packId];
    }

    /**
     * Looks up the platform dimension by name; returns 0 when no such resource exists.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }


    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }


    public static final double pxToDp(double px) {
        displayMetrics = LightAppState.app.getResources().getDisplayMetrics();
        return px / displayMetrics.density;
    }

    /**
     * Uses the cached metrics as last stored by the constructor, dpToPx or pxToDp.
     */
    public static final Point getScreenSize() {
        return new Point(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * Pads 0 to 9 with a leading zero, e.g. 7 gives "07"; -1 stands for an unset value and gives
     * an empty string.
     */
    public static String formatTwoDigits(int n) {
        if (n < 10) {
            if (n == -1)
                return "";
            return "0" + n;
        }
        return Integer.toString(n);
    }

    /**
     * Blocks clicks for ms milliseconds; overlapping calls each re-enable on their own timer, so
     * the earliest timer wins.
     */
    public static void disableClickFor(final View view, int ms) {
        view.setClickable(false);
        LightAppState.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setClickable(true);
            }
        }, ms);
    }

    /**
     * Converts 24-hour values, e.g. 0:05 gives 12:05 AM, 12:30 gives 12:30 PM, 15:07 gives 03:07
     * PM; -1 in either part gives an empty string.
     */
    public static String formatTime12h(int hour, int minute) {
        if (hour == -1 || minute == -1)
            return "";
        if (hour >= 0 && hour < 12)
            return formatTwoDigits(hour == 0 ? 12 : hour) + ":" + formatTwoDigits(minute) + " AM";
        return formatTwoDigits(hour != 12 ? hour - 12 : 12) + ":" + formatTwoDigits(minute) + " PM";
    }

    /**
     * Grows the view by 20% on both axes over 150 ms; the listener on the X animator then plays a
     * matching 150 ms shrink back to 1.
     */
    public static void pulseView(final View view) {
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.2f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.2f);
        animatorX.setDuration(150);
        animatorY.setDuration(150);
        animatorX.start();
        animatorY.start();
        animatorX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Object animatorX = ObjectAnimator.ofFloat(view, "scaleX", 1.2f, 1f);
                Object animatorY = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1f);
                ((Animator) animatorX).setDuration(150);
                ((Animator) animatorY).setDuration(150);
                ((Animator) animatorX).start();
                ((Animator) animatorY).start();

            }
        });

    }

    /**
     * Maps a language key to a Locale; a key matching no branch leaves the current locale in place
     * but still pushes the configuration.
     */
    public static void setLocale(Resources res, String language) {
        Configuration config = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();

        if(language.equals("english")){
            config.locale = Locale.ENGLISH;
        }
        else if(language.equals("chinese")){
            config.locale = Locale.CHINA;
        }
        else if(language.equals("hongkong")){
            config.locale = Locale.TAIWAN;
        }
        else if(language.equals("nederland")){
            config.locale = new Locale("nl", "BE");
        }
        else if(language.equals("greman")){
            config.locale = Locale.GERMAN;
        }
        else if(language.equals("italian")){
            config.locale = Locale.ITALIAN;
        }
        else if(language.equals("spanish")){
            config.locale = new Locale("es", "ES");
        }
        else if(language.equals("bulgarian")){
            config.locale = new Locale("bg", "BG");
        }
        res.updateConfiguration(config, dm);
    }



    /**
     * True only when the device reports neither a permanent menu key nor a hardware back key.
     */
    public static boolean hasNoHardwareKeys(Context context) {
        ViewConfiguration vc = ViewConfiguration.get(context);
        boolean hasMenuKey = vc.hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        // Check if the device has hardware keys
        if (!hasMenuKey && !hasBackKey) {
            // No hardware keys (back/menu)
            return true;
        }

        return false;
    }

    public static byte[] buildTimeBytes(int hr, int min) {
        // Packs month, day, hour, minute and second into five bytes; Calendar.MONTH is zero based,
        // hence the +1 to get 1 to 12.
        byte[] currentDate = new byte[] {
                (byte) (Calendar.getInstance().get(Calendar.MONTH) + 1),
                (byte) Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
                (byte) Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                (byte) Calendar.getInstance().get(Calendar.MINUTE),
                (byte) Calendar.getInstance().get(Calendar.SECOND)
        };
        /*
         * If {the time set} is less than the current time (an instant),
         * tick it as next day
         */
        int timeSet = hr * 60 + min;
        int currentTime = currentDate[2]*60 + currentDate[3];
        // If the requested time is earlier than now, the date moves to tomorrow, across a month
        // end too. At 22:10 with hr=7 and min=0, 420 < 1330, so the date moves.
        if (timeSet < currentTime) {
            // Adding to DAY_OF_MONTH lets Calendar roll the month, e.g. 31 January becomes month
            // 2, day 1.
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DAY_OF_MONTH, 1);
            currentDate[0] = (byte) (tomorrow.get(Calendar.MONTH) + 1);
            currentDate[1] = (byte) tomorrow.get(Calendar.DAY_OF_MONTH);
        }
        // The hour and minute are replaced by the requested time; the second keeps its current
        // value.
        currentDate[2] = (byte) hr;
        currentDate[3] = (byte) min;
        return currentDate;
    }

    /**
     * Splits the low seven bits into a little-endian array, e.g. 5 gives [1,0,1,0,0,0,0]; a
     * negative input gives all zeros. fromBits reverses it.
     */
    public static int[] toBits(int m) {
        int[] bits = new int[7];
        if (m >= 0) {
            for (int i = 0; i < 7; i++)
                bits[i] = (m >> i) % 2 ;
        }
        return bits;
    }

    /**
     * Weights entry i by 2^i, so [1,0,1] gives 5.
     */
    public static int fromBits(int[] bits) {
        int m = 0;
        for (int i = 0; i < bits.length; i++)
            m += bits[i] * (1 << i);
        return m;
    }

    /**
     * Within the current month, times become minutes from the month's start, e.g. day 3 at 08:00
     * is 3*1440 + 480 = 4800; an alarm equal to the current minute is not past due.
     */
    public static boolean isPastDue(AlarmEvent alarm) {
        /*
         * An alarm set for another month counts as past due.
         */
        if (alarm.month != Calendar.getInstance().get(Calendar.MONTH) + 1)
            return true;

        int alarmTime = alarm.day * 24 * 60 + alarm.hour * 60 + alarm.minute;
        int currentTime = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) * 24 * 60 + Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE);
        return currentTime - alarmTime > 0;
    }


    public static boolean isNullOrEmpty(List<?> list) {
        return list == null || list.size() == 0;
    }

    /**
     * The high byte of the type picks the list, e.g. 0xa401 >> 8 is 0xa4. The third SceneItem
     * argument is the scene id, and insertion order sets list order, which differs from id order
     * (5 before 4, 7 before 6).
     */
    public static List<SceneItem> getSceneItems(int deviceType) {
        List<SceneItem> list = new ArrayList<>();

        // These device types only offer the alarm and day/night scenes
        int kind = deviceType >> 8;
        if (kind == 0xa4 || kind == 0xa5 || kind == 0xa6) {
            SceneItem dayAndNight = new SceneItem(appContext.getString(R.string.dayAndNight), R.drawable.icon_scene_day_night, 6);
            list.add(new SceneItem(appContext.getString(R.string.alarm), R.drawable.icon_scene_timing, 7));
            list.add(dayAndNight);
        } else {
            SceneItem breathing = new SceneItem(LightAppState.app.getString(R.string.breath_mode), R.drawable.icon_scene_breathe, 0);
            SceneItem background = new SceneItem(LightAppState.app.getString(R.string.camera_color), R.drawable.icon_secen_camera, 1);
            SceneItem music = new SceneItem(LightAppState.app.getString(R.string.music), R.drawable.icon_scene_music, 2);
            SceneItem shake = new SceneItem(LightAppState.app.getString(R.string.shake), R.drawable.icon_sence_shake, 3);
            SceneItem gameLove = new SceneItem(LightAppState.app.getString(R.string.child_color), R.drawable.icon_interaction_baby_love_color, 4);
            SceneItem gameDefense = new SceneItem(LightAppState.app.getString(R.string.hit_eggs), R.drawable.icon_interaction_bounce, 5);
            SceneItem dayAndNight = new SceneItem(LightAppState.app.getString(R.string.dayAndNight), R.drawable.icon_scene_day_night, 6);
            SceneItem timing = new SceneItem(LightAppState.app.getString(R.string.alarm), R.drawable.icon_scene_timing, 7);

            list.add(breathing);
            list.add(background);
            list.add(music);
            list.add(shake);
            list.add(gameDefense);
            list.add(gameLove);
            list.add(timing);
            list.add(dayAndNight);
        }

        return list;
    }

    /**
     * True only when neither the stored user account nor the current mesh name equals its default
     * name.
     */
    public static boolean isNotDefaultDevice() {
        return !"MeshLamp".equals(MeshPrefs.getUserAccount()) && !"Fulife".equals(LightAppState.getInstance().getMesh().name);
    }

    /**
     * Values 1 to 8 pick a language; -1 from an unset key, or any other value, falls back to the
     * system default.
     */
    public static Locale getSavedLocale() {
        int lang = getSharedInt(MeshUuids.SHARE_PREFERENCES_NAME, MeshUuids.PREFERENCE_LANGUAGE);
        switch (lang) {
            case 1: return Locale.ENGLISH;
            case 2: return Locale.SIMPLIFIED_CHINESE;
            case 3: return Locale.TAIWAN;
            case 4: return new Locale("nl", "BE");
            case 5: return Locale.GERMAN;
            case 6: return Locale.ITALIAN;
            case 7: return new Locale("es", "ES");
            case 8: return new Locale("bg", "BG");
        }
        return Locale.getDefault();
    }

    public static String getStringRes(int resId) {
        return appContext.getResources().getString(resId);
    }

    /**
     * Returns the lowest key from 1 to 253 with no entry, or -1 when all are taken; callers of
     * this method are serialised on the class.
     */
    public static synchronized int findFreeSlot(SparseArray<LightInfo> lights) {
        int freeSlot = -1;
        for (int i = 1; i < 254; i++) {
            boolean has = lights.get(i&0xff) != null;
            if (!has) {
                freeSlot = i;
                break;
            }
        }
        return freeSlot;
    }

    /**
     * Provide a throttle
     */
    public static class Throttle {

        public long lastTickTime = 0L;
        public long msGap = 0;

        public Throttle(long msGap) {
            if (msGap < 0)
                throw new IllegalArgumentException(Throttle.class.getSimpleName() + " Must init with a msGap >= 0");
            this.msGap = msGap;
            // Backdating by msGap lets the first tryPass succeed at once.
            lastTickTime = System.currentTimeMillis() - msGap;
        }

        /**
         * E.g. with msGap 500, calls at 0, 300 and 600 ms return true, false, true; a rejected
         * call does not move the window.
         */
        public synchronized boolean tryPass() {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastTickTime >= msGap) {
                lastTickTime = currentTime;
                return true;
            } else return false;
        }
    }
}
