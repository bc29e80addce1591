package dotis.ir.IGT.chat.model;

/**
 * One option of the chat item dialog. The id is one of the ChatConstant.Select_Option_* values.
 */
public class ItemOptionClick {
    private int id;
    private String title;

    public ItemOptionClick(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
