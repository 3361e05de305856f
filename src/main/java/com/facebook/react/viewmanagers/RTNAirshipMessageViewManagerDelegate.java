/*
 * Routes a property set on a view to its view manager: the messageId key reaches setMessageId, and
 * every other key falls back to the base delegate's setProperty.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.BaseViewManagerInterface;

public class RTNAirshipMessageViewManagerDelegate<T extends View, U extends BaseViewManagerInterface<T> & RTNAirshipMessageViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public RTNAirshipMessageViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "messageId":
        // A null value is passed on as null; any non-String value makes the cast throw
        // ClassCastException.
        mViewManager.setMessageId(view, value == null ? null : (String) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
