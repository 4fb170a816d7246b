package callback;

/**
 * A screen that opens an order ticket (handed to the ticket as its callback), and the list-selection
 * control that AppStateHelper.getPopupController()/getSelectionController() hand out. Screens react only to
 * what they override.
 */
public interface PopupController {

    /** The order ticket this screen opened was closed. */
    default void onTicketDismissed() {
    }

    /** Shows or hides the selection bar. */
    default void setVisible(boolean visible) {
    }

    /** Turns multiple selection on or off. */
    default void setMultiSelect(boolean multiSelect) {
    }

    /** Marks the code selected or not. */
    default void setSelected(String code, boolean selected) {
    }
}
