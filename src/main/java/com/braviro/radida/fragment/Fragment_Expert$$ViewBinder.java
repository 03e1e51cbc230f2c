/*
 * Fills the two view fields of Fragment_Expert: bind looks each id up in the given source, fails
 * when the view is absent, casts it to the field's type and stores it. Unbind sets both fields
 * back to null.
 */
package com.braviro.radida.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.baiiu.filter.DropDownMenu;
import com.braviro.radida.radidahz.R;

public class Fragment_Expert$$ViewBinder<T extends Fragment_Expert> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dropDownMenu, "field 'dropDownMenu'");
    target.dropDownMenu = finder.castView(view, R.id.dropDownMenu, "field 'dropDownMenu'");
    view = finder.findRequiredView(source, R.id.mFilterContentView, "field 'mFilterContentView'");
    target.mFilterContentView = finder.castView(view, R.id.mFilterContentView, "field 'mFilterContentView'");
  }

  @Override
  public void unbind(T target) {
    target.dropDownMenu = null;
    target.mFilterContentView = null;
  }
}
