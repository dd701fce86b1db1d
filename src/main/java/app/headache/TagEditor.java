/*
 * Renders a set of selected tag strings as removable chips in a flexbox, followed by an add chip
 * that opens a dialog listing every available tag in case-insensitive order. Picking a tag adds it
 * to the selection set and deleting a chip removes it. Either change rebuilds the whole flexbox
 * through refreshTags and then passes that same set object to the ChangeListener. An optional
 * AddListener puts a first dialog row for creating a new tag. The selection set passed in is
 * mutated in place, not copied.
 */
package app.headache;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.brarono.headachetracker.R;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class TagEditor {
    private Activity activity;
    private FlexboxLayout tagLayout;
    private String[] tags;
    private ChangeListener changeListener;
    private AddListener addListener;
    /**
     * Raw Set of String tags; when the caller supplies one, additions and removals appear directly
     * in the caller's own object.
     */
    private Set selectedTags;

    public TagEditor(Activity activity, FlexboxLayout tagLayout, String[] tags, Set selectedTags, ChangeListener changeListener) {
        this(activity, tagLayout, tags, selectedTags, changeListener, null);
    }

    public TagEditor(Activity activity, FlexboxLayout tagLayout, String[] tags, Set selectedTags, ChangeListener changeListener, AddListener addListener) {
        this.activity = activity;
        this.tagLayout = tagLayout;
        this.tags = tags;
        this.changeListener = changeListener;
        this.addListener = addListener;

        // A null selection starts empty, so only the add chip shows, and later picks go into a set
        // the caller sees only through onTagsChanged.
        if (selectedTags == null) {
            this.selectedTags = new HashSet<>();
        } else {
            this.selectedTags = selectedTags;
        }

        // Builds the views at once, so the layout matches the selection as soon as the editor
        // exists.
        refreshTags();
    }

    private void refreshTags() {
        // Every refresh discards all child views and rebuilds from selectedTags; chip order
        // follows the set's iteration order, which for a HashSet is not insertion order.
        tagLayout.removeAllViews();

        // The cast is unchecked, so a non-String element in the caller's set fails here with
        // ClassCastException.
        for (final String tag : (Set<String>) selectedTags) {
            CardView cardView = (CardView) activity.getLayoutInflater().inflate(R.layout.view_tag_small, tagLayout, false);
            TextView tagName = cardView.findViewById(R.id.tag_name);
            ImageView tagDelete = cardView.findViewById(R.id.tag_delete);

            tagName.setText(tag);

            tagDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The rebuild replaces this very chip, and the listener is called afterwards
                    // so it sees the updated set and layout.
                    selectedTags.remove(tag);
                    refreshTags();

                    if (changeListener != null) {
                        changeListener.onTagsChanged(selectedTags);
                    }
                }
            });

            tagLayout.addView(cardView);
        }

        // The add chip reuses the tag layout with the name and delete icon hidden and the add icon
        // shown, and it is always appended after every tag chip.
        CardView cardView = (CardView) activity.getLayoutInflater().inflate(R.layout.view_tag_small, tagLayout, false);
        TextView tagName = cardView.findViewById(R.id.tag_name);
        ImageView tagAdd = cardView.findViewById(R.id.tag_add);
        ImageView tagDelete = cardView.findViewById(R.id.tag_delete);

        tagName.setVisibility(View.GONE);
        tagAdd.setVisibility(View.VISIBLE);
        tagDelete.setVisibility(View.GONE);
        cardView.setCardBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog is built on every click, so the available tags and current
                // selection are read at click time.
                ScrollView scrollView = new ScrollView(activity);
                LinearLayout linearLayout = new LinearLayout(activity);
                int margin = (int) activity.getResources().getDimension(R.dimen.item_margin);

                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setPadding(margin, margin, margin, margin);
                scrollView.addView(linearLayout);

                final AlertDialog dialog = new AlertDialog.Builder(activity).setView(scrollView).create();

                // Without an AddListener there is no create row; with one, it is listed first and
                // dismisses the dialog after calling onAdd.
                if (addListener != null) {
                    View tagView = createTagView("+ ADD NEW +", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addListener.onAdd();
                            dialog.dismiss();
                        }
                    });

                    linearLayout.addView(tagView);
                }

                // Sorts a copy so the caller's array order is untouched; e.g. {"b", "A", "c"}
                // lists as A, b, c.
                ArrayList<String> tagList = new ArrayList<>(Arrays.asList(tags));
                Collections.sort(tagList, new Comparator<String>(){
                    public int compare(String s1, String s2) {
                        return s1.compareToIgnoreCase(s2);
                    }
                });

                for (final String tag : tagList) {
                    View tagView = createTagView(tag, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Choosing a tag that is already selected changes nothing and sends no
                            // notification, but still closes the dialog.
                            if (!selectedTags.contains(tag)) {
                                selectedTags.add(tag);
                                refreshTags();

                                if (changeListener != null) {
                                    changeListener.onTagsChanged(selectedTags);
                                }
                            }
                            dialog.dismiss();
                        }
                    });

                    linearLayout.addView(tagView);
                }

                dialog.show();
            }
        });

        tagLayout.addView(cardView);
    }

    private View createTagView(String text, final View.OnClickListener listener) {
        // Inflated without a parent, so the root's layout params are dropped and the LinearLayout
        // supplies defaults when the row is added.
        View view = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null, false);
        TextView textView = view.findViewById(android.R.id.text1);
        textView.setText(text);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
        return view;
    }

    /**
     * Receives the live selection set after each add or remove, not a copy.
     */
    public interface ChangeListener {
        void onTagsChanged(Set tags);
    }

    /**
     * Called when the create row is tapped; in that path the editor adds no tag itself.
     */
    public interface AddListener {
        void onAdd();
    }
}
