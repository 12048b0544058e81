/*
 * Builds each row of a vehicle defect list: the date, the type name and an icon chosen by the
 * defect's type id. Rows are reused through convertView, so each bind sets the texts again.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Objects;

import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.adapters.BaseArrayAdapter;
import pl.melrito.railsmobile.coreprovider.helpers.DateFormatProvider;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.VehicleDefectInfo;
import pl.melrito.railsmobile.coreprovider.multimodule.enums.ExlusionReason;

public class DefectInfoAdapter extends BaseArrayAdapter<VehicleDefectInfo> {

    public DefectInfoAdapter(Context context, VehicleDefectInfo[] items) {
        super(context, items);
    }

    @Override
    public View createRowView(int position, VehicleDefectInfo item, View convertView) {

        View rowView = convertView;

        if (rowView == null) {
            rowView = View.inflate(getContext(), R.layout.defect_list_item_row, null);
        }

        TextView realisationDate = (TextView) rowView.findViewById(R.id.defect_realisation_date);
        TextView type = (TextView) rowView.findViewById(R.id.defect_type);
        ImageView typeIcon = (ImageView) rowView.findViewById(R.id.defect_type_icon);

        // A null date or type name writes an empty string, so a reused row does not keep the text
        // of an earlier defect.
        if (item.getDate() != null) {
            realisationDate.setText(DateFormatProvider.dateFormat.format(item.getDate()));
        } else {
            realisationDate.setText("");
        }
        if (item.getTypeName() != null) {
            type.setText(Objects.toString(item.getTypeName()));
        } else {
            type.setText("");
        }

        // With a null type id, or a constant that has no case below, the icon background is left
        // unchanged.
        if (item.getTypeId() != null) {
            // The type id indexes ExlusionReason.values(), so it must equal a constant's position
            // in declaration order. An id of 0 picks the first constant, and an id at or beyond
            // the number of constants throws ArrayIndexOutOfBoundsException.
            switch (ExlusionReason.values()[item.getTypeId()]) {
                case MAINTENANCE_WORK:
                    typeIcon.setBackgroundResource(R.mipmap.ic_request_type_exploitation);
                    break;
                case MAINTENANCE:
                    typeIcon.setBackgroundResource(R.mipmap.ic_request_type_conservation);
                    break;
                case DAMAGE:
                    typeIcon.setBackgroundResource(R.mipmap.ic_request_type_defect);
                    break;
                case REPAIR:
                    typeIcon.setBackgroundResource(R.mipmap.ic_request_type_repairing);
                    break;
                case INSPECTION:
                    typeIcon.setBackgroundResource(R.mipmap.ic_request_type_inspection);
                    break;
            }
        }

        return rowView;
    }
}
