/*
 * A plain holder set by its constructor, carrying what one scene grid cell shows and the value its
 * click passes on.
 */
package unnamed;

/**
 * One entry of the scene grid; id is the MoreActivity page_type it opens.
 */
public class SceneItem {
    public String title;
    public int iconRes;
    public int id;

    public SceneItem(String title, int iconRes, int id) {
        this.title = title;
        this.iconRes = iconRes;
        this.id = id;
    }
}
