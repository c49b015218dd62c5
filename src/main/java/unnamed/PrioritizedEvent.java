/*
 * Implements an Event whose code is always null and which holds a non-null payload and a priority.
 * Equality, hashing and the string form all treat the code as null.
 */
package unnamed;

import com.google.android.datatransport.Event;
import com.google.android.datatransport.Priority;

final class PrioritizedEvent<T> extends Event<T> {
  private final T payload;
  private final Priority priority;

  PrioritizedEvent(
      Integer code,
      T payload,
      Priority priority) {
    // The payload is checked here because equals and hashCode call methods on it directly.
    if (payload == null) {
      throw new NullPointerException("Null payload");
    }
    this.payload = payload;
    this.priority = priority;
  }
  @Override
  public Integer getCode() {
    return null;
  }
  @Override
  public T getPayload() {
    return this.payload;
  }
  @Override
  public Priority getPriority() {
    return this.priority;
  }
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any Event matches, not only this class, so another implementation with a null code and the
    // same payload and priority counts as equal.
    if (o instanceof Event) {
      Event<?> that = (Event<?>) o;
      return (that.getCode() == null)
           && (this.payload.equals(that.getPayload()))
           && (this.priority.equals(that.getPriority()));
    }
    return false;
  }
  @Override
  public int hashCode() {
    // Each field step multiplies by 1000003 and then XORs in that field's hash. The code step only
    // multiplies, which keeps equal events at equal hashes.
    int h = 1;
    h *= 1000003;
    // the code is always null and adds nothing
    h *= 1000003;
    h ^= this.payload.hashCode();
    h *= 1000003;
    h ^= this.priority.hashCode();
    return h;
  }
  @Override
  public String toString() {
    return "Event{"
         + "code=" + null + ", "
         + "payload=" + payload + ", "
         + "priority=" + priority
         + "}";
  }
}
