package app.quote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrotia.library.android.util.AppStateHelper;

/**
 * The quote screen of a logged-in trading user (menu QUOTE after login): the quote screen with a
 * price-alert options button in its top bar, which QuoteFragment2 shows for codes that can have
 * alerts.
 */
public class TradeFragment extends QuoteFragment {

    /** Opens the price-alert options of the code shown; hidden until QuoteFragment2 shows it. */
    public ImageView optionsButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View root = super.onCreateView(inflater, container, savedState);
        if (optionsButton == null && refresh != null && refresh.getParent() instanceof ViewGroup) {
            ViewGroup bar = (ViewGroup) refresh.getParent();
            optionsButton = new ImageView(getContext());
            optionsButton.setImageResource(android.R.drawable.ic_popup_reminder);
            optionsButton.setVisibility(View.GONE);
            bar.addView(optionsButton, bar.indexOfChild(refresh));
            AppStateHelper.setViewSize(optionsButton, 28, 28);
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        optionsButton = null;
    }

    /** Leaves the news or related page for the quote screen's main page. */
    public void backToMain() {
        showMainPage();
    }
}
