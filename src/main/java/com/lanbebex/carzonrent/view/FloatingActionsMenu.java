/*
 * Stacks action buttons in a vertical column above a toggle button that shows or hides them.
 * Visibility follows one flag, mExpanded. onViewAdded hides each new child while it is false, and
 * applyState rewrites every child's visibility and the toggle's rotation whenever it flips. The
 * listener is called only on a real change, after the views are updated.
 */
package com.lanbebex.carzonrent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A column of action buttons that opens and closes from a round toggle button at its foot.
 * The buttons declared inside it in the layout are hidden while the menu is closed; a tap on
 * the toggle opens the menu, a second tap or {@link #collapse()} closes it, and the listener
 * hears each change.
 */
public class FloatingActionsMenu extends LinearLayout {

    public interface OnFloatingActionsMenuUpdateListener {
        void onMenuExpanded();

        void onMenuCollapsed();
    }

    /**
     * The toggle's icon turns this far while the menu is open and back to 0 when it closes.
     */
    private static final float EXPANDED_ROTATION = 135f;

    private FloatingActionButton mToggleButton;
    /**
     * Starts false, so the menu is closed and its children are hidden as they arrive.
     */
    private boolean mExpanded;
    private OnFloatingActionsMenuUpdateListener mListener;

    public FloatingActionsMenu(Context context) {
        super(context);
        init(context);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.END | Gravity.BOTTOM);
        // Created before any inflated children, so it begins as the first child.
        mToggleButton = new FloatingActionButton(context);
        mToggleButton.setImageResource(android.R.drawable.ic_input_add);
        mToggleButton.setContentDescription("Actions");
        mToggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        addView(mToggleButton, toggleLayoutParams());
    }

    /**
     * Inflated children are added after the toggle, which would leave it at the top. Removing and
     * re-adding it moves it to the last slot, at the foot of the column.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        removeView(mToggleButton);
        addView(mToggleButton, toggleLayoutParams());
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // The toggle is skipped here, so re-adding it never hides it.
        if (child != mToggleButton) {
            child.setVisibility(mExpanded ? VISIBLE : GONE);
        }
    }

    public void setOnFloatingActionsMenuUpdateListener(OnFloatingActionsMenuUpdateListener listener) {
        mListener = listener;
    }

    public void collapse() {
        // Does nothing when already closed, so the listener never hears two collapses in a row.
        if (mExpanded) {
            mExpanded = false;
            applyState();
            if (mListener != null) {
                mListener.onMenuCollapsed();
            }
        }
    }

    /**
     * Private, so the menu opens only through a tap on the toggle.
     */
    private void expand() {
        if (!mExpanded) {
            mExpanded = true;
            applyState();
            if (mListener != null) {
                mListener.onMenuExpanded();
            }
        }
    }

    private void toggle() {
        if (mExpanded) {
            collapse();
        } else {
            expand();
        }
    }

    private void applyState() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mToggleButton) {
                child.setVisibility(mExpanded ? VISIBLE : GONE);
            }
        }
        mToggleButton.setRotation(mExpanded ? EXPANDED_ROTATION : 0f);
    }

    private static LayoutParams toggleLayoutParams() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // END gravity right-aligns the toggle within the column; fresh params are built for each
        // add.
        params.gravity = Gravity.END;
        return params;
    }
}
