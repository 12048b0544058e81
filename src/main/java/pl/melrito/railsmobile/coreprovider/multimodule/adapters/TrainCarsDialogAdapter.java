package pl.melrito.railsmobile.coreprovider.multimodule.adapters;

import android.content.Context;

import java.util.List;

import pl.melrito.railsmobile.coreprovider.adapters.DictionaryDialogAdapter;
import pl.melrito.railsmobile.coreprovider.bl.DictionaryManager;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.TrainCar;

/**
 * Dictionary dialog rows for train cars that are not deleted: number, and identification number,
 * type and series; the search matches the number anywhere.
 */
public class TrainCarsDialogAdapter extends DictionaryDialogAdapter<TrainCar> {

    public TrainCarsDialogAdapter(Context context) {
        // Starts with no rows until the first search.
        super(context, new TrainCar[0]);
    }

    @Override
    public void onSelected(String value) {
        // The text matches anywhere in the number. For example "123" becomes "%123%".
        List<TrainCar> trainCars = DictionaryManager.findTrainCars("%" + value + "%", null, true);
        // Each search replaces the previous rows.
        items = trainCars.toArray(new TrainCar[trainCars.size()]);
    }

    @Override
    public String getTitle(TrainCar item) {
        return item.getNo();
    }

    @Override
    public String getSubtitle(TrainCar item) {
        return item.getSubtitleInfo();
    }

    @Override
    public String getIdText(TrainCar item) {
        return item.getId();
    }
}
