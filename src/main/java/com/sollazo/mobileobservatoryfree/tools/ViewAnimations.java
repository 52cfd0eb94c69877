/*
 * Slides views in and out at the bottom or right edge with the app's animation resources, changing
 * visibility around each animation. Hiding leaves the view visible while it moves and sets GONE
 * only when the animation ends; showing sets VISIBLE when the animation starts, so the view
 * appears only as it begins to move.
 */
package com.sollazo.mobileobservatoryfree.tools;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.sollazo.mobileobservatoryfree.R;

public class ViewAnimations {

  public static void hideBottom(Context context, final View view) {
    // Only a VISIBLE view is hidden; an INVISIBLE or GONE view is left as it is, with no
    // animation.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }

    Animation bottomDown = AnimationUtils.loadAnimation(context, R.anim.bottom_down);
    bottomDown.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        // Nothing to do here
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
        // Nothing to do here
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.GONE);
      }
    });
    view.startAnimation(bottomDown);
  }

  public static void showBottom(Context context, final View view, boolean ifHidden) {
    // With ifHidden set the view must be GONE to slide in; with it cleared the animation runs
    // whatever the current visibility, even on a view already shown.
    if (ifHidden && view.getVisibility() != View.GONE) {
      return;
    }

    Animation bottomUp = AnimationUtils.loadAnimation(context, R.anim.bottom_up);
    bottomUp.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        // Make visible before animation starts
        view.setVisibility(View.VISIBLE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
        // Nothing to do here
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // Nothing to do here
      }
    });
    view.startAnimation(bottomUp);
  }

  public static void showRight(Context context, final View view) {
    // Only a GONE view slides in, so an INVISIBLE view stays hidden.
    if (view.getVisibility() != View.GONE) {
      return;
    }

    Animation rightIn = AnimationUtils.loadAnimation(context, R.anim.right_in);
    rightIn.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        // Make visible before animation starts
        view.setVisibility(View.VISIBLE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
        // Nothing to do here
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // Nothing to do here
      }
    });
    view.startAnimation(rightIn);
  }

  public static void hideRight(Context context, final View view) {
    // Same rule as hideBottom: only a VISIBLE view slides out, and it becomes GONE when the
    // animation ends.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }

    Animation rightOut = AnimationUtils.loadAnimation(context, R.anim.right_out);
    rightOut.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        // Nothing to do here
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
        // Nothing to do here
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.GONE);
      }
    });
    view.startAnimation(rightOut);
  }
}
