/*
 * Holds one row of the FileItem table, which acts as either a folder or a scan record depending on
 * the folder flag. Most fields have several getter and setter names that all read and write the
 * same backing field, so a change made through any alias shows through all of them. The folder
 * flag also decides which JSON column getSize returns. getPath parses the images JSON with Gson on
 * every call and keeps no parsed copy. Fields that are never set keep the defaults given where
 * they are declared.
 */
package app.file.dao;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/**
 * A saved scan record or folder (the one table of AppDatabase). Folders keep their children as a
 * JSON list of FileItem in childrenJson; records keep their image paths as a JSON list in images.
 * Callers read the same columns under several names; those are the alias accessors below.
 */
@Entity
public class FileItem {
    // Given at creation, so an item has its id before any insert, and so does one kept only in a
    // parent's JSON (rows read back get theirs from the table).
    @PrimaryKey(autoGenerate = true)
    private Integer id = ThreadLocalRandom.current().nextInt(1, Integer.MAX_VALUE);
    /**
     * Boxed, so it stays null until set; nothing here gives an item a default parent.
     */
    private Integer parentId;
    private String name;
    private String description;
    /**
     * Starts at 0, as do the primitive level, count and contentType fields below, but because type
     * is boxed it can also be set to null.
     */
    private Integer type = 0;
    private int level;
    private int count;
    private int contentType;
    /**
     * Starts as an empty string rather than null.
     */
    private String cardType = "";
    private String json;
    /**
     * One flag sits behind the folder, group, child, flag and hasChildren accessors, and it
     * chooses which JSON column getSize returns.
     */
    private boolean folder;
    /**
     * One flag sits behind the choose, checked and selected accessors.
     */
    private boolean choose;
    private String childrenJson;
    private String images;
    /**
     * Both timestamps start at 0 rather than null, so getTime, getStart and getLastModified return
     * 0 on a new item until they are set.
     */
    private Long createTime = 0L;
    private Long updateTime = 0L;

    public Integer getId() { return id; }

    public void setId(Integer id) { this.id = id; }

    public Integer getParentId() { return parentId; }

    public void setParentId(Integer parentId) { this.parentId = parentId; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getTitle() { return name; }

    public void setTitle(String title) { this.name = title; }

    public String title() { return name; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    public Integer getType() { return type; }

    public void setType(Integer type) { this.type = type; }

    public int getLevel() { return level; }

    public void setLevel(int level) { this.level = level; }

    public int getCount() { return count; }

    public void setCount(int count) { this.count = count; }

    public int getContentType() { return contentType; }

    public void setContentType(int contentType) { this.contentType = contentType; }

    public String getCardType() { return cardType; }

    public void setCardType(String cardType) { this.cardType = cardType; }

    public String getJson() { return json; }

    public void setJson(String json) { this.json = json; }

    public boolean isFolder() { return folder; }

    public void setFolder(boolean folder) { this.folder = folder; }

    public boolean isGroup() { return folder; }

    public void setGroup(boolean group) { this.folder = group; }

    /**
     * Returns the same flag as isGroup, so an item reported as a group is also reported as a
     * child.
     */
    public boolean isChild() { return folder; }

    public void setChild(boolean child) { this.folder = child; }

    /**
     * Reads the folder flag, not childrenJson, so a folder whose children list is empty still
     * gives true.
     */
    public boolean getHasChildren() { return folder; }

    public boolean getFlag() { return folder; }

    public void setFlag(boolean flag) { this.folder = flag; }

    public boolean isChoose() { return choose; }

    public void setChoose(boolean choose) { this.choose = choose; }

    public boolean getChecked() { return choose; }

    public boolean isChecked() { return choose; }

    public void setChecked(boolean checked) { this.choose = checked; }

    public boolean isSelected() { return choose; }

    public void setSelected(boolean selected) { this.choose = selected; }

    public String getChildrenJson() { return childrenJson; }

    public void setChildrenJson(String childrenJson) { this.childrenJson = childrenJson; }

    public String getChildJson() { return childrenJson; }

    public void setChildJson(String childJson) { this.childrenJson = childJson; }

    /**
     * Writes the same column as setChildrenJson; this class has no matching getChildren.
     */
    public void setChildren(String children) { this.childrenJson = children; }

    public String getFileDaoBeans() { return childrenJson; }

    public void setFileDaoBeans(String fileDaoBeans) { this.childrenJson = fileDaoBeans; }

    public String getImages() { return images; }

    public void setImages(String images) { this.images = images; }

    public String getImagesJson() { return images; }

    public void setImagesJson(String imagesJson) { this.images = imagesJson; }

    public String getPathsJson() { return images; }

    public void setPathsJson(String pathsJson) { this.images = pathsJson; }

    /**
     * Reads images, not childrenJson.
     */
    public String getSubJson() { return images; }

    public Long getCreateTime() { return createTime; }

    public void setCreateTime(Long createTime) { this.createTime = createTime; }

    public Long getTime() { return createTime; }

    public void setTime(Long time) { this.createTime = time; }

    public Long getUpdateTime() { return updateTime; }

    public void setUpdateTime(Long updateTime) { this.updateTime = updateTime; }

    public Long getStart() { return updateTime; }

    public void setStart(Long start) { this.updateTime = start; }

    public Long getLastModified() { return updateTime; }

    /**
     * Sorting by this key orders items by name; a null name gives a null key.
     */
    public String sortKey() { return name; }

    /** The JSON list a row counts as its "N项": a folder's children, a record's pages. */
    public String getSize() { return folder ? childrenJson : images; }

    /** A record's file: its first image. */
    public String getPath() {
        // A null or empty images string returns null without calling Gson.
        if (images == null || images.isEmpty()) return null;
        // For example, images holding ["a.jpg","b.jpg"] parses to two paths and the method returns
        // a.jpg. The JSON literal null parses to a null list, which the next line handles.
        List<String> paths = new Gson().fromJson(images, new TypeToken<List<String>>() {}.getType());
        return paths == null || paths.isEmpty() ? null : paths.get(0);
    }
}
