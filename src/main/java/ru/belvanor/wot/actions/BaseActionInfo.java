/*
 * Base type for an action entry: holds its display name, description and icon, and leaves the
 * click behaviour to each subclass.
 */
package ru.belvanor.wot.actions;

import android.graphics.drawable.Drawable;

public abstract class BaseActionInfo {

    public String nameActions;
    public String description;
    public Drawable icon;

    public BaseActionInfo(String nameActions, String description, Drawable icon) {
        this.nameActions = nameActions;
        this.description = description;
        this.icon = icon;
    }

    public abstract void onClick();

}
