package app.request;

import java.security.MessageDigest;

/**
 * Something that adds what identifies it to a digest (a cache key).
 */
public interface Keyed {
    void updateDigest(MessageDigest messageDigest);
}
