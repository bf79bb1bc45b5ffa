/*
 * An ItemSource that also exposes its items as a raw List.
 */
package unnamed;

import java.util.List;

public interface ItemListSource extends ItemSource {
  List getItems();
}
