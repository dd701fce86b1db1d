/*
 * Checks when the rating prompt appears, by opening the home screen again and again under
 * Robolectric, and what each answer to it and to the feedback prompt does. Each test starts from
 * Host.freshDevice(). launch() builds a new MainActivity and returns a dialog only if a new,
 * showing one appeared. answer() clicks a button or cancels, then runs the main looper so the
 * answer's work finishes before the asserts. The tests check the launch count, the started intents
 * and the answer lists that Host.Events records under "RTA" and "RAB".
 */
package rater;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.brarono.headachetracker.Host;
import com.brarono.headachetracker.R;
import com.brarono.headachetracker.activities.HistoryCalendarActivity;
import com.brarono.headachetracker.activities.HistoryCalendarTest;
import com.brarono.headachetracker.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;


/** Launch counting, the rating prompt and the feedback prompt. */
@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {
    /**
     * Set to the newest home screen by each launch(); tests read the launch count, started intents
     * and views from it.
     */
    private MainActivity home;

    /** Opens the home screen once more; returns the rating prompt it shows, or null. */
    private AlertDialog launch() {
        // Taken before the build, so a dialog still showing from an earlier launch is not mistaken
        // for this launch's prompt.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks queued on the main thread, so a prompt shown from posted work exists
        // before the check below.
        ShadowLooper.idleMainLooper();
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        return latest != before && latest != null && latest.isShowing() ? latest : null;
    }

    /**
     * A button of 0 stands for backing out and calls cancel(); any other value is an AlertDialog
     * button id that gets clicked.
     */
    private static void answer(AlertDialog dialog, int button) {
        if (button == 0) dialog.cancel();
        else dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void ratingPromptOnTheThirdLaunchYesOpensTheStorePage() throws Exception {
        Host.freshDevice();
        assertNull(launch());
        assertNull(launch());
        assertEquals(2, AppRater.getInstance().getLaunchCount(home));
        // The third launch shows the prompt, and "yes" starts a view intent for the app's store
        // page.
        answer(launch(), AlertDialog.BUTTON_POSITIVE);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().endsWith("details?id=com.brarono.headachetracker"));
        assertEquals(Arrays.asList("yes"), Host.Events.actions("RTA"));
        // Once the answer is "yes", the fourth launch shows nothing.
        assertNull(launch());
    }

    @Test
    public void laterAndBackPostponeForThreeLaunchesNoStopsForGood() throws Exception {
        Host.freshDevice();
        launch();
        launch();
        // Launch 3 prompts and "later" postpones, so launches 4 and 5 are silent. Launch 6 prompts
        // and back postpones, so 7 and 8 are silent. Launch 9 prompts and "no" is answered, so 10
        // to 12 are silent. Both "later" and back are logged as "cancel".
        for (int button : new int[]{AlertDialog.BUTTON_NEUTRAL, 0, AlertDialog.BUTTON_NEGATIVE}) {
            answer(launch(), button);
            assertNull(launch());
            assertNull(launch());
        }
        assertNull(launch());
        assertEquals(Arrays.asList("cancel", "cancel", "no"), Host.Events.actions("RTA"));
    }

    @Test
    public void feedbackYesWritesToTheAddressAndEveryAnswerIsLogged() throws Exception {
        Host.freshDevice();
        launch();
        // Positive, negative, neutral, then back. Neutral and back both log "cancel".
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL, 0}) {
            home.findViewById(R.id.feedback_button).performClick();
            answer(ShadowAlertDialog.getLatestAlertDialog(), button);
        }
        // Takes the oldest started intent, which comes from the positive answer given first.
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@feedback.example", mail.getDataString());
        assertEquals(Arrays.asList("yes", "no", "cancel", "cancel"), Host.Events.actions("RAB"));
    }

    @Test
    public void calendarShowsTheSameRatingPrompt() throws Exception {
        Host.freshDevice();
        launch();
        // Raises the count to three without opening the home screen again, so the calendar screen
        // must show the prompt by itself.
        AppRater.getInstance().trackLaunch(home);
        AppRater.getInstance().trackLaunch(home);
        Robolectric.buildActivity(HistoryCalendarActivity.class).setup();
        HistoryCalendarTest.settle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
