package app.headache;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

/**
 * Small view effects shared by the screens.
 */
public class ViewUtils {

    /**
     * Shrinks the view a little while pressed. The listener returns false, so clicks still work.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void addPressAnimation(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100).start();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Lifts a list row off the page: white background and a small elevation.
     */
    public static void styleView(View view) {
        view.setBackgroundColor(Color.WHITE);
        view.setElevation(2 * view.getResources().getDisplayMetrics().density);
    }

    /**
     * Makes the view visible and fades it in from transparent.
     */
    public static void fadeIn(View view) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(300).start();
    }
}
