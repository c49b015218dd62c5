package network.amy.common.data;

import com.fleeber.api.domain.enumx.MediaOrigin;
import com.fleeber.api.domain.enumx.MediaType;

import java.io.Serializable;

/**
 * A piece of media picked for a publication or a product, before it is uploaded. It travels
 * between screens and the upload services as an extra.
 */
public class ProductMedia implements Serializable {
    // Server id of media already stored with a product; null for media picked on this device.
    private Long id;
    private MediaType type;
    private MediaOrigin origin;
    // Bytes of a photo.
    private byte[] data;
    // A local video or audio, as a file path or a content URI.
    private String filePath;
    // Where the media is shown from: online for a link or a stored product video, the picked
    // file for a video that the compose screen previews.
    private String mediaUrl;
    private String picUrl;
    private String title;
    // Trim range of a video or audio, in seconds.
    private int start;
    private int end;

    public Long getId() {
        return id;
    }

    public MediaType getType() {
        return type;
    }

    public void setType(MediaType type) {
        this.type = type;
    }

    public MediaOrigin getOrigin() {
        return origin;
    }

    public void setOrigin(MediaOrigin origin) {
        this.origin = origin;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }
}
