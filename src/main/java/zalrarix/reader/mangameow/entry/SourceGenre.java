package zalrarix.reader.mangameow.entry;

import com.google.gson.annotations.SerializedName;

/**
 * A simple data set which represent general information of a source genre.
 */
public class SourceGenre {
    /**
     * One category of a source, read from the categories array of SourceEntry.
     */
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
}
