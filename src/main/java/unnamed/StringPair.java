/*
 * Holds a public, mutable key and value string, with no behaviour.
 */
package unnamed;

public class StringPair {
    public String key;

    public String value;
}
