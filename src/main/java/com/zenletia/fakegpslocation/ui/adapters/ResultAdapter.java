/*
 * Adapter that shows LocationResult items with the item_result layout; its holder binds no data,
 * so binding only sets up the inherited click handling. It keeps the parent's context from holder
 * creation and a query string set through setQuery.
 */
package com.zenletia.fakegpslocation.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenletia.fakegpslocation.R;
import com.zenletia.fakegpslocation.models.LocationResult;

public class ResultAdapter extends BaseAdapter<LocationResult, ResultAdapter.ViewHolder> {

    private String query = "";
    private Context context;

    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_result, parent, false);

        // Overwritten on each holder creation, so it holds the context of the most recent parent.
        context = parent.getContext();

        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
