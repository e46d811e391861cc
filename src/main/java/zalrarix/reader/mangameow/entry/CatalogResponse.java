package zalrarix.reader.mangameow.entry;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A simple data set which represent a section of response (array) of book catalog.
 */
public class CatalogResponse {
    /**
     * Reads the JSON array under key mangas into results. It stays null when that key is absent.
     */
    @SerializedName("mangas")
    public List<CatalogEntry> results;
}
