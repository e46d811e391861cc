/*
 * Gson target for one manga's detail object, read from the manga-detail key of MangaResponse. The
 * nested author, genre and chapter arrays become lists of AuthorEntry, GenresEntry and
 * ChapterEntry. A key missing from the JSON leaves its field null, 0 or 0.0f.
 */
package zalrarix.reader.mangameow.entry;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A simple data set which represent general information of an book catalog.
 */
public class MangaDetailEntry {
    @SerializedName("id")
    public int id;
    @SerializedName("rank")
    public int rank;
    @SerializedName("rate")
    public float rate;
    @SerializedName("cover")
    public String cover;
    @SerializedName("summary")
    public String summary;
    @SerializedName("name")
    public String name;
    @SerializedName("warning")
    public String warning;
    @SerializedName("artist")
    public String artist;
    @SerializedName("author")
    public List<AuthorEntry> author;
    @SerializedName("genre")
    public List<GenresEntry> genre;
    @SerializedName("chapters")
    public List<ChapterEntry> chapters;
    @SerializedName("modified")
    public String modified;
    @SerializedName("source")
    public int source;
    @SerializedName("licensed")
    public int licensed;
    @SerializedName("url")
    public String url;
    @SerializedName("views")
    public int views;
    /**
     * Taken as given from the JSON and never computed from chapters, so nothing here keeps the two
     * in step.
     */
    @SerializedName("num_chapter")
    public int num_chapter;
    @SerializedName("chapterAvailable")
    public String chapterAvailable;
    @SerializedName("released")
    public String released;
}
