package widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.brarono.headachetracker.R;

import app.headache.HeadacheUtils;
import app.headache.ViewUtils;

/**
 * Fills a report card: stat_value, stat_title and stat_diff (trend arrow plus change, coloured by
 * HeadacheUtils.getTrendColor).
 */
public class StatCardView {
    /**
     * diff is the change against the period before ("-" for none). increaseGood colours a rise
     * green instead of red, percent shows the change with a "%" sign, animate fades the card in.
     */
    public static void bind(Activity activity, View card, int value, String diff, String title,
                            boolean increaseGood, boolean percent, boolean animate) {
        // a count change arrives unsigned ("3"); the trend helpers read a rise from its "+"
        if (diff.matches("[1-9][0-9]*")) {
            diff = "+" + diff;
        }
        ((TextView) card.findViewById(R.id.stat_value)).setText(String.valueOf(value));
        ((TextView) card.findViewById(R.id.stat_title)).setText(title);
        TextView diffView = card.findViewById(R.id.stat_diff);
        boolean number = !diff.equals("-") && !diff.equalsIgnoreCase("N/A");
        diffView.setText(HeadacheUtils.getTrendArrow(activity, diff) + " " + diff + (percent && number ? "%" : ""));
        diffView.setTextColor(HeadacheUtils.getTrendColor(activity, diff, increaseGood));
        if (animate) {
            ViewUtils.fadeIn(card);
        }
    }
}
