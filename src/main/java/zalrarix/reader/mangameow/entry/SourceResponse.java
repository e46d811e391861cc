package zalrarix.reader.mangameow.entry;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A simple data set which represent general information of a source response.
 */
public class SourceResponse {
    /**
     * The list of sources under JSON key source. It stays null when the key is absent.
     */
    @SerializedName("source")
    public List<SourceEntry> source;
}
