/*
 * Robolectric test of the profile screen opened from Settings. Gender, birthday and conditions are
 * each set through their dialog, and the test then checks three places: the value HeadacheUtils
 * reads back, the text on screen, and the value uploaded under profiles/device-1. After each
 * dialog action the main looper is idled so the save and the upload finish before these checks.
 */
package com.brarono.headachetracker.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.brarono.headachetracker.Host;
import com.brarono.headachetracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import app.headache.HeadacheUtils;

/** The profile, opened from Settings. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void genderBirthdayAndConditionsAreStoredAndUploaded() throws Exception {
        Host.freshDevice();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_profile).performClick();
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), opened.getComponent().getClassName());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, opened).setup().get();
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, profile.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        ShadowLooper.idleMainLooper();

        profile.findViewById(R.id.edit_gender_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("female", HeadacheUtils.getGender(profile));
        assertEquals("female", ((TextView) profile.findViewById(R.id.my_gender)).getText().toString());
        assertEquals("female", Host.cloudValue("profiles/device-1/gnd"));

        profile.findViewById(R.id.edit_bday_btn).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The picker's month 2 is zero-based March, and the stored text uses a one-based month
        // without zero padding: 1990/3/7.
        assertEquals("1990/3/7", HeadacheUtils.getBirthday(profile));
        assertEquals("1990/3/7", ((TextView) profile.findViewById(R.id.my_birthday)).getText().toString());
        assertEquals("1990/3/7", Host.cloudValue("profiles/device-1/bd"));
        profile.findViewById(R.id.edit_bday_btn).performClick();
        DatePicker readBack = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        assertEquals(1990, readBack.getYear());
        // Reopening the picker shows month 2 again, so the stored one-based month is turned back
        // into the picker's zero-based one.
        assertEquals(2, readBack.getMonth());
        assertEquals(7, readBack.getDayOfMonth());

        ViewGroup tags = profile.findViewById(R.id.condition_container);
        // The container's last child is what opens the conditions dialog.
        tags.getChildAt(tags.getChildCount() - 1).performClick();
        ViewGroup scroll = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0);
        ((ViewGroup) scroll.getChildAt(0)).getChildAt(1).performClick(); // sorted: Acute Herpes Zoster, AIDS, ...
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singleton("AIDS"), HeadacheUtils.getConditions(profile));
        // Conditions are uploaded as a map from each chosen name to "yes".
        assertEquals(Collections.singletonMap("AIDS", "yes"), Host.cloudValue("profiles/device-1/cnd"));
        // Two children are the new AIDS tag and the trailing child that opened the dialog.
        assertEquals(2, tags.getChildCount());
    }
}
