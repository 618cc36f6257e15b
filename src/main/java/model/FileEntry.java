/*
 * Plain field holder for one entry of the folder-and-file response; PanPresenter copies each field
 * into a card.
 */
package model;

/**
 * One folder or file of the library. type: 1 image, 2 video, 3 panorama, 5 album, 6 Excel,
 * 7 Word, 8 PDF. duration is in seconds and size in bytes; labelType (folders) 0 red, 1 yellow,
 * 2 green; panoType (panoramas) picks the pano endpoint.
 */
public class FileEntry {
    public String id;
    public String name;
    public String type;
    public String url;
    public String coverUrl;
    public long size;
    public int duration;
    /**
     * -1 is outside the three label values, so it stands when the field is never set.
     */
    public int labelType = -1;
    public String panoType;
}
