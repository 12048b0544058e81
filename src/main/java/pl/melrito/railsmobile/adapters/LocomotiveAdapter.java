/*
 * Adapts Locomotive records for a dictionary picker dialog. The Object-typed hooks of
 * DictionaryDialogAdapter cast their argument to Locomotive and pass it to the typed helpers
 * below, and a text search replaces the items array with the matches. Each row shows the id, the
 * locomotive number as title, and the identification number with the series.
 */
package pl.melrito.railsmobile.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import pl.melrito.railsmobile.R;
import pl.melrito.railsmobile.coreprovider.adapters.DictionaryDialogAdapter;
import pl.melrito.railsmobile.coreprovider.bl.DictionaryManager;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Locomotive;

public class LocomotiveAdapter extends DictionaryDialogAdapter {

    public LocomotiveAdapter(Context context, Locomotive[] dataSource) {
        super(context, dataSource);
    }

    @Override
    public View createRowView(int position, Object dataSource, View convertView) {
        return getRowView(position, (Locomotive) dataSource, convertView);
    }

    @Override
    public String getSubtitle(Object dataSource) {
        return getSubtitleText((Locomotive) dataSource);
    }

    @Override
    public String getTitle(Object dataSource) {
        return getTitleText((Locomotive) dataSource);
    }

    @Override
    public String getIdText(Object dataSource) {
        return getIdText((Locomotive) dataSource);
    }

    /**
     * The input is wrapped in % on both sides before the search, and the result list becomes the
     * new items array; an empty result gives an empty array.
     */
    @Override
    public void onSelected(String input) {
        List<Locomotive> found = DictionaryManager.findLocomotives("%" + input + "%", null, true);
        items = found.toArray(new Locomotive[found.size()]);
    }


    /**
     * Reuses convertView when one is given and inflates the dialog row layout otherwise. A null
     * record returns the row without touching its text, so a recycled row keeps its earlier
     * values.
     */
    public View getRowView(int position, Locomotive dataSource, View convertView) {

        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.list_row_locomotive_dialog, null);
        }

        if (dataSource == null) {
            return convertView;
        }

        TextView idTextView = (TextView) convertView.findViewById(R.id.ID);
        TextView titleTextView = (TextView) convertView.findViewById(R.id.title);
        TextView subtitleTextView1 = (TextView) convertView.findViewById(R.id.subtitle1);
        TextView subtitleTextView2 = (TextView) convertView.findViewById(R.id.subtitle2);

        idTextView.setText(getIdText(dataSource));
        titleTextView.setText(this.getTitleText(dataSource));

        if (dataSource == null) {
            subtitleTextView1.setText("");
            subtitleTextView2.setText("");
        } else {
            subtitleTextView1.setText(dataSource.getIdentificationNo());
            // The slash appears only when an identification number is present: number 123 and
            // series S1 give "123" and "/S1", while a null or empty number gives just "S1".
            String separator = (dataSource.getIdentificationNo() == null || dataSource.getIdentificationNo().isEmpty()) ? "" : "/";
            subtitleTextView2.setText(separator + dataSource.getSeries());
        }

        return convertView;
    }

    public String getIdText(Locomotive dataSource) {
        return dataSource.getId();
    }

    public String getTitleText(Locomotive dataSource) {
        return dataSource.getNo();
    }

    public String getSubtitleText(Locomotive dataSource) {
        return dataSource.getSubtitleInfo();
    }
}
