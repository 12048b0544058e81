/*
 * Shows a list of ResourceTS entries in a RecyclerView where each row displays the entry's value
 * and an editable suggestion for one chosen location. Text typed into a row is written straight
 * into the matching TranslateTS object, so the lists passed in collect the user's edits and
 * getOriginalItems returns them. Filtering never touches originalItems; it swaps filteredItems,
 * which drives getItemCount and binding. The filter builds a new list and publishResults swaps it
 * in and refreshes the rows.
 */
package pl.melrito.railsmobile.coreprovider.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.dto.translate.ResourceTS;
import pl.melrito.railsmobile.coreprovider.dto.translate.TranslateTS;

public class TranslationAdapter extends RecyclerView.Adapter<TranslationAdapter.ViewHolder> implements Filterable {


    private LayoutInflater inflater;
    /**
     * Full data set as passed to the constructor; the filter reads it but never replaces it.
     */
    List<ResourceTS> originalItems;
    /**
     * Rows currently shown; starts as the very same list object as originalItems and is replaced
     * by publishResults.
     */
    List<ResourceTS> filteredItems;

    /**
     * Location code compared with TranslateTS.getLocation() to pick which translation each row
     * edits.
     */
    String location;


    public TranslationAdapter(Context context,
                              List<ResourceTS> data, String location) {
        inflater = LayoutInflater.from(context);
        this.originalItems = data;
        this.filteredItems = data;
        this.location=location;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.strings_list_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.bind(filteredItems.get(position));
    }

    @Override
    public int getItemCount() {

        // A null list, for example when the constructor got null data, counts as zero rows.
        return (filteredItems != null) ? filteredItems.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private EditText valueText;
        TranslateTS currentTranslate;
        Button clearButton;
        private EditText suggestionText;

        public ViewHolder(View itemView) {
            super(itemView);



            valueText = ((EditText) itemView.findViewById(R.id.et_text_value));
            suggestionText = ((EditText) itemView.findViewById(R.id.et_text_suggestion));
            clearButton = ((Button) itemView.findViewById(R.id.btn_suggestion_clear));

        }

        public void bind(ResourceTS resourceTS) {
            valueText.setText(resourceTS.getValue());

            for (TranslateTS translateTS : resourceTS.getTranslate()) {
                // If several translations match the location, the last match wins, because the
                // loop keeps overwriting currentTranslate.
                if (translateTS.getLocation().equals(location)) {
                    currentTranslate = translateTS;
                }
            }
            suggestionText.setText(currentTranslate.getSuggestion());
            suggestionText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String suggestion = s.toString();
                    // Every keystroke is stored in the shared TranslateTS, so the edit is held in
                    // the data model and not only in the view.
                    currentTranslate.setSuggestion(suggestion);
                    clearButton.setVisibility(suggestion.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Sets the initial button state from the text just bound, because the setText above
            // ran before the listener was attached and so fired no onTextChanged.
            clearButton.setVisibility(suggestionText.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);

            // Setting null empties the field, which fires onTextChanged: the suggestion becomes an
            // empty string and the button hides.
            clearButton.setOnClickListener(v -> suggestionText.setText(null));

        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // Runs on a worker thread, so the shown list changes only in publishResults.
                List<ResourceTS> results;
                // An empty constraint restores the unfiltered list itself, not a copy.
                if (charString.isEmpty()) {
                    results = originalItems;
                } else {
                    List<ResourceTS> filteredList = new ArrayList<>();
                    for (ResourceTS row : originalItems) {

                        // Case-insensitive substring match on the value only, so "ok" matches a
                        // value "Book"; rows with a null value never match.
                        if (row.getValue() != null && row.getValue().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    results = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = results;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filteredItems = (List<ResourceTS>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public List<ResourceTS> getOriginalItems() {
        return originalItems;
    }
}
