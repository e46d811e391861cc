/*
 * Gson maps each one-letter JSON key to the field of the same name, and turns the nested arrays
 * into lists of AuthorEntry and GenresEntry.
 */
package zalrarix.reader.mangameow.entry;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A simple data set which represent general information of an book.
 */
public class CatalogEntry {
    @SerializedName("i")
    public int i;
    @SerializedName("r")
    public int r;
    @SerializedName("n")
    public String n;
    @SerializedName("o")
    public int o;
    @SerializedName("t")
    public int t;
    @SerializedName("l")
    public int l;
    @SerializedName("c")
    public String c;
    /**
     * Has no annotation, so Gson matches the JSON keys a and g by field name.
     */
    public List<AuthorEntry> a;
    public List<GenresEntry> g;
    @SerializedName("modified")
    public String modified;
}
