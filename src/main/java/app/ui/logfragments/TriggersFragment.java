/*
 * Edits the triggers, remedies and notes of a headache entry. setEntry, or onCreateView when the
 * fragment is recreated, copies the entry's triggers into selectedTriggers. onResume then rebuilds
 * the trigger TagEditor from every trigger type in the database, with that set as the selection.
 * Tag changes go straight into the entry, while remedies and notes go through the activity. Adding
 * a new type opens CreateTriggerTypeActivity with request code 105, and the name it returns is
 * selected and written to the entry.
 */
package app.ui.logfragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brarono.headachetracker.R;
import com.brarono.headachetracker.activities.CreateLogViewPagerActivity;
import com.brarono.headachetracker.activities.CreateTriggerTypeActivity;
import com.google.android.flexbox.FlexboxLayout;

import app.database.HeadacheDatabaseHelper;
import app.headache.TagEditor;
import app.tracker.model.HeadacheEntry;
import app.tracker.model.SymptomItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class TriggersFragment extends Fragment {

    /**
     * Kept across loadTriggers calls, so each rebuilt editor is given the selection gathered so
     * far, including names added in onActivityResult.
     */
    private Set selectedTriggers = new HashSet();
    private HeadacheEntry entry;
    private FlexboxLayout triggersContainer;

    private void loadTriggers() {
        // Queried on every resume, so the options reflect the database at that moment.
        HeadacheDatabaseHelper helper  = HeadacheDatabaseHelper.getInstance(getContext());
        ArrayList<SymptomItem> triggerItems = helper.getAllTriggerTypes();

        ArrayList<String> triggersArrayList = new ArrayList<String>();

        for(SymptomItem trigger : triggerItems) {
            triggersArrayList.add(trigger.getName());
        }

        // Only the names go to the editor, in the order getAllTriggerTypes returns them.
        String[] triggersArray = triggersArrayList.toArray(new String[triggersArrayList.size()]);

        TagEditor triggerTags = new TagEditor(getActivity(),
                triggersContainer,
                triggersArray,
                selectedTriggers,
                new TagEditor.ChangeListener() {
                    @Override
                    public void onTagsChanged(Set tags) {
                        // entry must be set through setEntry before any tag change, or this
                        // throws NullPointerException.
                        entry.setTriggers(tags);
                    }
                },
                new TagEditor.AddListener() {
                    @Override
                    public void onAdd() {
                        Intent i = new Intent(getActivity(), CreateTriggerTypeActivity.class);
                        // 105 is matched in onActivityResult. Starting the activity from the
                        // fragment routes the result back to this fragment.
                        startActivityForResult(i, 105);
                    }
                });
    }

    public void setEntry(HeadacheEntry entry) {
        this.entry = entry;
        // addAll merges instead of replacing, so a later call keeps triggers already selected, and
        // the HashSet drops duplicate names.
        if (entry.getTriggerSet() != null) selectedTriggers.addAll(entry.getTriggerSet());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arrive before onResume, so the name added here is already in selectedTriggers
        // when loadTriggers rebuilds the editor.
        if(requestCode == 105 && resultCode == Activity.RESULT_OK) {
            String newTrigger = data.getStringExtra("trigger");
            selectedTriggers.add(newTrigger);
            entry.setTriggers(selectedTriggers);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_triggers_misc, container, false);
        // recreated by the framework after rotation or process restore: the entry is the activity's
        if (entry == null) setEntry(((CreateLogViewPagerActivity) getActivity()).entry);

        EditText remedies = v.findViewById(R.id.remedies);
        EditText notes = v.findViewById(R.id.notes);

        triggersContainer = v.findViewById(R.id.triggers_container);
        // The texts are set before the watchers are attached, so loading the entry's values does
        // not call setRemedies or setNotes.
        remedies.setText(entry.getRemedies());
        notes.setText(entry.getNotes());

        remedies.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                CreateLogViewPagerActivity activity = (CreateLogViewPagerActivity) getActivity();
                if(activity != null) {
                    activity.setRemedies(editable.toString());
                }
            }
        });

        notes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                CreateLogViewPagerActivity activity = (CreateLogViewPagerActivity) getActivity();
                if(activity != null) {
                    activity.setNotes(editable.toString());
                }
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        // triggersContainer is set in onCreateView, which runs before onResume, so loadTriggers
        // has its container. Each resume builds a new TagEditor on that same container.
        super.onResume();

        // load triggers in
        loadTriggers();
    }
}
