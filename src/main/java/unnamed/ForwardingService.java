/*
 * Forwards isActive and both kinds of listener registration to the Service returned by delegate(),
 * and shows that delegate in toString.
 */
package unnamed;

public abstract class ForwardingService extends Service {
   @Override
   public boolean isActive() {
      return this.delegate().isActive();
   }

   @Override
   public void addServiceListener(ServiceListener listener) {
      this.delegate().addServiceListener(listener);
   }

   @Override
   public void addListener(Service.Listener listener) {
      this.delegate().addListener(listener);
   }

   @Override
   public String toString() {
      return ToStrings.helper(this).add("delegate", this.delegate()).toString();
   }

   public abstract Service delegate();
}
