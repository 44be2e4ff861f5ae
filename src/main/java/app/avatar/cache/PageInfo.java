package app.avatar.cache;

/**
 * Plain mutable holder. The counts stay 0 and the title stays null until set.
 */
public class PageInfo {

    private int pageSize;
    private String title;
    private int pageCount;

    public int getPageSize() {
        return pageSize;
    }

    public String getTitle() {
        return title;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

}
