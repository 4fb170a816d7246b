/*
 * Orders trade-history records by execution price, then by traded quantity when prices tie, with
 * both values parsed from text and 0.0 given as the fallback value.
 */
package com.talrotia.android.iq.trade.struct;

import app.trade.TradeUtils;

import java.util.Comparator;

public class ComparatorOrderDetailList implements Comparator<Object> {

	@Override
	public int compare(Object obj1, Object obj2) {
		TradeHistStruct struct1 = (TradeHistStruct) obj1;
		TradeHistStruct struct2 = (TradeHistStruct) obj2;
		int compare = Double.compare(TradeUtils.parseDoubleOr(struct1.getExePrice(), 0.0), TradeUtils.parseDoubleOr(struct2.getExePrice(), 0.0));

		if (compare==0){
			// Commas are stripped first, so "1,200" is read as 1200.
			compare = Double.compare(TradeUtils.parseDoubleOr(struct1.getTradeQty().replace(",", ""), 0.0), TradeUtils.parseDoubleOr(struct2.getTradeQty().replace(",", ""), 0.0));
			return compare;
		}else{
			return compare;
		}

	}

}
