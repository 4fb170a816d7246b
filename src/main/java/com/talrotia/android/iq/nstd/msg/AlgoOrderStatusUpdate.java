package com.talrotia.android.iq.nstd.msg;

/**
 * A condition order's new status (msgType algoOrderStatusUpdate).
 */
public class AlgoOrderStatusUpdate extends ResponseMsg {

    private long instructionSeq;
    private String algoOrderType;
    private String algoOrderStatus;
    private String lastUpdateTime;
    private String orderTime;

    public long getInstructionSeq() {
        return instructionSeq;
    }

    public String getAlgoOrderType() {
        return algoOrderType;
    }

    public String getAlgoOrderStatus() {
        return algoOrderStatus;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getOrderTime() {
        return orderTime;
    }
}
