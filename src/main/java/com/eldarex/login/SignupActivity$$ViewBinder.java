/*
 * Connects the signup screen's three inputs, signup button and two links to a SignupActivity by
 * their layout ids, and later disconnects them. bind finds each required view in source, casts it
 * to the field's type and stores it on target. The quoted text names the field in the error raised
 * when a view is absent. unbind nulls the same six fields so the activity keeps no view references
 * after teardown.
 */
package com.eldarex.login;

import android.view.View;

import butterknife.ButterKnife;

import com.eldarex.R;

public class SignupActivity$$ViewBinder<T extends SignupActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.input_email, "field '_emailText'");
    target._emailText = finder.castView(view, R.id.input_email, "field '_emailText'");
    view = finder.findRequiredView(source, R.id.input_password, "field '_passwordText'");
    target._passwordText = finder.castView(view, R.id.input_password, "field '_passwordText'");
    view = finder.findRequiredView(source, R.id.input_reEnterPassword, "field '_reEnterPasswordText'");
    target._reEnterPasswordText = finder.castView(view, R.id.input_reEnterPassword, "field '_reEnterPasswordText'");
    view = finder.findRequiredView(source, R.id.btn_signup, "field '_signupButton'");
    target._signupButton = finder.castView(view, R.id.btn_signup, "field '_signupButton'");
    view = finder.findRequiredView(source, R.id.link_login, "field '_loginLink'");
    target._loginLink = finder.castView(view, R.id.link_login, "field '_loginLink'");
    view = finder.findRequiredView(source, R.id.regtermsAndConditionsLink, "field '_termsAndConditionsLink'");
    target._termsAndConditionsLink = finder.castView(view, R.id.regtermsAndConditionsLink, "field '_termsAndConditionsLink'");
  }

  /**
   * Must clear exactly the fields bind assigns.
   */
  @Override public void unbind(T target) {
    target._emailText = null;
    target._passwordText = null;
    target._reEnterPasswordText = null;
    target._signupButton = null;
    target._loginLink = null;
    target._termsAndConditionsLink = null;
  }
}
