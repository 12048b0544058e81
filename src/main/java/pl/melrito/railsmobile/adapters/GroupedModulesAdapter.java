/*
 * Lays out app configs as a grid of rows, each row showing columnCount cards through a nested
 * ModulesAdapter, with a second nested grid under the row that lists the apps of an expanded
 * group. The shared configs list is sorted once at construction and then read by every bind. The
 * group-card click handler changes the expand flags on that same list and calls
 * notifyDataSetChanged, so every row rebinds and works out again whether its group panel is
 * visible. After a click at most one group stays expanded, because the handler collapses all
 * others.
 */
package pl.melrito.railsmobile.adapters;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.melrito.railsmobile.R;
import pl.melrito.railsmobile.coreprovider.adapters.GridSpacingItemDecoration;
import pl.melrito.railsmobile.coreprovider.dto.config.AppConfig;

public class GroupedModulesAdapter extends RecyclerView.Adapter {

    /**
     * Cards per row, and also the span count of both nested grids; it must be positive, since
     * getItemCount divides by it.
     */
    int columnCount = 2;
    List<AppConfig> configs;
    private Context context;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGroupedHolder((GroupedModulesHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Row count rounded up; with columnCount 2, five configs give (5 + 1) / 2 = 3 rows and four
        // give 2.
        return (configs.size() + columnCount - 1) / columnCount;
    }

    /**
     * Sorts the caller's list in place, so the caller sees the new order too; AppConfig's natural
     * ordering decides where each card sits.
     */
    public GroupedModulesAdapter(Context context, List<AppConfig> items, int columnCount) {
        this.configs = items;
        this.columnCount = columnCount;
        this.context = context;
        //Sort
        Collections.sort(configs);
    }

    public GroupedModulesHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.main_menu_row
                        , parent
                        , false);
        return new GroupedModulesHolder(context, view);
    }

    /**
     * Binds row position to configs from position*columnCount up to columnCount entries, cut off
     * at the list end. With columnCount 2 and five configs, position 2 gives start 4 and takes
     * only index 4, so the last row has one card.
     */
    public void bindGroupedHolder(GroupedModulesHolder holder, int position) {
        int start = position * columnCount;
        List<AppConfig> items = new ArrayList<>();
        boolean isGroupChoosen = false;
        for (int i = start; i < (start + columnCount); i++) {
            if (configs.size() > i) {
                AppConfig config = configs.get(i);
                items.add(config);
                // An expanded group with at least one app fills the lower grid, and if a row held
                // several expanded groups the last one bound would win. The group's own app list
                // is handed to updateItems, which keeps it and sorts it in place.
                if (config.isExpand() && config.getAppsInGroup().size() > 0) {
                    if (holder.groupedAppsRecycler.getAdapter() != null && holder.groupedAppsRecycler.getAdapter() instanceof ModulesAdapter) {
                        ModulesAdapter groupedAdapter = ((ModulesAdapter) holder.groupedAppsRecycler.getAdapter());
                        groupedAdapter.updateItems(config.getAppsInGroup());
                        isGroupChoosen = true;
                    }
                }
            }
        }

        if (holder.groupCardRecycler.getAdapter() != null && holder.groupCardRecycler.getAdapter() instanceof ModulesAdapter) {
            ModulesAdapter adapter = (ModulesAdapter) holder.groupCardRecycler.getAdapter();
            adapter.updateItems(items);
            // The listener is set again on every bind. It walks the whole configs list, not only
            // this row, toggling the clicked group (matched by a non-null guid) and collapsing
            // everything else.
            adapter.setGroupCardListener(new ModulesAdapter.GroupCardOnClick() {
                @Override
                public void onGroupCardClick(AppConfig config) {
                    for (AppConfig c : configs) {
                        if (c.isGroup() && c.getGuidId() != null && c.getGuidId().equals(config.getGuidId())) {
                            c.setExpand(!c.isExpand());
                        } else {
                            c.setExpand(false);
                        }
                    }
                    // Rebinds every row so each one reads the new flags and decides its panel
                    // visibility again.
                    notifyDataSetChanged();
                }
            });
        }
        // Set on each bind because holders are recycled; a row with no expanded group hides its
        // lower grid.
        holder.groupedAppsRecycler.setVisibility(isGroupChoosen ? View.VISIBLE : View.GONE);
    }

    /**
     * Inner class, so its grids read the enclosing adapter's columnCount. Each holder gets its own
     * two ModulesAdapters over empty lists, and bindGroupedHolder fills them only when they are
     * ModulesAdapter instances.
     */
    public class GroupedModulesHolder extends RecyclerView.ViewHolder {

        RecyclerView groupCardRecycler;
        RecyclerView groupedAppsRecycler;

        public GroupedModulesHolder(Context context, View itemView) {
            super(itemView);
            groupCardRecycler = (RecyclerView) itemView.findViewById(R.id.group_card_recycler_view);
            groupedAppsRecycler = (RecyclerView) itemView.findViewById(R.id.grouped_apps_recycler_view);

            //Group Card Layout
            RecyclerView.LayoutManager groupCardLayoutManager = new GridLayoutManager(context, columnCount);
            groupCardRecycler.setLayoutManager(groupCardLayoutManager);
            groupCardRecycler.addItemDecoration(new GridSpacingItemDecoration());
            groupCardRecycler.setItemAnimator(new DefaultItemAnimator());

            ModulesAdapter groupCardAdapter = new ModulesAdapter(context, new ArrayList());
            groupCardRecycler.setAdapter(groupCardAdapter);

            //Grouped Apps Layout
            RecyclerView.LayoutManager groupedAppsLayoutManager = new GridLayoutManager(context, columnCount);
            groupedAppsRecycler.setLayoutManager(groupedAppsLayoutManager);
            groupedAppsRecycler.addItemDecoration(new GridSpacingItemDecoration());
            groupedAppsRecycler.setItemAnimator(new DefaultItemAnimator());

            ModulesAdapter groupedAppsAdapter = new ModulesAdapter(context, new ArrayList());
            groupedAppsRecycler.setAdapter(groupedAppsAdapter);
        }
    }
}
