/*
 * Gives the shared SimpleArrayAdapter the id, title and subtitle of each consignment note. The
 * subtitle holds the route and, when the note's panel matches the adapter's panelId, an extra
 * line.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.adapters;

import android.content.Context;

import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.adapters.SimpleArrayAdapter;
import pl.melrito.railsmobile.coreprovider.helpers.ListViewActionButtonHelper;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.ConsignmentNote;

public class ConsignmentNotesAdapter extends SimpleArrayAdapter<ConsignmentNote> {

    private Integer panelId = null;

    public ConsignmentNotesAdapter(Context context, ConsignmentNote[] notes, ListViewActionButtonHelper actionButtonHelper, Integer panelId) {
        super(context, notes, actionButtonHelper);
        this.panelId = panelId;
    }

    /**
     * Only swaps the backing array; nothing in this method asks the list to redraw.
     */
    public void setNotes(ConsignmentNote[] notes) {
        this.items = notes;
    }

    @Override
    public String getIdText(ConsignmentNote item) {
        return Integer.toString(item.getId());
    }

    @Override
    public String getTitle(ConsignmentNote item) {
        return item.getNo();
    }

    @Override
    public String getSubtitle(ConsignmentNote item) {
        // Panel ids are compared as text. An adapter panelId of 5 and a note panel of 5 give the
        // route line, a newline, then the panel notice; a null on either side adds nothing.
        String text = item.getFromStationName() + " -> " + item.getToStationName();

        String relatedPanelStr = null;

        // Dopisuje informację, gdy list przewozowy utworzono na danym panelu
        if (item.getPanelId() != null && panelId != null && item.getPanelId().toString().equals(String.valueOf(panelId))) {
            relatedPanelStr = getContext().getString(R.string.created_on_a_given_panel);
        }

        if (relatedPanelStr != null) {
            text += "\n" + relatedPanelStr;
        }

        return text;
    }
}
