/*
 * Contract for a callback that receives an exception together with the OrderSupportConfig in
 * effect when it occurred.
 */
package callback;

import app.quote2.OrderSupportConfig;

public interface ErrorListener {
    void onError(Exception exception, OrderSupportConfig config);
}
