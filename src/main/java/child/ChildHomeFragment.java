package child;

import com.talrotia.android.iq.hybrid.eStatement.EStatementFragment;

import app.account.AppConfig;

/**
 * The home's eIPO page (web type 0): the broker's IPO web page (AppConfig.ipoUrl) for the session
 * logged in.
 */
public class ChildHomeFragment extends EStatementFragment {

    @Override
    protected String pageUrl() {
        return AppConfig.ipoUrl;
    }
}
