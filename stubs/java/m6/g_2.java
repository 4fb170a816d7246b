// Stand-in for the obfuscated image loader's QueueProcessingType (Universal-Image-Loader-like); called members only.
package m6;

/**
 * The order in which queued image loads run.
 */
public enum g_2 {
    FIFO, LIFO
}
