/*
 * A mutable record of a preset slot's id, display name and value.
 */
package unnamed;

/**
 * One preset slot: value is an ARGB colour, a warm level 0..255 or a brightness 0..100,
 * depending on the page that owns the slot set.
 */
public class ColorLump {
    public int id;
    public String name;
    public int value;
}
