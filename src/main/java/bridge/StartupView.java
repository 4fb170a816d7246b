package bridge;

/**
 * The start screen's retry bar.
 */
public interface StartupView {

    void showRetryLayout();

    void hideRetryLayout();

    void setRetryBottomMargin(int margin);
}
