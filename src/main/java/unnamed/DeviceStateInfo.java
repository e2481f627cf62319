/*
 * Stored as JSON through AlarmParser; the enabled flags sit apart from the times, so a schedule
 * can keep its times while it is off.
 */
package unnamed;

/**
 * A lamp's day and night timers; -1 means not set. Durations are minutes, 1..30.
 */
public class DeviceStateInfo {
    public int dayStartHour = -1;
    public int dayStartMinute = -1;
    public int dayDuration = -1;
    public int nightStartHour = -1;
    public int nightStartMinute = -1;
    public int nightDuration = -1;
    public boolean dayEnabled;
    public boolean nightEnabled;
}
