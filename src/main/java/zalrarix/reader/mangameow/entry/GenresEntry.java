package zalrarix.reader.mangameow.entry;

import com.google.gson.annotations.SerializedName;

/**
 * A simple data set which represent same genre values of an book.
 */
public class GenresEntry {
    /**
     * i and id are separate ints read from different JSON keys.
     */
    @SerializedName("i")
    public int i;
    @SerializedName("name")
    public String name;
    @SerializedName("id")
    public int id;
}
