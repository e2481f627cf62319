/*
 * A plain holder of a track's title, singer and path, set by the constructor and left public and
 * mutable.
 */
package unnamed;

/**
 * One music file of the device.
 */
public class MusicInfo {
    public String title;
    public String singer;
    public String path;

    public MusicInfo(String title, String singer, String path) {
        this.title = title;
        this.singer = singer;
        this.path = path;
    }
}
