/*
 * Binds a list of vehicle documents to RecyclerView rows and passes download clicks to a listener
 * that the owner sets. The adapter keeps the caller's list, counts and binds straight from it, and
 * leaves the download itself to the listener.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.helpers.DateFormatProvider;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.VehicleDocument;

/**
 * The documents of a vehicle on its card: name, file name and validity, with a download button
 * that hands the document to downloadListener.
 */
public class VehicleDocumentAdapter extends RecyclerView.Adapter<VehicleDocumentAdapter.ViewHolder> {

    public interface IDownloadItem {
        void onDownload(VehicleDocument document);
    }

    /**
     * This is read at click time, not at bind time, so it can be set after the rows are bound;
     * while it is null, pressing the button does nothing.
     */
    public IDownloadItem downloadListener;

    private final Context context;
    /**
     * Only the reference is stored, so a change to the caller's list shows up in the count and the
     * rows only after the usual RecyclerView notify call.
     */
    private final List<VehicleDocument> documents;

    public VehicleDocumentAdapter(Context context, List<VehicleDocument> documents) {
        this.context = context;
        this.documents = documents;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.vehicle_document_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final VehicleDocument document = documents.get(position);
        holder.nameView.setText(document.getName());
        holder.fileNameView.setText(document.getFileName());
        // Always set, even to blank, because a recycled row would otherwise keep the date of the
        // document it showed before.
        holder.validToView.setText(document.getValidTo() != null ? DateFormatProvider.dateFormat.format(document.getValidTo()) : "");
        // The listener is replaced on every bind, so a recycled row downloads the document it
        // shows now.
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadListener != null)
                    downloadListener.onDownload(document);
            }
        });
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    /**
     * Caches the view lookups of a row so binding does not repeat findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView fileNameView;
        final TextView validToView;
        final Button downloadButton;

        ViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.title);
            fileNameView = (TextView) itemView.findViewById(R.id.subtitle1);
            validToView = (TextView) itemView.findViewById(R.id.subtitle2);
            downloadButton = (Button) itemView.findViewById(R.id.download_button);
        }
    }
}
