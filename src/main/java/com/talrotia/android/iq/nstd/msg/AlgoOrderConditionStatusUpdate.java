package com.talrotia.android.iq.nstd.msg;

/**
 * One condition of a condition order changed status (msgType algoOrderConditionStatusUpdate); conditionId is the instruction's instructionSeq.
 */
public class AlgoOrderConditionStatusUpdate extends ResponseMsg {

    private long instructionSeq;
    private long conditionId;
    private String conditionStatus;
    private String errorCode;
    private String lastUpdateTime;

    public long getInstructionSeq() {
        return instructionSeq;
    }

    public long getConditionId() {
        return conditionId;
    }

    public String getConditionStatus() {
        return conditionStatus;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }
}
