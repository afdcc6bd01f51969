package model;

import java.io.Serializable;

/**
 * What a share hands to its target screen: the kind of share and the shared file's path and name
 * (nothing reads the kind of extra, so it is not kept).
 */
public class ShareRequest implements Serializable {

    private String type;
    private String path;
    private String name;

    public ShareRequest setType(String type) {
        this.type = type;
        return this;
    }

    public ShareRequest setExtraType(String extraType) {
        return this;
    }

    public ShareRequest setPath(String path) {
        this.path = path;
        return this;
    }

    public ShareRequest setName(String name) {
        this.name = name;
        return this;
    }

    public String getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }
}
