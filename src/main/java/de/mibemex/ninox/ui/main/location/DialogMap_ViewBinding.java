/*
 * Connects DialogMap's views and click handlers to a source view and releases them later. The
 * constructor looks up each required view by id through ButterKnife's Utils, which fails if an id
 * is absent, and casts it into the matching DialogMap field. The five clickable views also get a
 * listener that forwards to the matching DialogMap method. They are kept in their own fields so
 * unbind can detach them after target's fields are nulled.
 */
package de.mibemex.ninox.ui.main.location;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import butterknife.Unbinder;

import com.google.android.gms.maps.MapView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.mibemex.ninox.R;
import de.mibemex.ninox.customview.AppTextView;

public class DialogMap_ViewBinding implements Unbinder {
  public DialogMap target;

  /**
   * These hold the same views as the target fields, so listeners can still be removed after target
   * is released.
   */
  public View ivBackArrowView;

  public View tvSaveView;

  public View tvMapView;

  public View tvSatelliteView;

  public View tvHybridView;

  public DialogMap_ViewBinding(final DialogMap target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ivBackArrow, "field 'ivBackArrow' and method 'onIvBackArrowClicked'");
    target.ivBackArrow = Utils.castView(view, R.id.ivBackArrow, "field 'ivBackArrow'", ImageView.class);
    ivBackArrowView = view;
    // ButterKnife's debouncing listener drops a click that arrives before the previous one was
    // processed, so a quick double tap on back runs onIvBackArrowClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onIvBackArrowClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSave, "field 'tvSave' and method 'onTvSaveClicked'");
    target.tvSave = Utils.castView(view, R.id.tvSave, "field 'tvSave'", AppTextView.class);
    tvSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTvSaveClicked();
      }
    });
    // rlTop, mapView, rlBottom and searchView get no listener. mapView must be bound before
    // DialogMap.P reads mapView.b.
    target.rlTop = Utils.castView(Utils.findRequiredView(source, R.id.rlTop, "field 'rlTop'"), R.id.rlTop, "field 'rlTop'", RelativeLayout.class);
    target.mapView = Utils.castView(Utils.findRequiredView(source, R.id.mapView, "field 'mapView'"), R.id.mapView, "field 'mapView'", MapView.class);
    view = Utils.findRequiredView(source, R.id.tvMap, "field 'tvMap' and method 'onTvMapClicked'");
    target.tvMap = Utils.castView(view, R.id.tvMap, "field 'tvMap'", AppTextView.class);
    tvMapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTvMapClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSatellite, "field 'tvSatellite' and method 'onTvSatelliteClicked'");
    target.tvSatellite = Utils.castView(view, R.id.tvSatellite, "field 'tvSatellite'", AppTextView.class);
    tvSatelliteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTvSatelliteClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvHybrid, "field 'tvHybrid' and method 'onTvHybridClicked'");
    target.tvHybrid = Utils.castView(view, R.id.tvHybrid, "field 'tvHybrid'", AppTextView.class);
    tvHybridView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTvHybridClicked();
      }
    });
    target.rlBottom = Utils.castView(Utils.findRequiredView(source, R.id.rlBottom, "field 'rlBottom'"), R.id.rlBottom, "field 'rlBottom'", RelativeLayout.class);
    target.searchView = Utils.castView(Utils.findRequiredView(source, R.id.searchView, "field 'searchView'"), R.id.searchView, "field 'searchView'", SearchView.class);
  }

  @Override
  public void unbind() {
    DialogMap target = this.target;
    // Nulling target first makes unbind single-use, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBackArrow = null;
    target.tvSave = null;
    target.rlTop = null;
    target.mapView = null;
    target.tvMap = null;
    target.tvSatellite = null;
    target.tvHybrid = null;
    target.rlBottom = null;
    target.searchView = null;

    // Detaching each listener stops a later click from calling into a DialogMap whose views are
    // already nulled.
    ivBackArrowView.setOnClickListener(null);
    ivBackArrowView = null;
    tvSaveView.setOnClickListener(null);
    tvSaveView = null;
    tvMapView.setOnClickListener(null);
    tvMapView = null;
    tvSatelliteView.setOnClickListener(null);
    tvSatelliteView = null;
    tvHybridView.setOnClickListener(null);
    tvHybridView = null;
  }
}
