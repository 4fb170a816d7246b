package app.messages;

/**
 * Message type 1: quote replies. Line 1 names the fields, each further line is one instrument's
 * values in that order. The rows go to the subscription the reply answers (its transport). Not
 * the callback.QuoteHandler that opens quote screens.
 */
public final class QuoteHandler extends CsvLineHandler {
}
