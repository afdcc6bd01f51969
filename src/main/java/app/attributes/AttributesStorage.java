/*
 * Storage layer for attributes: resetStorage clears stored attributes through the cleaner, and
 * saveAttributes bulk-inserts a list through the writer.
 */
package app.attributes;

import app.model.UserAttribute;
import app.storage.AttributesCleaner;
import app.storage.AttributesWriter;

import java.util.List;

class AttributesStorage {

    public void resetStorage() {
        AttributesCleaner.clear(1);
    }

    public void saveAttributes(List<UserAttribute> attrs) {
        AttributesWriter.insertAll(attrs);
    }
}
