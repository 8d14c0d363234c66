/*
 * Shows a list of item presenters in a RecyclerView: each row is the given data-binding layout
 * with its item bound as the layout's presenter variable.
 */
package com.bratabex.inappbilling.view.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import org.renvavel.docscanner.BR;

import java.util.List;

/**
 * Gives every row the same data-binding layout and binds the item at its position as the layout's
 * presenter variable, so any layout used here must declare a variable named presenter. The list is
 * stored as given, not copied, and getItemCount reads its size live.
 */
public class PresenterListAdapter extends RecyclerView.Adapter<PresenterListAdapter.BindingHolder> {

    private final int layoutId;
    private final List<?> presenters;

    public PresenterListAdapter(int layoutId, List<?> presenters) {
        this.layoutId = layoutId;
        this.presenters = presenters;
    }

    @NonNull
    @Override
    public BindingHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new BindingHolder(DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BindingHolder holder, int position) {
        holder.binding.setVariable(BR.presenter, presenters.get(position));
        // Applies the new presenter at once rather than on the next frame, so a recycled row does
        // not briefly show the previous item's values.
        holder.binding.executePendingBindings();
    }

    @Override
    public int getItemCount() {
        return presenters.size();
    }

    /**
     * Keeps the row's binding so that rebinding a recycled row needs no new inflation.
     */
    static class BindingHolder extends RecyclerView.ViewHolder {

        final ViewDataBinding binding;

        BindingHolder(ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
