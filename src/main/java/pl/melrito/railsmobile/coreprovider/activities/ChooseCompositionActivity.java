/*
 * Lets the user pick a composition from a list filtered by name, and returns the chosen
 * composition's id to the caller. initContent inflates the layout, wires the search and clear
 * buttons and loads the list once. Typing can also refresh the list when SearchWithoutClick is
 * enabled. refreshCompositions rebuilds the adapter from CompositionManager.findCompositionsByName
 * using the current input text. Tapping an item puts COMPOSITION_ID into the launching intent,
 * returns it as RESULT_OK and finishes.
 */
package pl.melrito.railsmobile.coreprovider.activities;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.adapters.CompositionAdapter;
import pl.melrito.railsmobile.coreprovider.bl.CompositionManager;
import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.dto.composition.Composition;
import pl.melrito.railsmobile.coreprovider.helpers.ListViewActionButtonHelper;

public class ChooseCompositionActivity extends BaseActivity {
    private ListView compositionsList;
    /**
     * Replaced on every refresh; the item click listener reads positions from whichever adapter is
     * current.
     */
    CompositionAdapter adapter;
    private FloatingActionButton searchButton;
    EditText compositionNameInput;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_choose_composition);
        compositionsList = (ListView) findViewById(R.id.compositions_list);
        compositionsList.setOnItemClickListener(itemClickListener);
        setToolbarTitle(getString(R.string.title_choose_composition));
        searchButton = (FloatingActionButton) findViewById(R.id.compositions_list_floating_search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCompositions();
            }
        });
        compositionNameInput = (EditText) findViewById(R.id.input_composition_name);

        Button btnClear = (Button) findViewById(R.id.input_find_clear);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing refreshes the list only through the text watcher, so without
                // SearchWithoutClick the old results stay until search is pressed.
                compositionNameInput.setText("");
            }
        });

        // Loads the list once, before any typing, using whatever the input holds at that point.
        refreshCompositions();

        if (ConfigHelper.getConfig().checkResources("SearchWithoutClick")) {
            compositionNameInput.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Example: typing "a" or "ab" does not refresh, "abc" and longer do, and
                    // deleting back to zero characters refreshes again.
                    if (s.length() == 0 || s.length() >= 3) {
                        refreshCompositions();
                    }
                }
            });
        }
    }

    /**
     * A field initializer runs before onCreate, so this listener already exists when initContent
     * attaches it.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long _id) {
            // The position indexes the current adapter, which is the one attached to the list.
            Composition comp = (Composition) adapter.getItem(position);
            // send result back to calling activity and end
            getIntent().putExtra("COMPOSITION_ID", comp.getId());
            setResult(RESULT_OK, getIntent());
            finish();
        }
    };

    final void refreshCompositions() {
        String compName = compositionNameInput.getText().toString();

        // A new adapter is built on each call instead of updating the existing one, so the list
        // always reflects the latest query.
        adapter = new CompositionAdapter(this, CompositionManager.findCompositionsByName(compName), new ListViewActionButtonHelper(false));
        this.compositionsList.setAdapter(adapter);
    }
}
