/*
 * Generic RecyclerView adapter that keeps its items in one list and pairs each list change with
 * the matching notify call, so subclasses only create and fill view holders. Binding attaches a
 * click handler that reports the holder's current position and the bound item to an optional
 * listener. Items can be appended, prepended, replaced, swapped wholesale or trimmed from the end.
 * setAnimation plays an entry animation only for positions beyond the furthest one animated so
 * far, and clear resets that mark.
 */
package com.zenletia.fakegpslocation.ui.adapters;

import android.support.annotation.AnimRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T, VHG extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VHG> {

    /**
     * Highest position animated so far; -1 means none, so position 0 is animated first.
     */
    protected int lastPosition = -1;

    protected RecyclerListener<T> listener;

    protected int positionForRemove;
    protected T itemToRemove;

    protected ArrayList<T> recyclerObjects = new ArrayList<>();

    public int getPositionForRemove() {
        return positionForRemove;
    }

    @Override
    public int getItemCount() {
        return recyclerObjects == null ? 0 : recyclerObjects.size();
    }

    @Override
    public void onBindViewHolder(final VHG holder, final int position) {
        // The click handler captures this bind-time object and asks the holder for its current
        // position, which inserts or removals without a rebind have moved.
        final T object = recyclerObjects.get(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onObjectSelectListener(holder.getAdapterPosition(), object);
                }
            }
        });
    }

    public static class VH extends RecyclerView.ViewHolder {

        public VH(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onViewDetachedFromWindow(VHG holder) {
        super.onViewDetachedFromWindow(holder);
        holder.itemView.clearAnimation();
    }

    public void setListener(RecyclerListener<T> listener) {
        this.listener = listener;
    }

    public interface RecyclerListener<T> {
        void onObjectSelectListener(int position, T object);
    }

    public void addObjects(List<T> objects) {
        for (T object : objects) {
            recyclerObjects.add(object);
            // Notifying after each add makes the index the just-added last slot; with three items
            // already present, the first new one is notified at 3.
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public void addObject(T object) {
        recyclerObjects.add(0, object);
        notifyItemInserted(0);
    }

    public void removeLast() {
        if (getItemCount() > 0) {
            recyclerObjects.remove(getItemCount() - 1);
            // After removal the count equals the removed index, so with five items index 4 is
            // removed and then notified.
            notifyItemRemoved(getItemCount());
        }
    }

    public void addNormalObject(T object) {
        recyclerObjects.add(object);
        notifyItemInserted(getItemCount() - 1);
    }

    public void setNormalObjects(List<T> objects) {
        recyclerObjects.clear();
        recyclerObjects.addAll(objects);
        notifyDataSetChanged();
    }

    public void clear() {
        lastPosition = -1;
        recyclerObjects.clear();
        notifyDataSetChanged();
    }

    public void updateItem(T object, int position) {
        recyclerObjects.set(position, object);
        notifyItemChanged(position);
    }

    public T getItemToRemove() {
        return itemToRemove;
    }

    public List<T> getItems() {
        return recyclerObjects;
    }

    public void setAnimation(View view, int position, @AnimRes int anim) {
        // Scrolling back to a lower position does not replay the animation.
        if (position > lastPosition) {
            view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), anim));
            lastPosition = position;
        }
    }
}
