/*
 * Edits the start and end times, pain intensity, pain types, symptoms and auras of a headache
 * entry on one page of CreateLogViewPagerActivity. onCreateView seeds two calendars and the
 * controls from the entry. Each date or time picker writes its fields into the matching calendar
 * and calls updateLabels, which reformats all four labels and pushes both times to the activity.
 * Intensity and tag changes are also sent to activity setters rather than written into the entry
 * here.
 */
package app.ui.logfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brarono.headachetracker.R;
import com.brarono.headachetracker.activities.CreateLogViewPagerActivity;
import com.google.android.flexbox.FlexboxLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import app.headache.HeadacheData;
import app.headache.HeadacheUtils;
import app.headache.TagEditor;
import app.tracker.model.HeadacheEntry;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Set;

public class PainTypeIntensityFragment extends Fragment {

    /**
     * Read for the initial times, intensity and tags. Edits go through the activity, whose entry
     * this is.
     */
    private HeadacheEntry entry;

    /**
     * Bound in onCreateView; updateLabels must not run before that.
     */
    private TextView startDateView, startTimeView, endDateView, endTimeView;

    /**
     * Working copies of the start and end times. Pickers change single fields, and updateLabels
     * reads the whole value in milliseconds.
     */
    private Calendar startCalendar = new GregorianCalendar(), endCalendar = new GregorianCalendar();


    /**
     * Used when the page is built with a known entry; the entry is only read here.
     */
    public PainTypeIntensityFragment(HeadacheEntry entry) {
        this.entry = entry;
    }

    /**
     * For the framework, which recreates the page after rotation or process restore; the entry is
     * then the activity's.
     */
    public PainTypeIntensityFragment() {
    }


    /**
     * Runs after every picker change and once at the end of onCreateView. When the host is not a
     * CreateLogViewPagerActivity, only the labels change.
     */
    private void updateLabels() {
        // start date views
        startDateView.setText(HeadacheUtils.formatDateMedium(startCalendar.getTimeInMillis()));
        startTimeView.setText(HeadacheUtils.formatTime(startCalendar.getTimeInMillis()));

        // end date views
        endDateView.setText(HeadacheUtils.formatDateMedium(endCalendar.getTimeInMillis()));
        endTimeView.setText(HeadacheUtils.formatTime(endCalendar.getTimeInMillis()));

        if(getActivity() instanceof CreateLogViewPagerActivity) {
            CreateLogViewPagerActivity activity = (CreateLogViewPagerActivity) getActivity();
            activity.setStartTime(startCalendar.getTimeInMillis());
            activity.setEndTime(endCalendar.getTimeInMillis());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_pain_type_intensity, container, false);
        // Covers the no-argument constructor path. It requires the host to be
        // CreateLogViewPagerActivity, or the cast fails.
        if (entry == null) entry = ((CreateLogViewPagerActivity) getActivity()).entry;

        SeekBar intensityBar = v.findViewById(R.id.pain_intensity);
        TextView intensityText = v.findViewById(R.id.pain_intensity_tv);

        FlexboxLayout painTypeContainer = v.findViewById(R.id.pain_type_container);
        FlexboxLayout symptomsContainer = v.findViewById(R.id.symptoms_container);
        FlexboxLayout aurasContainer = v.findViewById(R.id.auras_container);

        startDateView  = v.findViewById(R.id.start_date);

        startTimeView  = v.findViewById(R.id.start_time);

        endDateView  = v.findViewById(R.id.end_date);

        endTimeView  = v.findViewById(R.id.end_time);

        // start from the entry's times
        startCalendar.setTimeInMillis(entry.getStartDateMillis());
        endCalendar.setTimeInMillis(entry.getEndDate());

        // format text views
        startDateView.setText(HeadacheUtils.formatDateMedium(entry.getStartDateMillis()));
        startDateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DatePickerDialog.OnDateSetListener callback = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // Calendar only recomputes its fields on the next read, so setting year,
                        // month and day one after another does not roll over. Moving from 31
                        // January to 28 February lands on 28 February instead of passing through
                        // 31 February into March.
                        startCalendar.set(Calendar.YEAR, year);
                        startCalendar.set(Calendar.MONTH, monthOfYear);
                        startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        updateLabels();
                    }
                };

                // The dialog is seeded from the calendar, so the month it returns uses the same
                // zero-based Calendar.MONTH numbering, e.g. March is 2.
                DatePickerDialog datePicker = DatePickerDialog.newInstance(callback,
                        startCalendar.get(Calendar.YEAR),
                        startCalendar.get(Calendar.MONTH),
                        startCalendar.get(Calendar.DAY_OF_MONTH));

                datePicker.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
            }
        });
        startTimeView.setText(HeadacheUtils.formatTime(entry.getStartDateMillis()));
        startTimeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TimePickerDialog.OnTimeSetListener callback = new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int seconds) {
                        // The seconds chosen in the picker replace the old seconds; milliseconds
                        // keep whatever the entry's start time had.
                        startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        startCalendar.set(Calendar.MINUTE, minute);
                        startCalendar.set(Calendar.SECOND, seconds);
                        updateLabels();
                    }
                };

                TimePickerDialog timePicker = TimePickerDialog.newInstance(callback,
                        startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE), false);

                timePicker.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
            }
        });


        // set end date views
        endDateView.setText(HeadacheUtils.formatDateMedium(entry.getStartDateMillis()));
        endDateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DatePickerDialog.OnDateSetListener callback = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // Same field-by-field update as the start date, applied to endCalendar. It
                        // is set independently, and no check here compares it with the start.
                        endCalendar.set(Calendar.YEAR, year);
                        endCalendar.set(Calendar.MONTH, monthOfYear);
                        endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        updateLabels();
                    }
                };

                DatePickerDialog datePicker = DatePickerDialog.newInstance(callback,
                        endCalendar.get(Calendar.YEAR),
                        endCalendar.get(Calendar.MONTH),
                        endCalendar.get(Calendar.DAY_OF_MONTH));

                datePicker.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
            }
        });
        endTimeView.setText(HeadacheUtils.formatTime(entry.getEndDate()));
        endTimeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TimePickerDialog.OnTimeSetListener callback = new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int seconds) {
                        endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        endCalendar.set(Calendar.MINUTE, minute);
                        endCalendar.set(Calendar.SECOND, seconds);
                        updateLabels();
                    }
                };

                TimePickerDialog timePicker = TimePickerDialog.newInstance(callback,
                        endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE), false);

                timePicker.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
            }
        });


        // Rewrites all four labels from the calendars, replacing the texts set above. It also
        // sends both times to the activity even if the user changes nothing.
        updateLabels();


        // The listener is attached before setProgress, so the entry's intensity is shown and sent
        // through it. SeekBar only calls it when the progress actually changes, so an intensity
        // equal to the bar's current progress leaves the text as the layout has it.
        intensityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) { }
            public void onStopTrackingTouch(SeekBar seekBar) { }
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                CreateLogViewPagerActivity activity = (CreateLogViewPagerActivity) getActivity();
                // getActivity returns null after the fragment is detached; the label is then left
                // unchanged as well.
                if(activity != null) {
                    intensityText.setText(progress+"");
                    activity.setIntensity(progress);
                }

            }
        });
        // SeekBar clamps values outside its range, and the clamped value is what reaches
        // setIntensity.
        intensityBar.setProgress(entry.getPainIntensity());

        // Each TagEditor gets the full option list, the entry's current selection and a listener.
        // The listener hands the tags it is given to the matching activity setter.
        TagEditor painTypeEditor = new TagEditor(getActivity(), painTypeContainer, HeadacheData.qualities, entry.getPainTypes(), new TagEditor.ChangeListener() {
            @Override
            public void onTagsChanged(Set tags) {
                CreateLogViewPagerActivity activity = (CreateLogViewPagerActivity) getActivity();
                if(activity != null) {
                    activity.setTypes(tags);
                }
            }
        });

        TagEditor symptomsEditor = new TagEditor(getActivity(), symptomsContainer, HeadacheData.symptoms, entry.getSymptomsSet(), new TagEditor.ChangeListener() {
            @Override
            public void onTagsChanged(Set tags) {
                CreateLogViewPagerActivity activity = (CreateLogViewPagerActivity) getActivity();
                if(activity != null) {
                    activity.setSymptoms(tags);
                }
            }
        });

        TagEditor aurasEditor = new TagEditor(getActivity(), aurasContainer, HeadacheData.auraSymptoms, entry.getAuras(), new TagEditor.ChangeListener() {
            @Override
            public void onTagsChanged(Set tags) {
                CreateLogViewPagerActivity activity = (CreateLogViewPagerActivity) getActivity();
                if(activity != null) {
                    activity.setAuras(tags);
                }
            }
        });

        return v;
    }
}
