package app.messages;

/**
 * Message type 7: a stock's broker queue, one line a queue position (side, position, broker ids).
 * The rows go to the subscription the reply answers (its transport).
 */
public final class BrokerHandler extends CsvLineHandler {
}
