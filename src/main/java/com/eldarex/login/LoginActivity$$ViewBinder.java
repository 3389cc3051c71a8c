/*
 * Connects the login screen's two inputs, login button and three links to a LoginActivity by their
 * layout ids, and later disconnects them. bind looks up each required view in source, casts it to
 * the target field's type and assigns it. The quoted descriptions identify the field in the error
 * raised when a view is missing. unbind nulls all six fields so the activity no longer refers to
 * the views.
 */
package com.eldarex.login;

import android.view.View;

import butterknife.ButterKnife;

import com.eldarex.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.input_email, "field '_emailText'");
    target._emailText = finder.castView(view, R.id.input_email, "field '_emailText'");
    view = finder.findRequiredView(source, R.id.input_password, "field '_passwordText'");
    target._passwordText = finder.castView(view, R.id.input_password, "field '_passwordText'");
    view = finder.findRequiredView(source, R.id.btn_login, "field '_loginButton'");
    target._loginButton = finder.castView(view, R.id.btn_login, "field '_loginButton'");
    view = finder.findRequiredView(source, R.id.link_signup, "field '_signupLink'");
    target._signupLink = finder.castView(view, R.id.link_signup, "field '_signupLink'");
    view = finder.findRequiredView(source, R.id.link_login_skip, "field '_loginSkipLink'");
    target._loginSkipLink = finder.castView(view, R.id.link_login_skip, "field '_loginSkipLink'");
    view = finder.findRequiredView(source, R.id.termsAndConditionsLink, "field '_termsAndConditionsLink'");
    target._termsAndConditionsLink = finder.castView(view, R.id.termsAndConditionsLink, "field '_termsAndConditionsLink'");
  }

  /**
   * Mirrors bind field for field; a field added to one must be added to the other.
   */
  @Override public void unbind(T target) {
    target._emailText = null;
    target._passwordText = null;
    target._loginButton = null;
    target._signupLink = null;
    target._loginSkipLink = null;
    target._termsAndConditionsLink = null;
  }
}
