package zalrarix.reader.mangameow.entry;

import com.google.gson.annotations.SerializedName;

/**
 * A simple data set which represent general information of a book response.
 */
public class MangaResponse {
    /**
     * The key manga-detail contains a hyphen, so it can only reach a Java field through
     * SerializedName.
     */
    @SerializedName("manga-detail")
    public MangaDetailEntry mangaDetail;
}
