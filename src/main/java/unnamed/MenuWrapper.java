/*
 * Wraps compat menu items and submenus in wrapper objects, keeping one wrapper per original in a
 * lazily created cache. Repeated calls for the same item return the same wrapper. Items that are
 * not compat types pass through unchanged and are not cached.
 */
package unnamed;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

public abstract class MenuWrapper {
    public final Context context;
    /**
     * Null until the first compat item is wrapped; created on demand in wrapMenuItem.
     */
    public CompactMap<CompatMenuItem, MenuItem> menuItemCache;
    public CompactMap<CompatSubMenu, SubMenu> subMenuCache;

    public final MenuItem wrapMenuItem(MenuItem menuItem) {
        if (menuItem instanceof CompatMenuItem) {
            CompatMenuItem compatItem = (CompatMenuItem) menuItem;
            if (this.menuItemCache == null) {
                this.menuItemCache = new CompactMap<>();
            }
            // Looked up by the original item. A miss creates a wrapper with this context and
            // stores it under that item.
            MenuItem orDefault = this.menuItemCache.getOrDefault(menuItem, null);
            if (orDefault != null) {
                return orDefault;
            }
            MenuItemWrapper wrapper = new MenuItemWrapper(this.context, compatItem);
            this.menuItemCache.put(compatItem, wrapper);
            return wrapper;
        }
        // Plain menu items need no wrapping and are returned as they are.
        return menuItem;
    }

    public final SubMenu wrapSubMenu(SubMenu subMenu) {
        if (subMenu instanceof CompatSubMenu) {
            CompatSubMenu compatSubMenu = (CompatSubMenu) subMenu;
            if (this.subMenuCache == null) {
                this.subMenuCache = new CompactMap<>();
            }
            // Same lookup-then-create path as wrapMenuItem, with a separate cache for submenus.
            SubMenu orDefault = this.subMenuCache.getOrDefault(subMenu, null);
            if (orDefault != null) {
                return orDefault;
            }
            SubMenuWrapper wrapper = new SubMenuWrapper(this.context, compatSubMenu);
            this.subMenuCache.put(compatSubMenu, wrapper);
            return wrapper;
        }
        return subMenu;
    }

    public MenuWrapper(Context context) {
        this.context = context;
    }
}
