/*
 * Builds its whole row in the constructor: the icon first, then a vertical text column that takes
 * all spare width. Buttons added later by addAction therefore line up at the right end, in call
 * order. The subtext stays hidden until setSubtext is called. The icon can be hidden without
 * changing the other children's order.
 */
package views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of an options dialog, built in code: an icon, a text with an optional subtext, and
 * action buttons at the end.
 */
public class AlertCellView extends LinearLayout {
    /** Button words by action type: 0 add, 1 edit, 2 copy, 3 delete, 4 locked (opens the store). */
    private static final String[] ACTION_WORDS = {"Add", "Edit", "Copy", "Delete", "Unlock"};

    private final ImageView icon;
    private final TextView text;
    private final TextView subtext;

    public AlertCellView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 8dp converted to pixels by screen density; at density 2.0 this is 16 px. The cast drops
        // any fraction.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        icon = new ImageView(context);
        icon.setImageResource(android.R.drawable.ic_menu_today);
        addView(icon);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(padding, 0, padding, 0);
        text = new TextView(context);
        subtext = new TextView(context);
        subtext.setVisibility(GONE);
        texts.addView(text);
        texts.addView(subtext);
        // Width 0 with weight 1 lets the text column take the space left after the icon and
        // buttons, which pushes the buttons to the end.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setText(String value) {
        text.setText(value);
    }

    public void setSubtext(String value) {
        subtext.setText(value);
        // Any call, even with an empty string, makes the subtext line visible.
        subtext.setVisibility(VISIBLE);
    }

    public void addAction(int type, View.OnClickListener listener) {
        Button action = new Button(getContext());
        // type indexes ACTION_WORDS directly, so only 0 to 4 are valid. Any other value throws
        // ArrayIndexOutOfBoundsException.
        action.setText(ACTION_WORDS[type]);
        action.setOnClickListener(listener);
        addView(action);
    }

    public void setIconVisible(boolean visible) {
        // GONE takes the icon out of layout, so the text column then starts at the row's padding.
        icon.setVisibility(visible ? VISIBLE : GONE);
    }
}
