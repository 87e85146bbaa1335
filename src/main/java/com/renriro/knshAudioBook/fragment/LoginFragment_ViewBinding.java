/*
 * Wires the two buttons in a LoginFragment's layout to its startListen and userLogin methods
 * through debouncing click listeners. It keeps each view so that unbind can remove the listener.
 * unbind releases the target and both views once; a second call throws.
 */
package com.renriro.knshAudioBook.fragment;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renriro.knshAudioBook.R;

public class LoginFragment_ViewBinding implements Unbinder {
  private LoginFragment target;

  private View startListenClickView;

  private View userLoginClickView;

  @UiThread
  public LoginFragment_ViewBinding(final LoginFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.start_listen, "method 'startListen'");
    startListenClickView = view;
    // The debouncing listener ignores a second click in quick succession, so a double tap does not
    // start the guest flow twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startListen();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_login, "method 'userLogin'");
    userLoginClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.userLogin();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listeners stops later clicks on these views from reaching the released
    // fragment.
    startListenClickView.setOnClickListener(null);
    startListenClickView = null;
    userLoginClickView.setOnClickListener(null);
    userLoginClickView = null;
  }
}
