/*
 * Realm-stored media of a RealmMessage, which links to it through setMedia and getImage. The three
 * post flags tell its kind. mediaOrigin, title, mediaUrl and content are only written here, while
 * imageUrl and localPath are the two fields that can be read back.
 */
package unnamed;

import io.realm.RealmObject;

/**
 * The media of a stored message. An image picked offline has its local path until the server
 * answers with its URL.
 */
public class RealmMedia extends RealmObject {

    /**
     * Each kind has its own flag. Nothing here keeps them exclusive, so code reading them must not
     * assume exactly one is set.
     */
    private boolean imagePost;
    private boolean videoPost;
    private boolean musicPost;
    private String mediaOrigin;
    private String title;
    private String mediaUrl;
    private String imageUrl;
    private String content;
    private String localPath;

    public void setImagePost(boolean imagePost) {
        this.imagePost = imagePost;
    }

    public void setVideoPost(boolean videoPost) {
        this.videoPost = videoPost;
    }

    public void setMusicPost(boolean musicPost) {
        this.musicPost = musicPost;
    }

    public void setMediaOrigin(String mediaOrigin) {
        this.mediaOrigin = mediaOrigin;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
