/*
 * Copies three view id constants from the generated R class into static fields at class load.
 */
package app.resources;

import com.jigo.driver.R;

public final class ResourceIds {
    public static final int firstId;
    public static final int secondId;
    public static final int thirdId;

    static {
        firstId = R.id.viewKt;
        secondId = R.id.recyclerview;
        thirdId = R.id.title;
    }
}
