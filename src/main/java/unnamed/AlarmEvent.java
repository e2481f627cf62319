/*
 * A plain data holder for one alarm that AlarmParser maps to and from JSON by its public fields,
 * so renaming a field changes the stored text.
 */
package unnamed;

/**
 * One alarm or timer of a lamp, a group or the whole network. week is a 7-bit repeat mask with
 * bit 0 = Sunday (0 = one-shot on month/day); mode indexes the array alarm_event_data.
 */
public class AlarmEvent {
    public int id;
    public int hour;
    public int minute;
    public int second;
    public int month;
    public int day;
    public int week;
    public int mode;
    public int type;
    public String name = "";
    public boolean enabled;
    public int meshAddress;
    public int sortOrder;
}
