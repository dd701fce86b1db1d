/*
 * Shows a grid of pain locations where each tap toggles a location in or out of the log entry
 * being edited. onCreateView finds the grid, and populateGrid attaches a new PainLocationAdapter
 * that copies the entry's location ids from CreateLogViewPagerActivity into its own set. Each tap
 * updates that set, passes it to the activity through setPainLocations and redraws the grid, so
 * cell colours follow the selection.
 */
package app.ui.logfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brarono.headachetracker.R;
import com.brarono.headachetracker.activities.CreateLogViewPagerActivity;

import app.headache.HeadacheData;
import app.headache.HeadacheUtils;

import java.util.HashSet;
import java.util.Set;

public class PainLocationFragment extends Fragment {

    private GridView gridView;
    private Set selectedTypes = new HashSet();

    private void populateGrid() {
        if(gridView != null) {
            PainLocationAdapter adapter = new PainLocationAdapter();
            gridView.setAdapter(adapter);
        }
    }

    /**
     * Grid over HeadacheData.locations. The selection lives in the adapter, so each new adapter
     * from populateGrid starts with the entry's locations selected.
     */
    public class PainLocationAdapter extends BaseAdapter {
        HashSet selected;

        PainLocationAdapter() {
            // Requires the host to be CreateLogViewPagerActivity, or the cast throws
            // ClassCastException. Ids are kept as the text form of grid positions.
            selected = new HashSet(((CreateLogViewPagerActivity) getActivity()).entry.getPainLocationIds());
        }

        @Override
        public String getItem(int position) {
            return HeadacheData.locations[position];
        }

        @Override
        public int getCount() {
            return HeadacheData.locations.length;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            // A recycled cell is reused as it is; the listener, colour and icon below are all set
            // again, so a reused cell shows its new position.
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.view_pain_location_cell, parent, false);
            }

            final CreateLogViewPagerActivity activity = (CreateLogViewPagerActivity) getActivity();
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Selection is keyed by the position as text, e.g. the fourth cell is "3".
                    // This is the same form as the ids the set was seeded with from the entry.
                    String targetString = String.valueOf(position);

                    if(selected.contains(targetString)) {
                        selected.remove(targetString);
                    }
                    else {
                        selected.add(targetString);
                    }

                    // activity was captured when the cell was bound and is null if the fragment
                    // was detached at that time. The local set is still toggled, so the grid stays
                    // consistent.
                    if(activity != null) {
                        activity.setPainLocations(selected);
                    }

                    // Redraws the visible cells so that getView recolours them from the updated
                    // set.
                    notifyDataSetChanged();
                }
            });

            if(selected.contains(String.valueOf(position))) {
                convertView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.green_light));
            }
            else {
                convertView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.grey_light));
            }

            ImageView imageView = convertView.findViewById(R.id.location_iv);
            imageView.setImageDrawable(HeadacheUtils.getHeadacheIcon(getActivity(), position));

            return convertView;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_pain_location, container, false);

        gridView = v.findViewById(R.id.type_grid_view);
        populateGrid();

        return v;
    }
}
