/*
 * RecyclerView adapter that lists downloaded files and offers delete, open and re-download on each
 * row. It keeps a full list and a filtered list, both set to the constructor's list at first.
 * filterFiles rebuilds the filtered list by a case-insensitive file name match, and the item count
 * and row binding read only the filtered list. The Adapter callbacks delegate to createRowHolder
 * and bindRowHolder. Each row action calls FileManager and shows any exception as a toast.
 */
package pl.melrito.railsmobile.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pl.melrito.railsmobile.R;
import pl.melrito.railsmobile.coreprovider.bl.FileManager;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.DownloadFile;
import pl.melrito.railsmobile.coreprovider.enums.DownloadDocumentType;
import pl.melrito.railsmobile.coreprovider.helpers.DateHelpers;
import pl.melrito.railsmobile.coreprovider.helpers.ToastHelper;

public abstract class DownloadFileAdapter extends RecyclerView.Adapter<DownloadFileAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Source list for filtering and for removals.
     */
    List<DownloadFile> files;
    /**
     * The list the rows show; with no filter it is the same list object as files.
     */
    List<DownloadFile> filteredFiles;

    @Override
    public DownloadFileAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createRowHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final DownloadFileAdapter.ViewHolder holder, final int position) {
        this.bindRowHolder(holder,position);
    }


    public DownloadFileAdapter(Context context,  List<DownloadFile> files) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.filteredFiles = files;
        this.files = files;
    }

    /**
     * Replaces only the source list; the rows keep showing the old filtered list until filterFiles
     * runs again.
     */
    public void setFiles(List<DownloadFile> files) {
        this.files = files;
    }

    public void filterFiles(String filter) {
        List<DownloadFile> filteredList;
        // A null or empty filter shows everything by reusing the files list itself, not a copy.
        if (filter == null || filter.equals("")) {
            filteredList = this.files;
        } else {
            // Both sides are lowercased, so the filter "Rep" matches "report.pdf" and
            // "MyREPORT.docx".
            filter = filter.toLowerCase();
            filteredList = new ArrayList<>();
            for (DownloadFile file : this.files) {
                if (file.getFileName().toLowerCase().contains(filter))
                    filteredList.add(file);
            }
        }
        this.filteredFiles = filteredList;
        this.notifyDataSetChanged();
    }

    public DownloadFileAdapter.ViewHolder createRowHolder(ViewGroup parent, int viewType) {
        View rowView = this.inflater.inflate(R.layout.download_file_row, parent, false);
        // The holder keeps a reference to this adapter along with the looked-up row widgets.
        return new DownloadFileAdapter.ViewHolder(this, rowView);
    }

    public void bindRowHolder(DownloadFileAdapter.ViewHolder holder, int position) {
        final DownloadFile file = filteredFiles.get(position);

        if (file != null) {
            // The stored document type is mapped to the enum, and its tag name labels the row.
            DownloadDocumentType docType = DownloadDocumentType.getByType(file.getDocumentType());
            holder.typeView.setText(docType.getTagName());
            holder.fileNameView.setText(file.getFileName());
            // A file with no download date shows an empty date field.
            String date = file.getDownloadDate() != null ? DateHelpers.dateFormat.format(file.getDownloadDate()) : "";
            holder.dateView.setText(date);
            holder.docNameView.setText(file.getDocumentName());
            holder.moduleView.setText(file.getModule());

            // Listeners capture the file bound now and are set again on each bind, so a recycled
            // holder always acts on the file it currently shows.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmRemove(file);
                }
            });
            holder.openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFile(file);
                }
            });
            holder.pnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadFile(file);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return filteredFiles.size();
    }

    static public class ViewHolder<T> extends RecyclerView.ViewHolder {

        /**
         * Row widgets are found once when the holder is created, so binding only sets their
         * values.
         */
        TextView typeView;
        TextView fileNameView;
        TextView moduleView;
        TextView docNameView;
        TextView dateView;
        Button deleteButton;
        Button openButton;
        Button pnButton;

        final DownloadFileAdapter adapter;

        ViewHolder(DownloadFileAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;

            this.typeView = (TextView) itemView.findViewById(R.id.type);
            this.fileNameView = (TextView) itemView.findViewById(R.id.fileName);
            this.moduleView = (TextView) itemView.findViewById(R.id.module);
            this.docNameView = (TextView) itemView.findViewById(R.id.docName);
            this.dateView = (TextView) itemView.findViewById(R.id.date);
            this.deleteButton = (Button) itemView.findViewById(R.id.imageDelete);
            this.openButton = (Button) itemView.findViewById(R.id.imageOpen);
            this.pnButton = (Button) itemView.findViewById(R.id.imagePN);
        }
    }

    private void confirmRemove(final DownloadFile file) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setMessage(context.getString(R.string.remove_download_file_question));
            alert.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    FileManager.deleteDownloadedFile(file);
                    // The file is removed from both lists. When no filter is active both fields
                    // refer to one list, so the second remove finds nothing and changes nothing.
                    files.remove(file);
                    filteredFiles.remove(file);
                    notifyDataSetChanged();
                }
            });
            alert.setNegativeButton(R.string.btn_no, null);
            alert.show();
        } catch (Exception e) {
            ToastHelper.showExceptionToast(e);
        }
    }

    private void openFile(final DownloadFile file) {
        try {
            // Opens the file at its stored path; the file's id is passed as a Long.
            FileManager.openDownloadedFile(context, file.getFilePath(), Long.valueOf(file.getId()));
        } catch (Exception e) {
            ToastHelper.showExceptionToast(e);
        }
    }

    private void downloadFile(final DownloadFile file) {
        try {
            // Only after the re-download request returns is the local date set to now and the list
            // refreshed, so the date column updates at once. An exception skips the date change
            // and shows a toast.
            FileManager.redownloadFile(file.getId(),context);
            file.setDownloadDate(Calendar.getInstance().getTime());
            notifyDataSetChanged();
        } catch (Exception e) {
            ToastHelper.showExceptionToast(e);
        }
    }
}
