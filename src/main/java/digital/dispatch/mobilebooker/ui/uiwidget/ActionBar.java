/*
 * Builds its children in code: a title that takes the spare width, and a nested row that holds the
 * action buttons. Callers can clear and refill the actions without touching the title.
 */
package digital.dispatch.mobilebooker.ui.uiwidget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The screens' title bar: a title and a row of action buttons. Each action shows its drawable and
 * a word, the drawable's resource name without "btn_".
 */
public class ActionBar extends LinearLayout {

    private final TextView title;
    private final LinearLayout actions;

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        title = new TextView(context);
        title.setTextSize(20);
        // Width 0 with weight 1 gives the title all the space the actions row leaves, which pushes
        // the buttons to the right end.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        actions = new LinearLayout(context);
        // The actions row is the bar's second child, at index 1, and tests reach it through
        // getChildAt(1).
        addView(actions);
    }

    public void setTitle(int resId) {
        title.setText(resId);
    }

    public void removeAllActions() {
        actions.removeAllViews();
    }

    public void addAction(Action action, OnClickListener listener) {
        Button button = new Button(getContext());
        button.setCompoundDrawablesWithIntrinsicBounds(action.getDrawable(), 0, 0, 0);
        // getResourceEntryName gives the drawable's bare name, so btn_info becomes "info". Every
        // "btn_" in the name is removed, not only a leading one.
        button.setText(getResources().getResourceEntryName(action.getDrawable()).replace("btn_", ""));
        button.setOnClickListener(listener);
        actions.addView(button);
    }

    public interface Action {
        int getDrawable();
    }

    public static class IntentAction implements Action {
        private final int drawable;

        /**
         * Clicks run the listener given to addAction, so the intent, visibility and description
         * are not used.
         */
        public IntentAction(Context context, Intent intent, int drawable, boolean visible, String description) {
            this.drawable = drawable;
        }

        @Override
        public int getDrawable() {
            return drawable;
        }
    }
}
