/*
 * Registers one ContractInfo per '|'-separated record, keyed by the first column in contractMap
 * and appended to contractList and contractCodes. An optional fifth column lists space-separated
 * underlying codes. Each underlying gets a StockInfo placeholder and an owner link to the
 * contract. It also counts toward underlyingCountMap when it appears in szseCodes and has a
 * szFlags entry. Returns null.
 */
package app.feed.handlers;

import app.model2.DataProvider;
import app.model2.RequestParams;
import app.model2.ResultHolder;
import entity.ContractInfo;
import entity.StockInfo;
import quote.MarketDataStore;

import java.util.Arrays;
import java.util.List;

public final class FuturesContractParser extends DataProvider {
	@Override
	public final ResultHolder fetchSummary(String event, RequestParams params) {
		String payload = params.getPayload().toString();

		MarketDataStore store = this.getConfig().getScheduler();

		if (payload == null || payload.trim().isEmpty()) {
			return null;
		}

		String[] records = payload.split("\\|");
		for (String record : records) {
			List<String> fields = Arrays.asList(record.split(","));
			String code = fields.get(0);
			String field1 = fields.get(1);
			String field2 = fields.get(2);
			String field3 = fields.get(3);
			String field4 = null;
			// The fifth column is read only when there are exactly five columns; six or more leave
			// field4 null and the count at 0.
			if (fields.size() == 5) {
				field4 = fields.get(4);
			}

			ContractInfo contract = new ContractInfo();
			if (field4 != null) {
				List<String> deps = Arrays.asList(field4.split(" "));
				int count = 0;
				for (String dep : deps) {
					StockInfo val = store.underlyingInfoMap.get(dep);
					if (val == null) {
						val = new StockInfo(null, null, null);
						store.underlyingInfoMap.put(dep, val);
					}
					// An underlying listed by two contracts ends up owned by the later one.
					store.underlyingOwnerMap.put(dep, code);

					// Counts depend on szseCodes and szFlags being filled beforehand, as
					// ExchangeFlagParser does. Example: deps "A B", with only A in szseCodes and
					// flagged, gives count 1.
					boolean inRange = store.szseCodes.contains(dep);
					if (inRange && store.szFlags.get(dep) != null) {
						count++;
					}
				}
				store.underlyingCountMap.put(code, count);
				store.underlyingListMap.put(code, deps);
			} else {
				store.underlyingCountMap.put(code, 0);
			}

			store.contractMap.put(code, contract);
			store.contractList.add(contract);
			store.contractCodes.add(code);
		}

		return null;
	}
}
