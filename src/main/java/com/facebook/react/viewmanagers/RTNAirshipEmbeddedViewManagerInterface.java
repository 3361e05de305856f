/*
 * Lets a view manager take the embeddedId string prop, which may be null.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

public interface RTNAirshipEmbeddedViewManagerInterface<T extends View> {
  void setEmbeddedId(T view, @Nullable String value);
}
