package com.talrotia.android.iq.nstd.msg;

import java.util.List;

/**
 * A new or changed condition order (msgType algoOrderUpdate); construct turns it into an AlgoOrder.
 */
public class AlgoOrderUpdate extends ResponseMsg {

    private long instructionSeq;
    private String accountId;
    private String clientId;
    private String algoOrderType;
    private String algoOrderStatus;
    private String exchangeId;
    private String secId;
    private String stockName;
    private String stockCcy;
    private String orderTime;
    private String lastUpdateTime;
    private List<Instruction> instructions;

    public AlgoOrder construct() {
        AlgoOrder algoOrder = new AlgoOrder();
        algoOrder.setInstructionSeq(instructionSeq);
        algoOrder.setAccountId(accountId);
        algoOrder.setClientId(clientId);
        algoOrder.setAlgoOrderType(algoOrderType);
        algoOrder.setAlgoOrderStatus(algoOrderStatus);
        algoOrder.setExchangeId(exchangeId);
        algoOrder.setSecId(secId);
        algoOrder.setStockName(stockName);
        algoOrder.setStockCcy(stockCcy);
        algoOrder.setOrderTime(orderTime);
        algoOrder.setLastUpdateTime(lastUpdateTime);
        algoOrder.setInstructions(instructions);
        return algoOrder;
    }
}
