/*
 * Supplies station search results to the shared dictionary dialog, matching the typed text
 * anywhere in the name.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.adapters;

import android.content.Context;

import java.util.List;

import pl.melrito.railsmobile.coreprovider.adapters.DictionaryDialogAdapter;
import pl.melrito.railsmobile.coreprovider.bl.DictionaryManager;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Station;

/**
 * Dictionary dialog rows for stations: name and SLK code; the search matches the name anywhere.
 */
public class StationsDialogAdapter extends DictionaryDialogAdapter<Station> {

    public StationsDialogAdapter(Context context) {
        // Starts with no rows; results appear only after onSelected runs.
        super(context, new Station[0]);
    }

    @Override
    public void onSelected(String value) {
        // For example, "war" becomes the pattern "%war%". The two null arguments apply no further
        // filters, and each call replaces the previous results.
        List<Station> stations = DictionaryManager.findStations("%" + value + "%", null, null, true);
        items = stations.toArray(new Station[stations.size()]);
    }

    @Override
    public String getTitle(Station item) {
        return item.getName();
    }

    @Override
    public String getSubtitle(Station item) {
        return item.getSlkCode();
    }

    @Override
    public String getIdText(Station item) {
        return item.getId();
    }
}
