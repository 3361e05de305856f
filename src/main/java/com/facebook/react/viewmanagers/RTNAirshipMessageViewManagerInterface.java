/*
 * Lets a view manager take the messageId string prop, which may be null.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

public interface RTNAirshipMessageViewManagerInterface<T extends View> {
  void setMessageId(T view, @Nullable String value);
}
