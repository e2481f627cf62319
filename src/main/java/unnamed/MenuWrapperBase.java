package unnamed;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.core.internal.view.SupportMenuItem;
import androidx.core.internal.view.SupportSubMenu;

/**
 * Keeps one wrapper per support menu item or sub-menu, so repeated calls return the same wrapper.
 * Other items are returned unchanged.
 */
public abstract class MenuWrapperBase {
    public final Context context;

    public z1<SupportMenuItem, MenuItem> menuItemMap;
    public z1<SupportSubMenu, SubMenu> subMenuMap;

    public MenuWrapperBase(Context context) {
        this.context = context;
    }

    public final MenuItem wrapMenuItem(MenuItem menuItem) {
        if (menuItem instanceof SupportMenuItem) {
            SupportMenuItem supportMenuItem = (SupportMenuItem) menuItem;
            // Maps are created on first use; clearCaches and the remove methods do nothing while
            // they are null.
            if (menuItemMap == null) {
                menuItemMap = new z1<>();
            }
            MenuItem wrapperItem = menuItemMap.get(menuItem);
            if (wrapperItem == null) {
                wrapperItem = new b0(context, supportMenuItem);
                menuItemMap.put(supportMenuItem, wrapperItem);
            }
            return wrapperItem;
        }
        return menuItem;
    }

    public final SubMenu wrapSubMenu(SubMenu subMenu) {
        if (subMenu instanceof SupportSubMenu) {
            SupportSubMenu supportMenuItem = (SupportSubMenu) subMenu;
            if (subMenuMap == null) {
                subMenuMap = new z1<>();
            }
            SubMenu wrapperSub = subMenuMap.get(supportMenuItem);
            if (wrapperSub == null) {
                wrapperSub = new h0(context, supportMenuItem);
                subMenuMap.put(supportMenuItem, wrapperSub);
            }
            return wrapperSub;
        }
        return subMenu;
    }

    public final void clearCaches() {
        if (menuItemMap != null) {
            menuItemMap.clear();
        }
        if (subMenuMap != null) {
            subMenuMap.clear();
        }
    }

    public final void removeGroup(int groupId) {
        if (menuItemMap == null) {
            return;
        }
        // i advances only when the entry at i does not match, so an entry that comes to index i
        // after a match is still checked.
        for (int i = 0; i < menuItemMap.size(); ) {
            if (menuItemMap.i(i).getGroupId() == groupId) {
                menuItemMap.k(i);
            } else {
                i++;
            }
        }
    }

    public final void removeItem(int id) {
        if (menuItemMap == null) {
            return;
        }
        // Stops at the first match.
        for (int i = 0; i < menuItemMap.size(); i++) {
            if (menuItemMap.i(i).getItemId() == id) {
                menuItemMap.k(i);
                break;
            }
        }
    }
}
