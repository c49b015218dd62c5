/*
 * Shows the caller's list of suggestions as rows of the platform's single-text list item.
 * getSuggestions and clear act on that same list without notifying, so a change shows only after
 * the caller notifies the adapter.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fleeber.api.domain.search.SuggestionObject;

import java.util.List;

/**
 * The suggestions under the search field, one text a row. Tapping one puts its text in the field,
 * whose watcher then runs the search.
 */
public class SuggestionsAdapter extends RecyclerView.Adapter<SuggestionsAdapter.SuggestionHolder> {

    /**
     * Held as given, not copied, so the caller and the adapter share one list.
     */
    private final List<SuggestionObject> suggestions;
    private final TextView searchField;

    public SuggestionsAdapter(List<SuggestionObject> suggestions, TextView searchField) {
        this.suggestions = suggestions;
        this.searchField = searchField;
    }

    public List<SuggestionObject> getSuggestions() {
        return suggestions;
    }

    public void clear() {
        suggestions.clear();
    }

    @Override
    public SuggestionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // simple_list_item_1 is a single TextView, which is why the root can be cast directly.
        return new SuggestionHolder((TextView) LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(SuggestionHolder holder, int position) {
        // The text is taken at bind time, and the listener is set again on each bind, so a
        // recycled row writes its current suggestion.
        final String text = suggestions.get(position).getText();
        holder.textView.setText(text);
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchField.setText(text);
            }
        });
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    static class SuggestionHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        SuggestionHolder(TextView textView) {
            super(textView);
            this.textView = textView;
        }
    }
}
