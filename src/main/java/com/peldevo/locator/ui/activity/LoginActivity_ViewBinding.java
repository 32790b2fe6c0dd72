/*
 * Connects the login screen's views to LoginActivity's fields and routes taps on send, the two
 * region boxes and login to its sendCode, clickChina, clickInternational and login methods. The
 * constructor finds each view by id under a root and fails if the view is missing or of another
 * type. The four clickable views are also kept in their own fields, so unbind can detach their
 * listeners. unbind clears the activity's fields and listeners once; a second call throws.
 */
package com.peldevo.locator.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peldevo.locator.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * Clickable views are kept here because unbind nulls the activity's fields but must still remove
   * these listeners.
   */
  private View sendView;
  private View inChinaView;
  private View internationalView;
  private View loginView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // The decor view as root lets ids anywhere in the window resolve.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
    target.verify = Utils.findRequiredViewAsType(source, R.id.verify, "field 'verify'", EditText.class);
    // One lookup serves both the field and the click handler; the description string names both,
    // for use in the failure message.
    view = Utils.findRequiredView(source, R.id.send, "field 'send' and method 'sendCode'");
    target.send = Utils.castView(view, R.id.send, "field 'send'", TextView.class);
    sendView = view;
    // The debouncing listener ignores a tap that arrives before the previous click has been
    // handled. A fast double tap on send therefore calls sendCode once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.sendCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.inchina, "field 'inChina' and method 'clickChina'");
    target.inChina = Utils.castView(view, R.id.inchina, "field 'inChina'", CheckBox.class);
    inChinaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickChina();
      }
    });
    view = Utils.findRequiredView(source, R.id.international, "field 'outChina' and method 'clickInternational'");
    target.outChina = Utils.castView(view, R.id.international, "field 'outChina'", CheckBox.class);
    internationalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickInternational();
      }
    });
    view = Utils.findRequiredView(source, R.id.login, "field 'login' and method 'login'");
    target.login = Utils.castView(view, R.id.login, "field 'login'", TextView.class);
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.login();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first turns any repeated unbind into the exception above.
    this.target = null;

    target.imageView = null;
    target.email = null;
    target.verify = null;
    target.send = null;
    target.inChina = null;
    target.outChina = null;
    target.login = null;

    // Detaching the listeners stops later taps from calling into the activity after unbind.
    sendView.setOnClickListener(null);
    sendView = null;
    inChinaView.setOnClickListener(null);
    inChinaView = null;
    internationalView.setOnClickListener(null);
    internationalView = null;
    loginView.setOnClickListener(null);
    loginView = null;
  }
}
