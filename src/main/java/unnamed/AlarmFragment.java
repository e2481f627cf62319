/*
 * Reuses DeviceAlarmFragment for switches and only sets its edit page and its first free alarm id
 * in the constructor.
 */
package unnamed;

/**
 * A switch's alarms: as a lamp's, but edited on SettingActivity page 3, and id 1 is the switch's
 * delay, so new alarms start at 2.
 */
public class AlarmFragment extends DeviceAlarmFragment {
    public AlarmFragment() {
        editPage = 3;
        firstAlarmId = 2;
    }
}
