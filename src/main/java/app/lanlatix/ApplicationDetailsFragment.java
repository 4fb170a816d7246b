package app.lanlatix;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ettrade.ssplus.android.ffgwm.R;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.volley.Response;

import java.util.Map;

import app.login.SessionStore;
import app.trade.TradeApi;
import network.ResponseError;
import app.trade.TradeUtils;

/**
 * One eIPO application in full, as the trade server details it; opened from the application list
 * (EipoAppListAdapter) with the application's request id under "appDetailsReqId".
 */
public class ApplicationDetailsFragment extends RefreshContentFragment {
    TextView detailsText;
    String details = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.eipo_app_details, container, false);
        detailsText = (TextView) rootView.findViewById(R.id.eipo_app_details_text);
        sendRequest();
        return rootView;
    }

    @Override
    public void sendRequest() {
        String sessionId = (String) SessionStore.values.get("sessionId");
        String requestId = getArguments().getString("appDetailsReqId");
        setLoadingVisibility(true);
        TradeApi.sendIpoApplicationDetails(new TradeApi.ResponseCallback() {
            @Override
            public void onResult(String result) {
                // Each field of the reply is shown on its own line, "name: value".
                StringBuilder text = new StringBuilder();
                if (result != null && !result.equals("")) {
                    Map responseMap = TradeUtils.parseJsonToMap(result);
                    for (Object key : responseMap.keySet()) {
                        text.append(key).append(": ").append(responseMap.get(key)).append('\n');
                    }
                }
                details = text.toString();
                setLoadingVisibility(false);
                mHandler.sendEmptyMessage(0);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                setLoadingVisibility(false);
            }
        }, sessionId, requestId);
    }

    @Override
    public void _refreshUI(Message msg) {
        detailsText.setText(details);
    }
}
