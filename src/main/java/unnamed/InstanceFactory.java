/*
 * Dagger Factory that returns the same instance from every get(); of() throws NullPointerException
 * on null before constructing anything.
 */
package unnamed;

import java.util.Objects;

import dagger.internal.Factory;

public final class InstanceFactory<T> implements Factory<T> {

  private final T instance;

  private InstanceFactory(T instance) {
    this.instance = instance;
  }

  public static <T> Factory<T> of(T instance) {
    Objects.requireNonNull(instance, "instance cannot be null");
    return new InstanceFactory<T>(instance);
  }

  @Override
  public T get() {
    return instance;
  }
}
