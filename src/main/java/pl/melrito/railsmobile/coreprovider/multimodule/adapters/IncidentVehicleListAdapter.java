/*
 * Binds incident records for a vehicle to list rows, choosing between two row layouts by
 * configuration. Three flags are read once from ConfigHelper in the constructor: showStatusComment
 * selects the layout with status, comment and a comment button, tolConfirmEnabled shows the action
 * controls, and dsatVisible allows the DSAT marker. createRowView hands each item through
 * getVehicleView to bindView. bindView inflates or reuses a row, caches its views in a holder kept
 * as the view tag, and attaches click listeners that report the row position to onActionClick.
 */
package pl.melrito.railsmobile.coreprovider.multimodule.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.adapters.BaseArrayListAdapter;
import pl.melrito.railsmobile.coreprovider.config.ConfigHelper;
import pl.melrito.railsmobile.coreprovider.helpers.DateFormatProvider;
import pl.melrito.railsmobile.coreprovider.multimodule.dto.IncidentVehicle;
import pl.melrito.railsmobile.coreprovider.multimodule.enums.IncidentRealizeStatusEnum;

public class IncidentVehicleListAdapter extends BaseArrayListAdapter {

    /**
     * Does nothing here. Both listener classes call it with the clicked view and the row position,
     * so a subclass overrides it to react.
     */
    protected void onActionClick(View view, int position) {

    }

    /**
     * Loaded by loadConfig during construction and never read again, so one adapter always uses
     * one layout and the holder cast stays valid for reused rows.
     */
    boolean showStatusComment = false;
    boolean tolConfirmEnabled = false;
    boolean dsatVisible = false;

    public IncidentVehicleListAdapter(Context context, List<IncidentVehicle> mItems) {
        super(context, mItems);
        loadConfig();
    }

    @Override
    public View createRowView(int position, Object item, View convertView) {
        // The base adapter hands items over as Object, so each item must be an IncidentVehicle or
        // the cast throws ClassCastException.
        return getVehicleView(position, (IncidentVehicle) item, convertView);
    }

    private void loadConfig() {
        showStatusComment = ConfigHelper.getInstance().checkResources("IncidentShowStatusComment");
        tolConfirmEnabled = ConfigHelper.getInstance().checkResources("TOLIncidentVehicleConfirm");
        dsatVisible = ConfigHelper.getInstance().checkResources("DSATIncidentsVisible");
    }

    public View bindView(int position, IncidentVehicle item, View convertView) {

        IncidentVehicle mIndentVehicle = item;
        View vi = convertView;
        // Comment layout: besides the plain fields it shows the realisation status, the
        // realisation comment, a comment button and an actions layout.
        if (showStatusComment) {
            ViewHolderItemComment holder = null;
            if (convertView == null) {
                vi = View.inflate(getContext(), R.layout.multimodule_incident_vehicle_list_comment, null);
                holder = new ViewHolderItemComment();
                // The item must be non-null when a row is inflated, because its id is read here
                // before the null check below.
                holder.id = mIndentVehicle.getId();
                holder.createDateView = (TextView) vi.findViewById(R.id.tv_incident_createDate);
                holder.creatorView = (TextView) vi.findViewById(R.id.tv_incident_creatorId);
                holder.descriptionView = (TextView) vi.findViewById(R.id.tv_incident_description);
                holder.dsatView = (TextView) vi.findViewById(R.id.tv_incident_dSAT);
                holder.commentView = (TextView) vi.findViewById(R.id.tv_incident_comment);
                holder.statusView = (TextView) vi.findViewById(R.id.tv_incident_status);
                holder.actionsLayout = (LinearLayout) vi.findViewById(R.id.ll_incident_actions);
                holder.actionButton = (Button) vi.findViewById(R.id.btn_incident_action);
                holder.commentButton = (Button) vi.findViewById(R.id.btn_incident_comment);

                vi.setTag(holder);
            } else
                holder = (ViewHolderItemComment) vi.getTag();
            // The listeners are set on every bind, so a recycled row acts on the position it shows.
            holder.actionButton.setOnClickListener(new CommentRowActionClickListener(this, position));
            // Both buttons share one listener type; onActionClick receives the clicked view, which
            // is what tells them apart.
            holder.commentButton.setOnClickListener(new CommentRowActionClickListener(this, position));

            // For a null item nothing is rebound, so a reused row keeps the values of the item it
            // showed before.
            if (mIndentVehicle != null) {
                String createDate = "";
                if (mIndentVehicle.getCreateDate() != null)
                    createDate = DateFormatProvider.dateFormat.format(mIndentVehicle.getCreateDate());
                holder.createDateView.setText(createDate);

                String creatorId = "";
                if (mIndentVehicle.getCreatedByWorkerId() != null)
                    creatorId = mIndentVehicle.getCreatedByWorkerId();
                holder.creatorView.setText(creatorId);

                String description = "";
                // TextUtils.isEmpty treats null and an empty string alike and leaves the
                // description blank in either case.
                if (!TextUtils.isEmpty(mIndentVehicle.getDescription()))
                    description = mIndentVehicle.getDescription();
                holder.descriptionView.setText(description);

                // One visibility value drives both the actions layout and the action button.
                int visibility = tolConfirmEnabled ? View.VISIBLE : View.GONE;
                holder.actionsLayout.setVisibility(visibility);
                holder.actionButton.setVisibility(visibility);

                if (dsatVisible) {
                    // getFromDSAT is a Boolean, so null is checked before unboxing and counts as
                    // not from DSAT.
                    if (mIndentVehicle.getFromDSAT() != null && mIndentVehicle.getFromDSAT()) {
                        holder.dsatView.setText(R.string.rst_usterka_dsat);
                        holder.dsatView.setVisibility(View.VISIBLE);
                    } else
                        holder.dsatView.setVisibility(View.GONE);
                } else
                    holder.dsatView.setVisibility(View.GONE);

                if (showStatusComment) {
                    Integer status = mIndentVehicle.getRealizeStatus();
                    if (status != null) {
                        // The stored integer is mapped to an IncidentRealizeStatusEnum. A null
                        // status, or a code for which get returns null, hides the status line
                        // instead of showing stale text.
                        IncidentRealizeStatusEnum realizeStatus = IncidentRealizeStatusEnum.get(status);
                        if (realizeStatus != null) {
                            holder.statusView.setVisibility(View.VISIBLE);
                            holder.statusView.setText(realizeStatus.getName());
                        } else
                            holder.statusView.setVisibility(View.GONE);
                    } else
                        holder.statusView.setVisibility(View.GONE);


                    // The realisation comment line appears only when it has text; otherwise it is
                    // hidden, so a reused row drops an earlier comment.
                    if (!TextUtils.isEmpty(mIndentVehicle.getRealiseComment())) {
                        holder.commentView.setVisibility(View.VISIBLE);
                        holder.commentView.setText(mIndentVehicle.getRealiseComment());
                    } else
                        holder.commentView.setVisibility(View.GONE);
                } else {
                    holder.statusView.setVisibility(View.GONE);
                    holder.commentView.setVisibility(View.GONE);
                }
            }
        } else {
            // Plain layout: only the date, creator, description, DSAT marker and action button,
            // with no status or comment.
            ViewHolderItem holder = null;
            if (convertView == null) {
                vi = View.inflate(getContext(), R.layout.multimodule_incident_vehicle_list_row, null);
                holder = new ViewHolderItem();
                holder.id = mIndentVehicle.getId();
                holder.createDateView = (TextView) vi.findViewById(R.id.incident_CreateDate);
                holder.creatorView = (TextView) vi.findViewById(R.id.incident_CreatedByWorkerId);
                holder.descriptionView = (TextView) vi.findViewById(R.id.incident_Description);
                holder.dsatView = (TextView) vi.findViewById(R.id.incident_dSAT);
                holder.actionButton = (Button) vi.findViewById(R.id.action_button);

                vi.setTag(holder);
            } else
                holder = (ViewHolderItem) vi.getTag();
            // A new listener on each bind ties the button to the position now shown, as in the
            // comment layout.
            holder.actionButton.setOnClickListener(new RowActionClickListener(this, position));

            if (mIndentVehicle != null) {
                if (mIndentVehicle.getCreateDate() != null)
                    holder.createDateView.setText(DateFormatProvider.dateFormat.format(mIndentVehicle.getCreateDate()));
                else
                    holder.createDateView.setText("");
                if (mIndentVehicle.getCreatedByWorkerId() != null)
                    holder.creatorView.setText(mIndentVehicle.getCreatedByWorkerId());
                else
                    holder.creatorView.setText("");
                // Here only null is checked, but an empty description shows the same blank text as
                // in the comment layout.
                if (mIndentVehicle.getDescription() != null)
                    holder.descriptionView.setText(mIndentVehicle.getDescription());
                else
                    holder.descriptionView.setText("");

                // The action button follows tolConfirmEnabled; this layout has no separate actions
                // container.
                if (tolConfirmEnabled)
                    holder.actionButton.setVisibility(View.VISIBLE);
                else
                    holder.actionButton.setVisibility(View.GONE);

                if (dsatVisible) {
                    if (mIndentVehicle.getFromDSAT() != null && mIndentVehicle.getFromDSAT()) {
                        holder.dsatView.setText(R.string.rst_usterka_dsat);
                        holder.dsatView.setVisibility(View.VISIBLE);
                    } else {
                        holder.dsatView.setVisibility(View.GONE);
                    }
                } else {
                    holder.dsatView.setVisibility(View.GONE);
                }

            }
        }
        return vi;
    }

    /**
     * Public entry point that binds a row; createRowView routes through it.
     */
    public View getVehicleView(int position, IncidentVehicle incidentVehicle, View convertView) {
        return bindView(position, incidentVehicle, convertView);
    }

    /**
     * Holds the adapter and the position fixed at bind time. A click forwards both the view and
     * that position to onActionClick.
     */
    static class CommentRowActionClickListener implements View.OnClickListener {
        final IncidentVehicleListAdapter adapter;
        final int position;

        CommentRowActionClickListener(IncidentVehicleListAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            adapter.onActionClick(v, position);
        }
    }

    /**
     * Same forwarding as CommentRowActionClickListener, used by the plain layout's action button.
     */
    static class RowActionClickListener implements View.OnClickListener {
        final IncidentVehicleListAdapter adapter;
        final int position;

        RowActionClickListener(IncidentVehicleListAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            adapter.onActionClick(v, position);
        }
    }

    /**
     * Caches the plain row's views as its tag, so findViewById runs only when a row is first
     * inflated; id is the item id taken at that moment.
     */
    static class ViewHolderItem {
        int id;
        TextView createDateView;
        TextView creatorView;
        TextView descriptionView;
        TextView dsatView;
        Button actionButton;
    }

    /**
     * Cache for the comment layout's views, stored as the row tag in the same way.
     */
    static class ViewHolderItemComment {
        int id;
        TextView createDateView;
        TextView creatorView;
        TextView descriptionView;
        TextView dsatView;
        TextView commentView;
        TextView statusView;
        Button actionButton;
        Button commentButton;
        LinearLayout actionsLayout;
    }
}
