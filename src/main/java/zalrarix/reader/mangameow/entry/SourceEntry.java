/*
 * Gson target for one item in SourceResponse's source list. Its categories array maps to
 * SourceGenre objects.
 */
package zalrarix.reader.mangameow.entry;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A simple data set which represent general information of a source.
 */
public class SourceEntry {
    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    @SerializedName("status")
    public int status;

    @SerializedName("url")
    public String url;

    @SerializedName("language")
    public String language;

    @SerializedName("description")
    public String description;

    @SerializedName("categories")
    public List<SourceGenre> categories;

    /**
     * Has no annotation and starts as false. Gson sets it only when the JSON carries an isSection
     * key.
     */
    public boolean isSection = false;
}
