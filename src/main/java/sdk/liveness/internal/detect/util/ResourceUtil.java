/*
 * Looks resources up by name at run time through getIdentifier, against the app's own package,
 * instead of through R constants. Every call to from or getInstance makes a new wrapper around the
 * application context, so nothing is cached between calls and no instance holds an Activity.
 */
package sdk.liveness.internal.detect.util;

import android.content.Context;

/**
 * Finds the app's resources by name (the values of the key_* strings), so a theme can be changed
 * by changing those values. An unknown name gives the id 0, and getSize throws for it.
 */
public class ResourceUtil {
    private final Context context;

    private ResourceUtil(Context context) {
        // Keeping the application context means a wrapper kept past a screen's life does not keep
        // that screen.
        this.context = context.getApplicationContext();
    }

    public static ResourceUtil from(Context context) {
        return new ResourceUtil(context);
    }

    public static ResourceUtil getInstance(Context context) {
        return from(context);
    }

    private int getId(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public int getStringId(String name) {
        return getId(name, "string");
    }

    public int getColorId(String name) {
        return getId(name, "color");
    }

    public int getDrawableId(String name) {
        return getId(name, "drawable");
    }

    public int getDimenId(String name) {
        return getId(name, "dimen");
    }

    /**
     * The named dimension in whole pixels.
     */
    public int getSize(String name) {
        // getDimensionPixelSize rounds to whole pixels and turns a non-zero size into at least 1
        // px; an id of 0 throws Resources.NotFoundException.
        return context.getResources().getDimensionPixelSize(getDimenId(name));
    }

    /**
     * A drawable, or a mipmap where no drawable has the name.
     */
    public int getResourceId(String name) {
        int id = getDrawableId(name);
        // A drawable wins when a drawable and a mipmap share the name; 0 comes back when neither
        // exists.
        return id != 0 ? id : getId(name, "mipmap");
    }
}
