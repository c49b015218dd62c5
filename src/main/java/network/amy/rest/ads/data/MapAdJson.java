package network.amy.rest.ads.data;

/**
 * An ad shown in the feed: a picture that opens a link.
 */
public class MapAdJson {
    private String image;
    private String link;

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}
