package zalrarix.reader.mangameow.entry;

import com.google.gson.annotations.SerializedName;

/**
 * A simple data set which represent a full response of book catalog.
 */
public class CatalogResponseNew {
    /**
     * Wraps the catalog found under key update, together with modified and id. response stays null
     * if update is missing.
     */
    @SerializedName("update")
    public CatalogResponse response;

    @SerializedName("modified")
    public String modified;

    @SerializedName("id")
    public int id;
}
