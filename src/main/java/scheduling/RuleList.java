/*
 * Wraps a package-visible, initially empty rules list that Scheduler creates.
 */
package scheduling;

import java.util.ArrayList;
import java.util.List;

public class RuleList {
    List rules = new ArrayList();

    public RuleList() {
    }
}
