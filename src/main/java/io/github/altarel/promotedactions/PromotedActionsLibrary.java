/*
 * Builds a floating action menu inside a caller-supplied FrameLayout. setup stores the context,
 * the layout and an optional overlay; addMainItem adds the toggle button; addItem adds hidden
 * action buttons anchored to the same bottom-end corner. Opening shows the overlay and slides each
 * action up one step further than the one before it. Closing slides the actions back and hides
 * them when their animation ends. setup must come before the add methods, since they inflate with
 * the stored context and layout. isMenuOpened is the state the buttons, the overlay and the
 * animation listeners share.
 */
package io.github.altarel.promotedactions;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import java.util.ArrayList;

/**
 * Floating write button: a main button that opens and closes a column of action buttons above it,
 * with a blank overlay behind them that closes the menu when tapped.
 */
public class PromotedActionsLibrary {

    private Context context;
    private FrameLayout frameLayout;
    private View blankView;
    private ImageButton mainImageButton;
    /**
     * The order of addition sets each button's slot: index 0 sits closest to the main button.
     */
    private ArrayList<ImageButton> promotedActions = new ArrayList<>();
    private boolean isMenuOpened;

    public void setup(Context activityContext, FrameLayout layout, View blank) {
        context = activityContext;
        frameLayout = layout;
        blankView = blank;
        if (blankView != null) {
            // Tapping the overlay only closes the menu; nothing else is run.
            blankView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAnimation();
                }
            });
        }
    }

    public ImageButton addMainItem(Drawable drawable) {
        mainImageButton = (ImageButton) LayoutInflater.from(context)
                .inflate(R.layout.main_promoted_action_button, frameLayout, false);
        mainImageButton.setImageDrawable(drawable);
        ((FrameLayout.LayoutParams) mainImageButton.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.END;
        mainImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMenuOpened) closeAnimation();
                else openAnimation();
            }
        });
        // Calling addMainItem twice adds a second button and leaves only the newest one in
        // mainImageButton.
        frameLayout.addView(mainImageButton);
        return mainImageButton;
    }

    public void addItem(Drawable drawable, final View.OnClickListener onClickListener) {
        ImageButton button = (ImageButton) LayoutInflater.from(context)
                .inflate(R.layout.promoted_action_button, frameLayout, false);
        button.setImageDrawable(drawable);
        ((FrameLayout.LayoutParams) button.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.END;
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu closes before the caller's listener runs, so that listener sees
                // isMenuOpened as false.
                closeAnimation();
                onClickListener.onClick(v);
            }
        });
        // Hidden until openAnimation; until then it sits under the main button with no
        // translation.
        button.setVisibility(View.GONE);
        frameLayout.addView(button);
        promotedActions.add(button);
    }

    public void openAnimation() {
        isMenuOpened = true;
        if (blankView != null) blankView.setVisibility(View.VISIBLE);
        // Spacing between buttons, in pixels, taken from a dimension resource; e.g. if it resolves
        // to 112px, the first action moves to -112 and the third to -336.
        float step = context.getResources().getDimension(R.dimen.dim56dp);
        for (int i = 0; i < promotedActions.size(); i++) {
            ImageButton button = promotedActions.get(i);
            button.setVisibility(View.VISIBLE);
            // Each button always starts from 0, so opening while buttons are mid-close makes them
            // jump back to the main button first.
            ObjectAnimator.ofFloat(button, View.TRANSLATION_Y, 0, -step * (i + 1)).start();
        }
    }

    public void closeAnimation() {
        isMenuOpened = false;
        if (blankView != null) blankView.setVisibility(View.GONE);
        for (final ImageButton button : promotedActions) {
            // Starts from the current offset, so a close during an open animation reverses from
            // wherever the button is.
            ObjectAnimator animator = ObjectAnimator.ofFloat(button, View.TRANSLATION_Y, button.getTranslationY(), 0);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Checked at the end, so a reopen that starts before this animation finishes
                    // keeps the button visible.
                    if (!isMenuOpened) button.setVisibility(View.GONE);
                }
            });
            animator.start();
        }
    }
}
