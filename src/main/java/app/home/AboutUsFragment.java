/*
 * Shows a static about-us page inflated from home_about_us, whose back button hands control back
 * to the parent fragment by calling its showHome. The refresh and request hooks required by
 * RefreshContentFragment are left empty, and back presses are passed straight to the base class.
 */
package app.home;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.library.external.RefreshContentFragment;
import com.ettrade.ssplus.android.ffgwm.R;

public class AboutUsFragment extends RefreshContentFragment implements View.OnClickListener {

    private View rootView;

    @Override
    public void _refreshUI(Message msg) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_about_us, null);
        rootView.findViewById(R.id.back).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void sendRequest() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // The cast requires the parent fragment to be a HomeFragment2, and a fragment with
                // no parent ignores the click.
                if (getParentFragment() !=null){
                    HomeFragment2 homeFragment2 = (HomeFragment2) getParentFragment();
                    homeFragment2.showHome();
                }
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

}
