/*
 * Caches the first value produced by a delegate provider and returns it on later calls, using
 * double-checked locking on volatile fields. A recursive get during creation that yields a
 * different object raises an error, and the delegate is dropped once a value is stored.
 */
package unnamed;

import java.util.Objects;

import javax.inject.Provider;

public final class DoubleCheck<T> implements Provider<T> {

  /**
   * Private sentinel distinct from any delegate result, so a null result is also cached.
   */
  private static final Object UNINITIALIZED = new Object();

  private volatile Object instance = UNINITIALIZED;
  private volatile Provider<T> delegate;

  private DoubleCheck(Provider<T> delegate) {
    this.delegate = delegate;
  }

  @SuppressWarnings("unchecked")
  public static <P extends Provider<T>, T> Provider<T> create(P delegate) {
    Objects.requireNonNull(delegate);
    // Wrapping an existing DoubleCheck again would only add a second lock.
    if (delegate instanceof DoubleCheck) {
      return delegate;
    }
    return new DoubleCheck<T>(delegate);
  }

  @SuppressWarnings("unchecked")
  public static Object checkReentry(Object currentInstance, Object newInstance) {
    // If a recursive call already stored a different object, keeping either one would break the
    // single-instance rule, so this throws.
    if (currentInstance != UNINITIALIZED && currentInstance != newInstance) {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning "
              + "different results: "
              + currentInstance
              + " & "
              + newInstance
              + ". This is likely due to a "
              + "circular dependency.");
    }
    return newInstance;
  }

  @SuppressWarnings("unchecked")
  @Override
  public T get() {
    Object result = instance;
    // The unlocked first read is the fast path once a value is set; the second read under the lock
    // stops two threads from both calling the delegate.
    if (result == UNINITIALIZED) {
      synchronized (this) {
        result = instance;
        if (result == UNINITIALIZED) {
          result = delegate.get();
          // the instance is read after get() so that a recursive call is detected
          instance = checkReentry(instance, result);
          // Clearing the delegate after a value is stored releases its reference.
          delegate = null;
        }
      }
    }
    return (T) result;
  }
}
