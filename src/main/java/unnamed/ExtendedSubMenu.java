/*
 * Merges ExtendedMenu with the platform SubMenu into one type and adds no members.
 */
package unnamed;

import android.view.SubMenu;

public interface ExtendedSubMenu extends ExtendedMenu, SubMenu {}
