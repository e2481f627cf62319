/*
 * Every writer and reader of an extra or preference must use these same strings, and renaming one
 * loses what was saved under it.
 */
package unnamed;

/**
 * Keys shared between screens: intent extras and preference names.
 */
public final class MeshUuids {
    public static final String KEY_CONTROL_DEVICE = "key_control_device";
    public static final String SHARE_PREFERENCES_NAME = "language_setting";
    public static final String PREFERENCE_LANGUAGE = "language";
}
