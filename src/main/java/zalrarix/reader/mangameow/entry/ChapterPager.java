package zalrarix.reader.mangameow.entry;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A simple data set which represent general information of an chapter pager.
 */
public class ChapterPager {
    /**
     * Pages are read from key page and keep the order of the JSON array.
     */
    @SerializedName("page")
    public List<Pager> page;
}
