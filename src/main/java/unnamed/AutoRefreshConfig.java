/*
 * Sets the notification auto-refresh mode and its delay in milliseconds on a Parameters map.
 */
package unnamed;

public class AutoRefreshConfig extends AutoConnectConfigFactory {
    public void setRefreshMode(int mode) {
        set(PARAM_AUTO_REFRESH_NOTIFICATION_MODE, mode);
    }

    public void setRefreshInterval(int ms) {
        set(PARAM_AUTO_REFRESH_NOTIFICATION_DELAY, ms);
    }
}
