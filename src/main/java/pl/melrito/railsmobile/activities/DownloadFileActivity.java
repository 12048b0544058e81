/*
 * Lists the rows of the DownloadFile table in a RecyclerView and narrows them as the user types a
 * filter. initContent loads the rows once, ordered by DownloadDate, into one adapter. Each edit of
 * the filter field passes the field's whole current text to the adapter's filterFiles, so the
 * matching itself happens in the adapter.
 */
package pl.melrito.railsmobile.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import pl.melrito.railsmobile.R;
import pl.melrito.railsmobile.adapters.DownloadFileAdapter;
import pl.melrito.railsmobile.coreprovider.activities.BaseActivity;
import pl.melrito.railsmobile.coreprovider.helpers.ContentResolverHelper;

/**
 * Downloaded files (the side menu's nav_item_download_file): the DownloadFile table, newest first,
 * filtered by file name as the user types; each row opens, downloads again or deletes its file.
 */
public class DownloadFileActivity extends BaseActivity {
    /**
     * This is a field so that the TextWatcher created below reaches the same adapter that the list
     * shows.
     */
    private DownloadFileAdapter adapter;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_download_file);
        getToolbar().setTitle(R.string.nav_item_download_file);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.download_file_list);
        // A RecyclerView lays out nothing without a layout manager; a LinearLayoutManager gives a
        // vertical list.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DownloadFileAdapter(this, ContentResolverHelper.queryDownloadFilesSorted(null, null, "DownloadDate ASC")) {
        };
        recyclerView.setAdapter(adapter);

        EditText filterEditText = (EditText) findViewById(R.id.download_file_filter);
        filterEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only afterTextChanged acts, because it sees the finished text of each edit. A
                // cleared field passes an empty string.
                adapter.filterFiles(s.toString());
            }
        });
    }
}
