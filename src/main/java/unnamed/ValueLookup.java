/*
 * Looks up a value by string key and returns it as a plain Object.
 */
package unnamed;

public interface ValueLookup {
   Object get(String key);
}
