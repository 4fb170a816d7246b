package com.talrotia.android.iq.trade.struct;

/**
 * The figures of one account in one currency, as the portfolio panels show them.
 */
public class AccountInfo {

    private String accountId = "";
    private String accType = "";
    private String currency = "";
    private double purchasePower;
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
    private double totalMarketValue;

    /** Empties every figure. */
    public void clear() {
        accountId = "";
        accType = "";
        currency = "";
        purchasePower = 0;
        cashBal = 0;
        ledgerBal = 0;
        tradingbalance = 0;
        openbalance = 0;
        holdFund = 0;
        aggHoldFund = 0;
        cashInOut = 0;
        cashT0Value = 0;
        cashT1Value = 0;
        cashT2Value = 0;
        dailyCredit = 0;
        withdrawalAmt = 0;
        marginValue = 0;
        creditLimit = 0;
        totalMarketValue = 0;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccType() {
        return accType;
    }

    public void setAccType(String accType) {
        this.accType = accType;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getPurchasePower() {
        return purchasePower;
    }

    public void setPurchasePower(double purchasePower) {
        this.purchasePower = purchasePower;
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

    public double getTotalMarketValue() {
        return totalMarketValue;
    }

    public void setTotalMarketValue(double totalMarketValue) {
        this.totalMarketValue = totalMarketValue;
    }
}
