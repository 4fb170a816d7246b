package com.talrotia.android.iq.nstd.msg;

import com.talrotia.android.iq.trade.struct.AccountInfo;

/**
 * One account in one currency as the trade server sends it. accId + ccy identify it (getKey);
 * ccy "ALL" is the account consolidated in HKD.
 */
public class Account {

    private String accId;
    private String accType;
    private String ccy;
    private String clientId;
    private String canSettle;
    private double currentBal;
    private double currentBalAdj;
    private double depositAmt;
    private double purchasePower;
    private double tradingLimit;
    private double cashBal;
    private double ledgerBal;
    private double tradingbalance;
    private double openbalance;
    private double holdFund;
    private double aggHoldFund;
    private double cashInOut;
    private double cashT0Value;
    private double cashT1Value;
    private double cashT2Value;
    private double dailyCredit;
    private double withdrawalAmt;
    private double marginValue;
    private double creditLimit;
    private double total_mk_value;

    /** The storage key: accId followed by ccy. */
    public String getKey() {
        return accId + ccy;
    }

    /** The figures the portfolio screens show, copied into an AccountInfo. */
    public AccountInfo getAccountInfo() {
        AccountInfo info = new AccountInfo();
        info.setAccountId(accId);
        info.setAccType(accType);
        info.setCurrency(ccy);
        info.setPurchasePower(purchasePower);
        info.setCashBal(cashBal);
        info.setLedgerBal(ledgerBal);
        info.setTradingbalance(tradingbalance);
        info.setOpenbalance(openbalance);
        info.setHoldFund(holdFund);
        info.setAggHoldFund(aggHoldFund);
        info.setCashInOut(cashInOut);
        info.setCashT0Value(cashT0Value);
        info.setCashT1Value(cashT1Value);
        info.setCashT2Value(cashT2Value);
        info.setDailyCredit(dailyCredit);
        info.setWithdrawalAmt(withdrawalAmt);
        info.setMarginValue(marginValue);
        info.setCreditLimit(creditLimit);
        info.setTotalMarketValue(total_mk_value);
        return info;
    }

    public String getAccId() {
        return accId;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public String getAccType() {
        return accType;
    }

    public void setAccType(String accType) {
        this.accType = accType;
    }

    public String getCcy() {
        return ccy;
    }

    public void setCcy(String ccy) {
        this.ccy = ccy;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getCanSettle() {
        return canSettle;
    }

    public void setCanSettle(String canSettle) {
        this.canSettle = canSettle;
    }

    public double getCurrentBal() {
        return currentBal;
    }

    public void setCurrentBal(double currentBal) {
        this.currentBal = currentBal;
    }

    public double getCurrentBalAdj() {
        return currentBalAdj;
    }

    public void setCurrentBalAdj(double currentBalAdj) {
        this.currentBalAdj = currentBalAdj;
    }

    public double getDepositAmt() {
        return depositAmt;
    }

    public void setDepositAmt(double depositAmt) {
        this.depositAmt = depositAmt;
    }

    public double getPurchasePower() {
        return purchasePower;
    }

    public void setPurchasePower(double purchasePower) {
        this.purchasePower = purchasePower;
    }

    public double getTradingLimit() {
        return tradingLimit;
    }

    public void setTradingLimit(double tradingLimit) {
        this.tradingLimit = tradingLimit;
    }

    public double getCashBal() {
        return cashBal;
    }

    public void setCashBal(double cashBal) {
        this.cashBal = cashBal;
    }

    public double getLedgerBal() {
        return ledgerBal;
    }

    public void setLedgerBal(double ledgerBal) {
        this.ledgerBal = ledgerBal;
    }

    public double getTradingbalance() {
        return tradingbalance;
    }

    public void setTradingbalance(double tradingbalance) {
        this.tradingbalance = tradingbalance;
    }

    public double getOpenbalance() {
        return openbalance;
    }

    public void setOpenbalance(double openbalance) {
        this.openbalance = openbalance;
    }

    public double getHoldFund() {
        return holdFund;
    }

    public void setHoldFund(double holdFund) {
        this.holdFund = holdFund;
    }

    public double getAggHoldFund() {
        return aggHoldFund;
    }

    public void setAggHoldFund(double aggHoldFund) {
        this.aggHoldFund = aggHoldFund;
    }

    public double getCashInOut() {
        return cashInOut;
    }

    public void setCashInOut(double cashInOut) {
        this.cashInOut = cashInOut;
    }

    public double getCashT0Value() {
        return cashT0Value;
    }

    public void setCashT0Value(double cashT0Value) {
        this.cashT0Value = cashT0Value;
    }

    public double getCashT1Value() {
        return cashT1Value;
    }

    public void setCashT1Value(double cashT1Value) {
        this.cashT1Value = cashT1Value;
    }

    public double getCashT2Value() {
        return cashT2Value;
    }

    public void setCashT2Value(double cashT2Value) {
        this.cashT2Value = cashT2Value;
    }

    public double getDailyCredit() {
        return dailyCredit;
    }

    public void setDailyCredit(double dailyCredit) {
        this.dailyCredit = dailyCredit;
    }

    public double getWithdrawalAmt() {
        return withdrawalAmt;
    }

    public void setWithdrawalAmt(double withdrawalAmt) {
        this.withdrawalAmt = withdrawalAmt;
    }

    public double getMarginValue() {
        return marginValue;
    }

    public void setMarginValue(double marginValue) {
        this.marginValue = marginValue;
    }

    public double getCreditLimit() {
        return creditLimit;
    }

    public void setCreditLimit(double creditLimit) {
        this.creditLimit = creditLimit;
    }

    public double getTotal_mk_value() {
        return total_mk_value;
    }

    public void setTotal_mk_value(double total_mk_value) {
        this.total_mk_value = total_mk_value;
    }
}
