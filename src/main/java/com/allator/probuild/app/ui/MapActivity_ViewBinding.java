/*
 * Binds four map screen views onto MapActivity fields, searching either a given view or the
 * activity's decor view. unbind nulls the same fields, and throws on a second call because the
 * stored target is cleared first.
 */
package com.allator.probuild.app.ui;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.allator.probuild.R;

import bindings.ViewFinder;

public class MapActivity_ViewBinding implements Unbinder {
  private MapActivity target;

  public MapActivity_ViewBinding(MapActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MapActivity_ViewBinding(MapActivity target, View source) {
    this.target = target;

    target.mapLayout = ViewFinder.findRequiredViewAsType(source, R.id.map, "field 'mapLayout'", ViewGroup.class);
    // The map cover is the one lookup made as optional, and it passes no expected type, unlike the
    // other three fields.
    target.mapCover = ViewFinder.findOptionalView(source, R.id.map_cover, "field 'mapCover'");
    target.zoomOutFab = ViewFinder.findRequiredViewAsType(source, R.id.zoom_out, "field 'zoomOutFab'", FloatingActionButton.class);
    target.myLocationFab = ViewFinder.findRequiredViewAsType(source, R.id.my_location, "field 'myLocationFab'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    MapActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapLayout = null;
    target.mapCover = null;
    target.zoomOutFab = null;
    target.myLocationFab = null;
  }
}
