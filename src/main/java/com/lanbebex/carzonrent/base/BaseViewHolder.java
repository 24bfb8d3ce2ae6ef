/*
 * Base for RecyclerView holders; subclasses fill their item view for an adapter position in
 * onBind.
 */
package com.lanbebex.carzonrent.base;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public abstract void onBind(int position);
}
