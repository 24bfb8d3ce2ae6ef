/*
 * Plain holder of a fragment, its name, a fragment to remove and an add-or-remove flag, each set
 * and read through its own accessor.
 */
package com.lanbebex.carzonrent.model;

import androidx.fragment.app.Fragment;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class FragmentTransactionModel {

    private Fragment fragment;

    private String fragmentName;

    private Fragment removalFragment;

    /**
     * False until setRemove is called.
     */
    private boolean addRemove;

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public String getFragmentName() {
        return fragmentName;
    }

    public void setFragmentName(String fragmentName) {
        this.fragmentName = fragmentName;
    }

    public Fragment getRemovalFragment() {
        return removalFragment;
    }

    public void setRemovalFragment(Fragment removalFragment) {
        this.removalFragment = removalFragment;
    }

    public boolean isAddRemove() {
        return addRemove;
    }

    /**
     * Sets the addRemove flag that isAddRemove returns, despite the different name.
     */
    public void setRemove(boolean remove) {
        this.addRemove = remove;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
