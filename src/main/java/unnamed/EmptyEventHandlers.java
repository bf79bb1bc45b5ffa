package unnamed;

public abstract class EmptyEventHandlers {
  /**
   * No-op defaults; the int argument is ignored.
   */
  public static void onFirstEvent(int value) {
    // provide the default -- do nothing
  }

  public static void onSecondEvent(int value) {
    // provide the default -- do nothing
  }

  public static void onThirdEvent(int value) {
    // provide the default -- do nothing
  }
}
