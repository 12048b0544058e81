/*
 * Supplies worker search results to the shared dictionary dialog. The constructor turns the
 * requested function into the single function value that onSelected passes to findWorkers along
 * with the search pattern.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.adapters;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pl.melrito.railsmobile.coreprovider.adapters.DictionaryDialogAdapter;
import pl.melrito.railsmobile.coreprovider.bl.DictionaryManager;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Worker;
import pl.melrito.railsmobile.coreprovider.multimodule.enums.WorkerFunction;

/**
 * Dictionary dialog rows for the workers who hold the given function (Worker.Function bits: 1
 * locomotive driver, 2 auditor); the search matches first name, last name or "first last".
 */
public class WorkerDialogAdapter extends DictionaryDialogAdapter<Worker> {
    /**
     * After construction this list holds exactly one value, and onSelected passes it unchanged on
     * every search.
     */
    private final List<Integer> allowedFunctions = new ArrayList<>();

    public WorkerDialogAdapter(Context context, WorkerFunction workerFunction) {
        super(context, new Worker[0]);
        switch (workerFunction) {
            case LocomotiveDriver:
                allowedFunctions.add(1);
                break;
            case Auditor:
                allowedFunctions.add(2);
                break;
            default:
                // No bit required: every worker matches.
                allowedFunctions.add(0);
                break;
        }
    }

    @Override
    public void onSelected(String value) {
        // For example, "kow" becomes "%kow%". The results replace the previous rows.
        List<Worker> workers = DictionaryManager.findWorkers("%" + value + "%", allowedFunctions, true);
        items = workers.toArray(new Worker[workers.size()]);
    }

    @Override
    public String getTitle(Worker item) {
        // The title joins first and last name with one space, the same "first last" form that the
        // search accepts.
        return item.getFirstName() + " " + item.getLastName();
    }

    @Override
    public String getSubtitle(Worker item) {
        return item.getPosition();
    }

    @Override
    public String getIdText(Worker item) {
        return item.getId();
    }
}
