package callback;

/**
 * A screen that opens an order ticket (handed to the ticket as its callback), and the popup
 * control that AppStateHelper.getPopupController() hands out. Screens react only to what they override.
 */
public interface PopupController {

    /** The order ticket this screen opened was closed. */
    default void onTicketDismissed() {
    }

    /** Shows or hides the popup. */
    default void setVisible(boolean visible) {
    }
}
