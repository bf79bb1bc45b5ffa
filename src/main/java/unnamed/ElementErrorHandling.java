/*
 * Declares only a nested enum with two choices, ABORT_TRANSACTION and SKIP_ELEMENT.
 */
package unnamed;

public interface ElementErrorHandling {

    enum ElementErrorAction {
        ABORT_TRANSACTION, SKIP_ELEMENT;
    }

}
