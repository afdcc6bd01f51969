package model;

import java.io.Serializable;

/**
 * What a share hands to its target screen: the kind of share, the kind of extra it carries, and
 * the shared file's path and name.
 */
public class ShareRequest implements Serializable {

    private String type;
    private String extraType;
    private String path;
    private String name;

    public ShareRequest setType(String type) {
        this.type = type;
        return this;
    }

    public ShareRequest setExtraType(String extraType) {
        this.extraType = extraType;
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

    public String getExtraType() {
        return extraType;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }
}
