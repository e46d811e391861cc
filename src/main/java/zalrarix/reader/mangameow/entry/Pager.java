package zalrarix.reader.mangameow.entry;

import com.google.gson.annotations.SerializedName;

/**
 * A simple data set which represent general information of a pager.
 */
public class Pager {
    /**
     * Gson fills n and u from the JSON keys of the same names.
     */
    @SerializedName("n")
    public int n;
    @SerializedName("u")
    public String u;
}
