/*
 * Gives typed access to the gallery layout's RecyclerView and implements the binding hooks as
 * no-ops, because the layout binds no variables or observable fields.
 */
package com.prinetec.phototouchpass_hi.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prinetec.phototouchpass_hi.R;

/**
 * The binding of layout activity_gallary, as the data-binding compiler of a Gradle build would
 * generate it. The layout has no variables.
 */
public class ActivityGallaryBinding extends ViewDataBinding {

    /**
     * Looked up once by id in the constructor; it is null if the root has no view with the id
     * recycler.
     */
    public final RecyclerView recycler;

    public ActivityGallaryBinding(DataBindingComponent bindingComponent, View root) {
        // The 0 is the number of observed local fields, which matches onFieldChange never
        // reporting a change.
        super(bindingComponent, root, 0);
        recycler = root.findViewById(R.id.recycler);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returning false tells the caller that this layout does not use the variable id.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
