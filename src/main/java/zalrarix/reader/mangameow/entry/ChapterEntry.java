package zalrarix.reader.mangameow.entry;

import com.google.gson.annotations.SerializedName;

/**
 * A simple data set which represent general information of an chapter.
 */
public class ChapterEntry {
    /**
     * Unlike the n fields in the author and catalog entries, n here is an int, so non-numeric JSON
     * for it fails parsing.
     */
    @SerializedName("i")
    public int i;
    @SerializedName("n")
    public int n;
    @SerializedName("name")
    public String name;
    @SerializedName("f")
    public String f;
    @SerializedName("s")
    public String s;
}
