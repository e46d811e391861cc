package zalrarix.reader.mangameow.entry;

import com.google.gson.annotations.SerializedName;

/**
 * A simple data set which represent general information of an chapter pager Response.
 */

public class ChapterReaderResponse {
    /**
     * Top-level reply for the reader. chapterPager stays null when the chapter key is missing.
     */
    @SerializedName("chapter")
    public ChapterPager chapterPager;
}
