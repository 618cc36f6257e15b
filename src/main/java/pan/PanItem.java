/*
 * Flat card model built from each FileEntry; durationSeconds keeps the number beside the duration
 * text, and labelType defaults to -1.
 */
package pan;

/**
 * One card of the library grid. size, duration and url are kept as text because PanHelper
 * writes them into the players' intents.
 */
public class PanItem {
    public String id;
    public String type;
    public String size;
    public String duration;
    public String url;
    public String title;
    public boolean isFolder;
    public int durationSeconds;
    public String coverUrl;
    public int labelType = -1;
    public String panoType;
}
