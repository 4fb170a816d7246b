package app.info;

/**
 * A name in the app's three languages.
 */
public class LocalizedNames {
    public String englishName;
    public String simplifiedName;
    public String traditionalName;
}
