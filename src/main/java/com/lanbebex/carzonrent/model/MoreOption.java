/*
 * Immutable pair of an option label and its drawable, both fixed by the constructor.
 */
package com.lanbebex.carzonrent.model;

import android.graphics.drawable.Drawable;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class MoreOption {

    private final String optionName;

    private final Drawable optionImage;

    public MoreOption(String optionName, Drawable optionImage) {
        this.optionName = optionName;
        this.optionImage = optionImage;
    }

    public String getOptionName() {
        return optionName;
    }

    public Drawable getOptionImage() {
        return optionImage;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
