/*
 * Binds app config cards in a grid. An app card shows the installed version with an update or
 * install button, and a group card is shaded by whether it is the expanded one and reports clicks
 * to a GroupCardOnClick listener. Icons come from a cached file icon_<id>.png in the app's private
 * files; when that file is missing, the default logo is shown while loadIcon downloads it, and
 * later binds find it on disk. expandedPosition is shared by updateItems, the click handler and
 * bindModule to pick the highlighted group card.
 */
package pl.melrito.railsmobile.adapters;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import pl.melrito.railsmobile.R;
import pl.melrito.railsmobile.coreApi.providers.CoreApiProvider;
import pl.melrito.railsmobile.coreprovider.adapters.BaseMenuAdapter;
import pl.melrito.railsmobile.coreprovider.dto.config.AppConfig;
import pl.melrito.railsmobile.coreprovider.helpers.ContextHelper;
import pl.melrito.railsmobile.coreprovider.helpers.FileHelper;
import pl.melrito.railsmobile.coreprovider.helpers.PackageHelper;
import pl.melrito.railsmobile.coreprovider.helpers.PsLog;
import pl.melrito.railsmobile.coreprovider.helpers.ThemeModeHelper;
import pl.melrito.railsmobile.coreprovider.helpers.ToastHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ModulesAdapter extends BaseMenuAdapter {

    /**
     * Adapter position of the expanded group card, or -1 when there is none; bindModule compares
     * it with holder.getAdapterPosition().
     */
    int expandedPosition = -1;
    Context context2;
    /**
     * Set by GroupedModulesAdapter on each bind; while it is null, group card clicks do nothing.
     */
    GroupCardOnClick groupCardListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, Object item) {
        bindModule((ModulesHolder) holder, (AppConfig) item);
    }

    /**
     * Sorts the caller's list in place; the raw List type leaves element checks to the casts in
     * bindItem.
     */
    public ModulesAdapter(Context context, List items) {
        super(context, items);
        this.context2 = context;
        //Sort
        Collections.sort(items);
    }


    public ModulesHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.menu_apps, parent, false);
        return new ModulesHolder(view);
    }

    /**
     * Takes the new list as the adapter's own and sorts it in place. expandedPosition becomes -1
     * when no config in it is expanded.
     */
    public void updateItems(List<AppConfig> items) {
        expandedPosition = -1;
        for (AppConfig config : items) {
            if (config.isExpand()) {
                expandedPosition = items.indexOf(config);
            }
        }
        this.items = items;
        //Sort
        Collections.sort(this.items);
        notifyDataSetChanged();
    }

    public void setGroupCardListener(GroupCardOnClick listener) {
        groupCardListener = listener;
    }

    /**
     * Every branch sets the visibility of actionButton and additionalInfo because holders are
     * recycled between app and group cards; leaving one out would show a leftover button or
     * version from an earlier card.
     */
    public void bindModule(final ModulesHolder holder, final AppConfig config) {

        holder.title.setText(config.getNameInMenu());
        holder.title.setTextColor(context.getResources().getColor(R.color.common_theme_textColorPrimary));

        if (!config.isGroup()) {
            final PackageManager pm = ContextHelper.getAppContext().getPackageManager();
            holder.additionalInfo.setVisibility(View.VISIBLE);

            try {
                PackageInfo pi;
                // GET_ACTIVITIES is requested, but only versionName and versionCode are read. A
                // package that is not installed throws NameNotFoundException, which is handled
                // below as the install case.
                pi = pm.getPackageInfo(config.getApp().getPackageName(), PackageManager.GET_ACTIVITIES);
                String installedVersion = pi.versionName;

                holder.additionalInfo.setText(ContextHelper.getPackageContext().getResources().getString(R.string.text_version) + " "
                        + installedVersion);

                int installedVersionCode = pi.versionCode;
                // Update is offered only when the installed code is strictly lower: installed 5
                // against last 6 shows the button, and 6 against 6 hides it.
                if (installedVersionCode < config.getApp().getLastVersionCode()) {
                    holder.additionalInfo.setTextColor(context.getResources().getColor(R.color.common_theme_cardMenu_newVersionAvailable));
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setText(R.string.text_update);
                    holder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PackageHelper.updateApp(context2, config.getApp());
                            }
                    });
                } else {
                    holder.additionalInfo.setTextColor(context.getResources().getColor(R.color.common_theme_textColorSecondary));
                    holder.actionButton.setVisibility(View.GONE);
                }
            } catch (PackageManager.NameNotFoundException e) {
                holder.additionalInfo.setText(context.getString(R.string.app_is_not_installed));
                holder.additionalInfo.setTextColor(context.getResources().getColor(R.color.common_theme_cardMenu_appNotInstalled));
                holder.actionButton.setText(R.string.text_install);
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PackageHelper.updateApp(context2, config.getApp());
                    }
                });
            }


            holder.cardView.setBackgroundColor(context2.getResources().getColor(R.color.common_theme_cardBackground));
        } else {
            holder.actionButton.setVisibility(View.GONE);
            holder.additionalInfo.setVisibility(View.GONE);
            // Only the group card at expandedPosition gets the lighter colour; the other group
            // cards get the second shade.
            holder.cardView.setBackgroundColor(context2.getResources().getColor(expandedPosition == holder.getAdapterPosition() ? R.color.colorPrimaryLight : R.color.colorPrimaryLightSecond));
        }

        // An icon id of 0 skips the file lookup and shows the bundled logo.
        if (config.getIconId() == 0) {
            Glide.with(context).load(R.drawable.logo).into(holder.thumbnail);
        } else {
            try {
                File local = context.getFileStreamPath("icon_" + config.getIconId() + ".png");
                // A cached file is decoded and tinted for the theme. Otherwise the logo stands in
                // while the download runs, and the first bind after it finishes reads the file.
                if (local.exists()) {
                    Drawable d = Drawable.createFromPath(local.getPath());
                    ThemeModeHelper.tintDrawable(d);
                    holder.thumbnail.setImageDrawable(d);
                } else {
                    Glide.with(context).load(R.drawable.logo).into(holder.thumbnail);
                    loadIcon(config.getIconId(), holder.thumbnail);
                }
            } catch (IllegalArgumentException e) {
                Glide.with(context).load(R.drawable.logo).into(holder.thumbnail);
                PsLog.debug("error", e.getMessage());
            }
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A click on a config that PackageHelper reports as not up to date shows a toast
                // and stops, for both apps and groups.
                if (!PackageHelper.isConfigUpToDate(config)) {
                    ToastHelper.showToast(ContextHelper.getPackageContext().getString(R.string.msg_application_not_installed));
                    return;
                }

                if (!config.isGroup()) {
                    Intent intent = new Intent();
                    // Explicit intent, with the package taken from the app entry and the class
                    // from getIntentWithNamespace. NEW_TASK is needed because the start goes
                    // through the application context rather than an activity.
                    intent.setComponent(new ComponentName(config.getApp().getPackageName(), config.getIntentWithNamespace()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ContextHelper.getAppContext().startActivity(intent);
                } else {
                    if (groupCardListener != null) {
                        // expandedPosition is read from the flag before the listener flips it:
                        // clicking an expanded group sets -1, and clicking a collapsed one sets
                        // its own position.
                        expandedPosition = config.isExpand() ? -1 : holder.getAdapterPosition();
                        groupCardListener.onGroupCardClick(config);
                        notifyDataSetChanged();
                    }
                }
            }
        };
        // The icon and the whole card both run the same action.
        holder.thumbnail.setOnClickListener(listener);
        holder.itemView.setOnClickListener(listener);
    }

    /**
     * Fetches the icon with this id through CoreApiProvider. Retrofit calls onResponse for any
     * HTTP reply and onFailure when no reply arrives.
     */
    private void loadIcon(final int id, final ImageView icon) {
        Callback<ResponseBody> callback = new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.isSuccessful()) {
                    PsLog.debug("jc", "server contacted and has file");

                    // The body is saved as icon_<id>.png, the name bindModule checks. The Glide
                    // load from that file runs whether or not the write succeeded, and
                    // writtenToDisk is only logged.
                    boolean writtenToDisk = FileHelper.downloadToFile(response.body(), "icon_" + id + ".png");
                    try {
                        Glide.with(context).load(new File(
                                context.getFileStreamPath("icon_" + id + ".png").getAbsolutePath())
                        ).into(icon);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    PsLog.debug("jc", "file download was a success? " + writtenToDisk);
                } else {
                    PsLog.debug("jc", "server contact failed");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                PsLog.error("jc", "error");
            }
        };

        CoreApiProvider.getInstance().getFile(callback, id);
    }

    public interface GroupCardOnClick {
        void onGroupCardClick(AppConfig appConfig);
    }
}
