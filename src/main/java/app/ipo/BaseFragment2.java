/*
 * Abstract base type that only extends the list data adapter and adds no members of its own.
 */
package app.ipo;

import app.adapters.ListDataAdapter;

public abstract class BaseFragment2 extends ListDataAdapter {}
