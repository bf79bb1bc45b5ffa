/*
 * Declares one method resolving an Object from a Kotlin class and list.
 */
package unnamed;

import java.util.List;

import kotlin.reflect.KClass;

public interface ValueResolver {

    Object resolve(KClass clazz, List data);

}
