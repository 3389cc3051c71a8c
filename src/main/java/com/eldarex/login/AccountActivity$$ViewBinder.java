/*
 * Connects the six account-screen TextViews of an AccountActivity to their layout ids, and later
 * disconnects them. bind looks up each view in source by id, casts it to the field's type and
 * stores it on target. The quoted text names the field in the error raised when a required view is
 * missing. unbind nulls the same six fields, so the activity keeps no view references after
 * teardown.
 */
package com.eldarex.login;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.eldarex.R;

public class AccountActivity$$ViewBinder<T extends AccountActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.aa_email, "field '_email'");
    target._email = finder.castView(view, R.id.aa_email, "field '_email'");
    view = finder.findRequiredView(source, R.id.aa_plan_name, "field '_aa_plan_name'");
    target._aa_plan_name = finder.castView(view, R.id.aa_plan_name, "field '_aa_plan_name'");
    view = finder.findRequiredView(source, R.id.aa_validto, "field '_validto'");
    target._validto = finder.castView(view, R.id.aa_validto, "field '_validto'");
    view = finder.findRequiredView(source, R.id.aa_maplimit, "field '_maplimit'");
    target._maplimit = finder.castView(view, R.id.aa_maplimit, "field '_maplimit'");
    view = finder.findRequiredView(source, R.id.aa_markerlimit, "field '_markerlimit'");
    target._markerlimit = finder.castView(view, R.id.aa_markerlimit, "field '_markerlimit'");
    view = finder.findRequiredView(source, R.id.aa_supportemail, "field '_supportEmailLink'");
    target._supportEmailLink = finder.castView(view, R.id.aa_supportemail, "field '_supportEmailLink'");
  }

  /**
   * Must clear exactly the fields bind sets, or stale views outlive the layout.
   */
  @Override public void unbind(T target) {
    target._email = null;
    target._aa_plan_name = null;
    target._validto = null;
    target._maplimit = null;
    target._markerlimit = null;
    target._supportEmailLink = null;
  }
}
