package app.portfolio;

/**
 * Marks a RecyclerView decoration that draws the list's section headers (pinned at the top).
 */
public interface HeaderDecoration {
}
