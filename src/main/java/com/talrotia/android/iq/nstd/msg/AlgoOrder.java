package com.talrotia.android.iq.nstd.msg;

import java.util.List;

/**
 * A condition (algo) order: a header and its instructions. algoOrderType "1" is a stop-loss /
 * take-profit pair, "3" and "5" hold one instruction.
 */
public class AlgoOrder implements Comparable<AlgoOrder> {

    long instructionSeq;
    String accountId;
    String clientId;
    String algoOrderType;
    String algoOrderStatus;
    String exchangeId;
    String secId;
    String stockName;
    String stockCcy;
    String orderTime;
    String lastUpdateTime;
    List<Instruction> instructions;

    /** As Order.compareTo: the greatest orderTime first. */
    @Override
    public int compareTo(AlgoOrder o) {
        return orderTime.compareTo(o.getOrderTime()) * -1;
    }

    public long getInstructionSeq() {
        return instructionSeq;
    }

    public void setInstructionSeq(long instructionSeq) {
        this.instructionSeq = instructionSeq;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getAlgoOrderType() {
        return algoOrderType;
    }

    public void setAlgoOrderType(String algoOrderType) {
        this.algoOrderType = algoOrderType;
    }

    public String getAlgoOrderStatus() {
        return algoOrderStatus;
    }

    public void setAlgoOrderStatus(String algoOrderStatus) {
        this.algoOrderStatus = algoOrderStatus;
    }

    public String getExchangeId() {
        return exchangeId;
    }

    public void setExchangeId(String exchangeId) {
        this.exchangeId = exchangeId;
    }

    public String getSecId() {
        return secId;
    }

    public void setSecId(String secId) {
        this.secId = secId;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public String getStockCcy() {
        return stockCcy;
    }

    public void setStockCcy(String stockCcy) {
        this.stockCcy = stockCcy;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public List<Instruction> getInstructions() {
        return instructions;
    }

    public void setInstructions(List<Instruction> instructions) {
        this.instructions = instructions;
    }
}
