package photoalbum;

/**
 * One picture of an album: the URL its thumbnail is made from, the full-screen image and its name.
 */
public class AlbumItem {
    public String thumbUrl;
    public String imageUrl;
    public String title;
}
