/*
 * Holds two raw maps, by name and by id, returned live, plus an enabled flag.
 */
package app.model.quote;

import java.util.HashMap;
import java.util.Map;

public class LookupTables {
	private Map byName = new HashMap();
	private Map byId = new HashMap();
	private boolean enabled = true;

	public Map getById() {
		return byId;
	}

	public Map getByName() {
		return byName;
	}

	public void setEnabled(boolean flag) {
		enabled = flag;
	}
}
