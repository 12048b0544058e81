/*
 * Builds the navigation drawer's list and routes taps from it. onCreateView fills a RecyclerView
 * with the items from getData and gives each row a click listener while the row is attached. setUp
 * stores the activity's drawer and the container view, and connects the toolbar toggle. A tap
 * closes the drawer only after setUp has run, and reports the position only when a listener is
 * set, so these two may be supplied in either order.
 */
package pl.melrito.railsmobile.coreprovider.fragments;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.adapters.NavigationDrawerAdapter;
import pl.melrito.railsmobile.coreprovider.dto.NavDrawerItem;

/**
 * The side menu: the entries of R.array.nav_drawer_labels with the icons of
 * R.array.nav_drawer_images. A tap closes the drawer and tells the listener which entry it was.
 */
public class SideMenuFragmentDrawer extends Fragment {

    /**
     * Receives the tapped row view and its adapter position, which equals the index in the labels
     * array.
     */
    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);
    }

    private RecyclerView recyclerView;
    private DrawerLayout drawerLayout;
    private View containerView;
    private FragmentDrawerListener drawerListener;

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    /**
     * The number of labels drives the loop, so the icon array needs at least as many entries. An
     * icon entry that holds no resource gives the default 0.
     */
    private List<NavDrawerItem> getData() {
        List<NavDrawerItem> data = new ArrayList<>();
        String[] titles = getResources().getStringArray(R.array.nav_drawer_labels);
        TypedArray images = getResources().obtainTypedArray(R.array.nav_drawer_images);
        for (int i = 0; i < titles.length; i++) {
            data.add(new NavDrawerItem(titles[i], images.getResourceId(i, 0)));
        }
        // recycle must come after the last getResourceId call; the TypedArray is not used after
        // it.
        images.recycle();
        return data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_side_menu_drawer, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new NavigationDrawerAdapter(getActivity(), getData()));
        // Listeners are attached as rows appear and removed on detach, so a recycled row view
        // never keeps a listener from an earlier binding.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is looked up at click time because row views are reused. A
                        // view that is no longer bound gives NO_POSITION, and then no item is
                        // reported.
                        int position = recyclerView.getChildAdapterPosition(v);
                        // Both stay null until setUp runs, and until then a tap does not close the
                        // drawer.
                        if (drawerLayout != null && containerView != null) {
                            drawerLayout.closeDrawer(containerView);
                        }
                        if (drawerListener != null && position != RecyclerView.NO_POSITION) {
                            drawerListener.onDrawerItemSelected(v, position);
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                view.setOnClickListener(null);
            }
        });
        return recyclerView;
    }

    /**
     * Uses getActivity, so it must be called while the fragment is attached. fragmentId is the id
     * of this fragment's container in the activity, and closeDrawer later uses that view.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        this.containerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // Makes the toggle's icon match the drawer's current open or closed state.
        toggle.syncState();
    }
}
