/*
 * Shows the locally stored documents in an expandable list, newest CreateDate first, and rebuilds
 * that list from the database on demand. initContent builds the view and does the first load.
 * onResume and onPause register and unregister one receiver, so broadcast refreshes arrive only
 * while the screen is in front. Each refresh queries the documents again and swaps in a new
 * adapter; the list view, not the adapter, holds which groups are open.
 */
package pl.melrito.railsmobile.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.List;

import pl.melrito.railsmobile.R;
import pl.melrito.railsmobile.adapters.DocumentSynchroAdapter;
import pl.melrito.railsmobile.coreprovider.activities.BaseActivity;
import pl.melrito.railsmobile.coreprovider.dto.document.Document;
import pl.melrito.railsmobile.coreprovider.helpers.ContentResolverHelper;

/**
 * Send buffer: the local documents with their send state and attachments. BaseMenuActivity's
 * send-error icon starts it by name. The list is read again whenever a send attempt ends or a
 * document is deleted.
 */
public class DocumentSynchroActivity extends BaseActivity {
    private ExpandableListView documentsListView;

    /**
     * Any broadcast it receives reloads the whole list. A receiver registered without a handler
     * runs on the main thread, so it may touch the list view directly.
     */
    private final BroadcastReceiver documentsChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshDocuments();
        }
    };

    @Override
    protected void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_document_synchro);
        getToolbar().setTitle(R.string.scr_title_document_synchro);
        documentsListView = (ExpandableListView) findViewById(R.id.document_synchro_list);
        // This is the only load that is not caused by a broadcast.
        refreshDocuments();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("pl.melrito.railsmobile.endTrySendDocument");
        filter.addAction("pl.melrito.railsmobile.deleteDocumentFromDb");
        registerReceiver(documentsChangedReceiver, filter);
    }

    @Override
    protected void onPause() {
        // This mirrors onResume, which registers the same receiver on every resume, so every pause
        // has to drop it again.
        unregisterReceiver(documentsChangedReceiver);
        super.onPause();
    }

    void refreshDocuments() {
        // The null selection and arguments read every row; the order string sorts by CreateDate,
        // newest first.
        List<Document> documents = ContentResolverHelper.queryDocumentsSorted(null, null, "CreateDate DESC");
        // toArray with an empty array returns one sized to the list: for example, 3 documents give
        // a Document[3].
        documentsListView.setAdapter(new DocumentSynchroAdapter(this, documents.toArray(new Document[0])) {
            // A tap on a document shows or hides its attachments.
            @Override
            protected void onGroupClick(View v, int groupPosition) {
                // Expansion state is read from the list view, so the adapter keeps no state of its
                // own for it.
                if (documentsListView.isGroupExpanded(groupPosition)) {
                    documentsListView.collapseGroup(groupPosition);
                } else {
                    documentsListView.expandGroup(groupPosition);
                }
            }
        });
    }
}
