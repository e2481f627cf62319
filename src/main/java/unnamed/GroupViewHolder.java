/*
 * Looks up the controls of one group row once, when the holder is created. The adapter can then
 * set the name, icon and selection marker and attach click handlers for each group without
 * searching the row again.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ws.mesh.custom.kewazi.R;

/**
 * One row of a groups grid (view_group_details_item).
 */
public class GroupViewHolder extends RecyclerView.ViewHolder {
    public View selectedIndicator;
    public View itemLayout;
    public ImageView iconView;
    public View settingButton;
    public View deleteButton;
    public View enterButton;
    public TextView nameView;
    public View onButton;
    public View offButton;

    /**
     * A field is null if the inflated row lacks that id, since findViewById returns null for an
     * unknown id.
     */
    public GroupViewHolder(View itemView) {
        super(itemView);
        selectedIndicator = itemView.findViewById(R.id.group_selected_indicator);
        itemLayout = itemView.findViewById(R.id.group_item_layout);
        iconView = itemView.findViewById(R.id.group_icon);
        settingButton = itemView.findViewById(R.id.group_setting);
        deleteButton = itemView.findViewById(R.id.group_delete);
        enterButton = itemView.findViewById(R.id.group_enter);
        nameView = itemView.findViewById(R.id.group_name_text);
        onButton = itemView.findViewById(R.id.group_on);
        offButton = itemView.findViewById(R.id.group_off);
    }
}
