package entity;

/**
 * One record of an entry list topic; the parser keeps one per record it reads.
 */
public class EntryItem {
}
