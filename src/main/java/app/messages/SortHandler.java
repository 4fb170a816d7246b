package app.messages;

/**
 * Sort replies (message types 2 to 6, 14 to 17 and 20 to 23): line 1 names the fields, each
 * further line is one instrument of the sorted page, in rank order. The rows go to the
 * subscription the reply answers (its transport).
 */
public final class SortHandler extends CsvLineHandler {
}
