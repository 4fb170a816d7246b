package com.talrotia.android.iq.nstd.msg;

/** A reply from the trade server: a return code ("0" success) and its message. */
public class ResponseMsg extends MsgBase {
    public static final String SUCCESS = "0";

    protected String returnCode;
    protected String returnMsg;

    public ResponseMsg() {
    }

    protected ResponseMsg(String msgType) {
        super(msgType);
    }

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    public void setReturnMsg(String returnMsg) {
        this.returnMsg = returnMsg;
    }

    public boolean isSuccessful() {
        return SUCCESS.equals(returnCode);
    }
}
