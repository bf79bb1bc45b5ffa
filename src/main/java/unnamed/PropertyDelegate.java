/*
 * Declares one method returning a value for a receiver and a Kotlin property.
 */
package unnamed;

import kotlin.reflect.KProperty;

public interface PropertyDelegate {
    Object getValue(Object thisRef, KProperty property);
}
