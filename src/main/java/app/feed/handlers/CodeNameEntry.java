/*
 * Builds a map holding the list's first element under "code" and its second under "name".
 */
package app.feed.handlers;

import java.util.HashMap;
import java.util.List;

public final class CodeNameEntry extends HashMap {
	public CodeNameEntry(List fields) {
		this.put("code", ((String) fields.get(0)));
		this.put("name", ((String) fields.get(1)));
	}
}
