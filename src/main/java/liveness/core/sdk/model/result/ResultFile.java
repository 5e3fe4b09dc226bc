/*
 * Immutable record of one detection output file: packFiles reads its path through getPath and
 * writes kind and type into meta.json beside each packed entry.
 */
package liveness.core.sdk.model.result;

/**
 * One file a detection leaves for the packed result: its path, its kind ("video" or "image")
 * and its type (the action an image shows, or "").
 */
public class ResultFile {
    public final String path;
    public final String kind;
    public final String type;

    public ResultFile(String path, String kind, String type) {
        this.path = path;
        this.kind = kind;
        this.type = type;
    }

    public String getPath() {
        return path;
    }
}
