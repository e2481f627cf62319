/*
 * Holds an enabled flag with its getter and setter, while every event callback (message, code,
 * title, name, duration, array, index, count, label, time) has an empty body and ignores its
 * argument.
 */
package unnamed;

public final class EmptyCallback {
    /**
     * Stored and returned only; none of the callbacks read it.
     */
    public boolean enabled;

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void onMessage(String message) {
    }

    public void onCode(int code) {
    }

    public void onTitle(String title) {
    }

    public void onName(String eventName) {
    }

    public void onDuration(long duration) {
    }

    @Deprecated
    public void onArray(int[] counts) {
    }

    public void onIndex(int index) {
    }

    public void onCount(int count) {
    }

    public void onLabel(String readInfo) {
    }

    public void onTime(long time) {
    }
}
