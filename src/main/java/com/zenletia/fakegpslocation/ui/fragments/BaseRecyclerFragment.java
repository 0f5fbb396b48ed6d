/*
 * Base fragment that finds a list, an empty-state view, a progress bar and a pull-to-refresh
 * layout in rootView, then switches between list, empty state and progress from the adapter's item
 * count. initializeRecycler must run before showProgress or refreshEmptyView, since both use the
 * views it looks up, and a subclass must set adapter before either call. onRefresh does nothing
 * here.
 */
package com.zenletia.fakegpslocation.ui.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenletia.fakegpslocation.R;
import com.zenletia.fakegpslocation.ui.adapters.BaseAdapter;

public class BaseRecyclerFragment<ADAPTER extends BaseAdapter> extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener {

    protected ImageView ivEmpty;
    protected View emptyView;
    protected TextView tvEmpty;
    protected ProgressBar pbEmpty;
    protected ADAPTER adapter;
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;

    protected void initializeRecycler(int columns) {
        recyclerView = (RecyclerView) rootView.findViewById(android.R.id.list);
        emptyView = rootView.findViewById(R.id.emptyView);
        tvEmpty = (TextView) rootView.findViewById(R.id.tvEmpty);
        ivEmpty = (ImageView) rootView.findViewById(R.id.ivEmpty);
        pbEmpty = (ProgressBar) rootView.findViewById(R.id.pbEmpty);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // More than one column gives a grid, so 2 yields a two-column grid while 1 or 0 yields a
        // vertical list.
        if (columns > 1) {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columns));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
    }

    @Override
    protected void showProgress(boolean state) {
        // Saves the empty view's visibility before hiding it; when progress ends it is restored
        // and then recalculated by refreshEmptyView.
        int visibility = emptyView.getVisibility();
        if (state) {
            pbEmpty.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            pbEmpty.setVisibility(View.GONE);
            emptyView.setVisibility(visibility);
        }

        if (!state) {
            refreshEmptyView();
        }
    }

    protected void refreshEmptyView() {
        if (adapter.getItemCount() != 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        // Also stops any pull-to-refresh spinner still running.
        swipeRefreshLayout.setRefreshing(false);
    }


    @Override
    public void onRefresh() {

    }

}
