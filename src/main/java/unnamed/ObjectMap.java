/*
 * Wraps a public Hashtable with get and put delegates; two ObjectMaps are equal when their tables
 * hold equal mappings.
 */
package unnamed;

import java.util.Hashtable;

public final class ObjectMap {
  public Hashtable map = new Hashtable();

  public ObjectMap() {
  }

  public final Object getValue(Object key) {
    return this.map.get(key);
  }

  public final void putValue(Object key, Object value) {
    this.map.put(key, value);
  }

  @Override
  public final boolean equals(Object other) {
    return other instanceof ObjectMap && this.map.equals(((ObjectMap) other).map);
  }
}
