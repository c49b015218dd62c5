/*
 * Receives the push token from a successful Firebase getToken call, casts it to String and passes
 * it to the checker's tokenHelper.
 */
package network.amy;

import com.google.android.gms.tasks.OnSuccessListener;

public final class VersionSuccessListener implements OnSuccessListener<Object> {
  public final VersionChecker checker;

  public VersionSuccessListener(VersionChecker checker) {
    this.checker = checker;
  }

  @Override
  public final void onSuccess(Object it) {
    // A result that is not a String would throw ClassCastException here.
    String token = (String) it;
    checker.tokenHelper.updateToken(token);
  }
}
