package hashing;

/**
 * Turns a string (such as an image URL) into a name that is safe as a file name.
 */
public interface StringHasher {
    String hash(String input);
}
