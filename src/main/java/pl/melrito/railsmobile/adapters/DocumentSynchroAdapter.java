/*
 * Expandable list adapter that shows buffered documents as group rows and their attachments as
 * child rows. The constructor builds the group list once, asking DocumentManager for each
 * document's attachments, and every later call indexes into that list by position. getGroupView
 * renders the send status, the last send result and an attachment progress bar, and wires the
 * send, delete and details buttons to DocumentManager calls. getChildView shows whether each
 * attachment was sent. Taps on a document row go to onGroupClick, an empty hook that subclasses
 * can override.
 */
package pl.melrito.railsmobile.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import pl.melrito.railsmobile.R;
import pl.melrito.railsmobile.api.models.SynchroDocumentContent;
import pl.melrito.railsmobile.coreprovider.bl.DocumentManager;
import pl.melrito.railsmobile.coreprovider.dto.document.Document;
import pl.melrito.railsmobile.coreprovider.dto.document.DocumentAttachment;
import pl.melrito.railsmobile.coreprovider.helpers.ContextHelper;
import pl.melrito.railsmobile.coreprovider.helpers.DateFormatProvider;
import pl.melrito.railsmobile.coreprovider.helpers.DocumentTypeHelper;
import pl.melrito.railsmobile.coreprovider.helpers.GsonHelper;

/**
 * Adapter list wysyłanych do buffora dokumentów
 */
public class DocumentSynchroAdapter extends BaseExpandableListAdapter {
    /**
     * Filled once in the constructor; the position arguments of every getter below index straight
     * into this list, so its order is the display order.
     */
    private List<DocumentGroup> groups = new ArrayList<>();
    /**
     * Activity context used for strings, colors and the delete confirmation dialog; row inflation
     * uses the application context from ContextHelper instead.
     */
    Context context;

    public DocumentSynchroAdapter(Context context, Document[] documents) {
        this.context = context;
        // buduj listę grup z kolekcji dokumentów i ich załączników
        for (Document doc : documents) {
            // Attachments are looked up by the document's local id and kept together with the
            // document in one DocumentGroup.
            List<DocumentAttachment> ats = DocumentManager.getDocumentAttachments(doc.getLocalId());
            groups.add(new DocumentGroup(doc, ats));
        }
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getAttachments().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getAttachments().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are plain positions; because hasStableIds returns false, the list does not
        // expect them to stay the same when the data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in every group, so they are unique only within one group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        DocumentGroup group = groups.get(groupPosition);
        final Document document = group.getDocument();
        // A recycled row is reused when one is given, so every widget below has to be set on each
        // call or it keeps the state of the document shown there before.
        final View view = convertView == null
                ? View.inflate(ContextHelper.getAppContext(), R.layout.activity_document_synchro_item, null)
                : convertView;

        final TextView titleView = (TextView) view.findViewById(R.id.title);
        final TextView subtitleView = (TextView) view.findViewById(R.id.subtitle1);
        final TextView messageView = (TextView) view.findViewById(R.id.message);
        final TextView detailsView = (TextView) view.findViewById(R.id.message_details);
        final TextView sendDateView = (TextView) view.findViewById(R.id.send_date);
        final Button sendButton = (Button) view.findViewById(R.id.button_again);
        final Button deleteButton = (Button) view.findViewById(R.id.button_delete);
        final ToggleButton detailsButton = (ToggleButton) view.findViewById(R.id.button_details);
        final SeekBar progressBarFile = (SeekBar) view.findViewById(R.id.progress_bar_file);



        // Max is the number of attachments and the secondary progress is the number already sent.
        // For example, 3 attachments with 2 sent shows 2 of 3. The bar is hidden when the group
        // has no attachments.
        if (group.getAttachments() != null && group.getAttachments().size() != 0) {
            progressBarFile.setVisibility(View.VISIBLE);
            progressBarFile.setMax(group.getAttachments().size());
            int filesCount = 0;
            for (DocumentAttachment item : group.getAttachments()) {
                if (item.isSend()) {
                    ++filesCount;

                }
            }
            progressBarFile.setSecondaryProgress(filesCount);
        } else {
            progressBarFile.setVisibility(View.GONE);
        }

        titleView.setText(DocumentTypeHelper.getDocumentTypeName(document.getType()));
        subtitleView.setText(document.toString());
        // Cleared first so a recycled row never keeps another document's failure details; it is
        // refilled only when the stored sync content parses.
        detailsView.setText("");
        if (document.getLastSendDate() != null) {
            // Label, formatted last send date, a line break, then the return label; messageView
            // then holds the server's result text for that send.
            sendDateView.setText(context.getString(R.string.sent_date) + DateFormatProvider.dateFormat.format(document.getLastSendDate()) + "\n" + context.getString(R.string.sent_return));
            messageView.setText(document.getMessageResult());

            // The stored sync content is JSON; a parse error is printed and leaves the details
            // empty, so the row still renders.
            try{
                String content  = document.getSynchContent();
                if (content != null && !content.isEmpty()){

                    SynchroDocumentContent sdc = GsonHelper.getGson().fromJson(content,SynchroDocumentContent.class);
                    detailsView.setText(sdc != null ? sdc.getFailServerMessage() : "");
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        } else {
            messageView.setText("");
            sendDateView.setText("");
        }



        // The delete and details buttons are hidden by default and made visible only in the
        // SendFail branch. This keeps them off recycled rows showing other states; the send button
        // is enabled, and sends, only in the ToSend and SendFail branches.
        deleteButton.setVisibility(View.INVISIBLE);
        detailsButton.setVisibility(View.INVISIBLE);
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(null);

        // The send status chooses the send button's text, color and action; Work and any unlisted
        // status keep the defaults set just above.
        switch (document.getSendStatus()) {
            case Work:
                break;
            case ToSend:
                sendButton.setText(R.string.sending);
                sendButton.setBackgroundColor(Color.parseColor("#54A4CA"));
                sendButton.setEnabled(true);
                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends this document by its local id; the row itself is not redrawn here.
                        DocumentManager.sendDocuments(document.getLocalId());
                    }
                });
                break;
            case SendSuccess:
                sendButton.setText(R.string.sent);
                sendButton.setBackgroundColor(context.getResources().getColor(R.color.common_theme_colorAccept));
                break;
            case SendFail:
                sendButton.setText(R.string.send_again);
                sendButton.setBackgroundColor(Color.parseColor("#FFC823"));
                sendButton.setEnabled(true);
                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The spinner is looked up on the row view captured at bind time and shown
                        // before the resend starts.
                        View progressBar = view.findViewById(R.id.progress_bar);
                        progressBar.setVisibility(View.VISIBLE);
                        DocumentManager.sendDocuments(document.getLocalId());
                    }
                });
                deleteButton.setBackgroundColor(Color.parseColor("#FF0000"));
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion asks for confirmation first; only the positive answer removes
                        // the document from the database by local id, and the negative answer just
                        // closes the dialog.
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        alert.setMessage(R.string.buffor_delete_from_bufor);
                        alert.setPositiveButton(context.getResources().getText(R.string.btn_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                DocumentManager.removeDocumentFromDb(document.getLocalId());
                            }
                        });
                        alert.setNegativeButton(context.getResources().getText(R.string.btn_no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        alert.show();
                    }
                });
                detailsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The toggle's checked state drives the details text: checked shows it,
                        // unchecked removes it from the layout.
                        if (detailsButton.isChecked()) {
                            detailsView.setVisibility(View.VISIBLE);
                        } else {
                            detailsView.setVisibility(View.GONE);
                        }

                    }
                });
                deleteButton.setVisibility(View.VISIBLE);
                detailsButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // The row handles its own tap and passes the position it was bound with to onGroupClick.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGroupClick(v, groupPosition);
            }
        });

        return view;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        // Reads the attachment list stored for this group at construction, at the same positions
        // that getChildrenCount reports.
        final DocumentAttachment attachment = groups.get(groupPosition).getAttachments().get(childPosition);
        if (view == null) {
            view = View.inflate(ContextHelper.getAppContext(), R.layout.activity_document_synchro_attachment, null);
        }
        final TextView item_file_name = (TextView) view.findViewById(R.id.item_filename_tv);
        final TextView item_file_isSend = (TextView) view.findViewById(R.id.item_isSend_tv);
        final Button send_file = (Button) view.findViewById(R.id.item_filesend_button);

        item_file_name.setText(attachment.getFileName());

        // A sent attachment shows the sent label instead of the send button.
        if (attachment.isSend()){
            send_file.setVisibility(View.GONE);
            item_file_isSend.setVisibility(View.VISIBLE);
            item_file_isSend.setText("Załącznik wysłany");
        } else {
            send_file.setVisibility(View.VISIBLE);
            item_file_isSend.setVisibility(View.GONE);
        }
        // The listener is set on every bind, even when the button is hidden, so a recycled row
        // always acts on the attachment it now shows. It sends the whole parent document by the
        // attachment's document id.
        send_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DocumentManager.sendDocuments(attachment.getDocumentId());
            }
        });

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every attachment row can be selected.
        return true;
    }

    /**
     * Does nothing here; a subclass overrides it to react to a tap on a document row.
     */
    protected void onGroupClick(View v, int groupPosition) {}
}
