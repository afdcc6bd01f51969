/*
 * Stores option-to-value pairs in an array map that caches its hash code. updateDigest lets each
 * Option write its own value into the digest, in map order. Equality and hashing defer to the map,
 * so instances with equal pairs match.
 */
package app.request;

import java.security.MessageDigest;

import androidx.collection.ArrayMap;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.util.CachedHashCodeArrayMap;

/**
 * A set of {@link Option}s mapped to their values.
 */
public final class RequestOptions implements Keyed {
  private final ArrayMap<Option<?>, Object> values = new CachedHashCodeArrayMap<>();


  @SuppressWarnings("unchecked")
  private static <T> void updateOption(
      Option<T> option, Object value, MessageDigest md) {
    // The unchecked cast relies on set storing each value with an Option of the same type.
    option.update((T) value, md);
  }

  @Override
  public void updateDigest(MessageDigest messageDigest) {
    for (int i = 0; i < values.size(); i++) {
      updateOption(values.keyAt(i), values.valueAt(i), messageDigest);
    }
  }

  @SuppressWarnings("unchecked")
  public <T> T getOption(Option<T> option) {
    // A missing key falls back to the option's default value; a key that is present with a null
    // value returns null.
    return values.containsKey(option) ? (T) values.get(option) : option.getDefaultValue();
  }

  public void putAll(RequestOptions other) {
    // Entries from the other instance overwrite any existing values for the same option.
    values.putAll((androidx.collection.SimpleArrayMap<Option<?>, Object>) other.values);
  }


  public <T> RequestOptions set(Option<T> option, T value) {
    values.put(option, value);
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof RequestOptions) {
      RequestOptions other = (RequestOptions) o;
      return values.equals(other.values);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return values.hashCode();
  }

  @Override
  public String toString() {
    return "Options{" + "values=" + values + '}';
  }
}
