/*
 * Marker subtype of Android's Menu that declares no members of its own.
 */
package unnamed;

import android.view.Menu;

public abstract interface ExtendedMenu extends Menu {

}
