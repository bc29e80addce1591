/*
 * Holds one selectable option as an id, a title and a Drawable image, all set by the constructor
 * and replaceable through setters.
 */
package dotis.ir.IGT.chat.model;

import android.graphics.drawable.Drawable;

public  class SelectModel {
    private int Id;
    private String title;
    private Drawable img;

    public SelectModel(int id, String title, Drawable img) {
        this.Id = id;
        this.title = title;
        this.img = img;
    }

    public int getId() {
        return Id;
    }

    public Drawable getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public void setId(int id) {
        Id = id;
    }

    public void setImg(Drawable img) {
        this.img = img;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
