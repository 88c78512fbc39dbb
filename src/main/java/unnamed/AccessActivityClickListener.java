/*
 * Maps button clicks on the access screen to one of several actions, chosen by the int passed when
 * the listener is built. Codes 0 to 2 open another activity through ActivityLauncher. Code 3 and
 * every unknown code show the letter keyboard. Code 4 shows the number keyboard. Code 5 deletes a
 * character and 6 inserts the clicked key. One class serves many buttons, and the stored code
 * fixes which branch every click on a given button takes.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.melrovik.privatebox.activity.AccessActivity;
import com.melrovik.privatebox.activity.ImageShowActivity;
import com.melrovik.privatebox.activity.VideoPlayActivity;
import com.melrovik.privatebox.activity.YaoKanActivity;

import java.util.Objects;

public final class AccessActivityClickListener implements View.OnClickListener {
    /**
     * Fixed at construction, so a listener never changes branch; values outside 0 to 6 fall to the
     * default branch.
     */
    public final int action;
    public final AccessActivity activity;

    public AccessActivityClickListener(AccessActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                // Throws NullPointerException before an Intent is built if the listener was
                // created without an activity.
                Objects.requireNonNull(activity);
                ActivityLauncher.start(activity, new Intent(activity, YaoKanActivity.class));
                return;
            }
            case 1: {
                Objects.requireNonNull(activity);
                ActivityLauncher.start(activity, new Intent(activity, VideoPlayActivity.class));
                return;
            }
            case 2: {
                Objects.requireNonNull(activity);
                ActivityLauncher.start(activity, new Intent(activity, ImageShowActivity.class));
                return;
            }
            case 3: {
                // The small keyboard and the number pad are hidden and the big letter keyboard is
                // shown, so only one input panel stays visible.
                activity.keyboard.setVisibility(View.GONE);
                activity.keyBoardBig.setVisibility(View.VISIBLE);
                activity.addLetterKeyboard();
                activity.numberKEY.setVisibility(View.GONE);
                return;
            }
            case 4: {
                // Mirror of case 3: both letter panels are hidden before the number pad is shown
                // and filled.
                activity.keyboard.setVisibility(View.GONE);
                activity.keyBoardBig.setVisibility(View.GONE);
                activity.numberKEY.setVisibility(View.VISIBLE);
                activity.addNumberKeyboard();
                return;
            }
            case 5: {
                AccessActivity.deleteChar(activity);
                return;
            }
            case 6: {
                // The clicked view is passed on, so a single code-6 listener can be shared by
                // every key button.
                AccessActivity.insertKey(activity, view);
                return;
            }
            // Identical to case 3, so a code that is out of range still leaves a usable letter
            // keyboard on screen.
            default: {
                activity.keyboard.setVisibility(View.GONE);
                activity.keyBoardBig.setVisibility(View.VISIBLE);
                activity.addLetterKeyboard();
                activity.numberKEY.setVisibility(View.GONE);
                return;
            }
        }
    }
}
