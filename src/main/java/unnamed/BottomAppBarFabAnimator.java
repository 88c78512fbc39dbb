/*
 * Moves a floating action button sideways by a value that the bottom app bar derives from a stored
 * offset. It then hands the button a nested callback of the same base type, along with a true
 * flag.
 */
package unnamed;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Objects;

public final class BottomAppBarFabAnimator extends FloatingActionButton.a {
        public final BottomAppBar bottomAppBar;
        public final int offset;

        /**
         * Both values are final, so every call of a uses the same bar and offset.
         */
        public BottomAppBarFabAnimator(BottomAppBar bottomAppBar, int offset) {
            this.bottomAppBar = bottomAppBar;
            this.offset = offset;
        }

        @Override
        public final void a(FloatingActionButton fab) {
            // The button's position comes from the bar rather than from the button itself. The
            // result therefore changes only when the bar's own state changes.
            fab.setTranslationX(bottomAppBar.z(offset));
            fab.m(new FloatingActionButton.a() {
                @Override
                public final void b() {
                    BottomAppBar bar = BottomAppBarFabAnimator.this.bottomAppBar;
                    int fabState = BottomAppBar.e0;
                    Objects.requireNonNull(bar);
                }
            }, true);
        }
    }
