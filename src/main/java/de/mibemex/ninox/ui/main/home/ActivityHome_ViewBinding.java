/*
 * Binds ActivityHome's webView field to the required R.id.webView view in source, cast to WebView,
 * and clears it again on unbind.
 */
package de.mibemex.ninox.ui.main.home;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import de.mibemex.ninox.R;

public class ActivityHome_ViewBinding implements Unbinder {
  public ActivityHome target;

  public ActivityHome_ViewBinding(ActivityHome target, View source) {
    this.target = target;

    target.webView = Utils.castView(Utils.findRequiredView(source, R.id.webView, "field 'webView'"), R.id.webView, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    ActivityHome target = this.target;
    // Nulling target before clearing fields makes unbind single-use, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
  }
}
