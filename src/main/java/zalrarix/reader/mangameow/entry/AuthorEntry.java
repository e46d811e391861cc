package zalrarix.reader.mangameow.entry;

import com.google.gson.annotations.SerializedName;

/**
 * A simple data set which represent general information of an author.
 */
public class AuthorEntry {
    /**
     * Gson fills each field from the JSON key named in its annotation, so renaming a field keeps
     * the mapping.
     */
    @SerializedName("n")
    public String n;
    @SerializedName("name")
    public String name;
    @SerializedName("id")
    public int id;
}
