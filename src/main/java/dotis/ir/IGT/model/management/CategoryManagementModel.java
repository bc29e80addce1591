/*
 * Plain mutable holder of an id, a name and an int drawable value, with no parsing or persistence;
 * each getter and setter reads or replaces one field.
 */
package dotis.ir.IGT.model.management;

public class CategoryManagementModel {
    private int Id;
    private String name;
    private int drawable;

    public CategoryManagementModel(int id, String name, int drawable) {
        Id = id;
        this.name = name;
        this.drawable = drawable;
    }

    public int getDrawable() {
        return drawable;
    }

    public int getId() {
        return Id;
    }

    public String getName() {
        return name;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    public void setId(int id) {
        Id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
