package at.cysaro.career.model;

/**
 * The job ad that the detail page shows, as the page reports it through the bridge.
 */
public class JobAdDetail {

    private String id;
    private int index;
    private String number;
    private String text;
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
