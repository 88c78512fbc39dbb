/*
 * Hides the end icon, reached through field a of the held inputHolder, when the observed animation
 * ends; the other animator callbacks keep the adapter's empty defaults.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class EndIconHidingListener extends AnimatorListenerAdapter {

  public final com.google.android.material.textfield.a inputHolder;

  public EndIconHidingListener(com.google.android.material.textfield.a inputHolder) {
    this.inputHolder = inputHolder;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    inputHolder.a.setEndIconVisible(false);
  }
}
