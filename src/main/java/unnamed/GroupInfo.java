/*
 * Filled by GroupInfoHelper from one table row: bindKeys and the deviceIds members come from
 * comma-separated columns, and iconIndex and status default to 0.
 */
package unnamed;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of the current network. deviceIds holds the member lamps, key = value = address.
 */
public class GroupInfo {
    public int meshAddress;
    public String name;
    public int iconIndex;
    public List<Integer> bindKeys = new ArrayList<>();
    public SparseArray<Integer> deviceIds = new SparseArray<>();
    public List<Integer> memberIds;
    public int status;
}
