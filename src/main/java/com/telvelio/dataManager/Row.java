/*
 * Holds one display row: a code, name, icon and style, plus the Media_item array it shows. It has
 * plain accessors and a verbose toString.
 */
package com.telvelio.dataManager;

import java.util.Arrays;

public class Row {
    private String row_code;
    private String row_name;
    private String row_icon;
    private String row_style;
    /**
     * items is stored and returned as the same array reference, with no copy.
     */
    private Media_item[] items;

    public String getRow_code() {
        return row_code;
    }

    public void setRow_code(String row_code) {
        this.row_code = row_code;
    }

    public String getRow_name() {
        return row_name;
    }

    public void setRow_name(String row_name) {
        this.row_name = row_name;
    }

    public String getRow_icon() {
        return row_icon;
    }

    public void setRow_icon(String row_icon) {
        this.row_icon = row_icon;
    }

    public String getRow_style() {
        return row_style;
    }

    public void setRow_style(String row_style) {
        this.row_style = row_style;
    }

    public Media_item[] getItems() {
        return items;
    }

    public void setItems(Media_item[] items) {
        this.items = items;
    }

    @Override
    public String toString() {
        // Each field is printed twice, once directly and once through its getter. The class,
        // hashCode and Object.toString follow, and Object.toString itself shows the class name and
        // the hash in hex. items goes through Arrays.toString, so each item's own toString is
        // included.
        return "Row [row_code=" + row_code + ", row_name=" + row_name + ", row_icon=" + row_icon
                + ", row_style=" + row_style + ", items=" + Arrays.toString(items)
                + ", getRow_code()=" + getRow_code() + ", getRow_name()=" + getRow_name()
                + ", getRow_icon()=" + getRow_icon() + ", getRow_style()=" + getRow_style()
                + ", getItems()=" + Arrays.toString(getItems()) + ", getClass()=" + getClass()
                + ", hashCode()=" + hashCode() + ", toString()=" + super.toString() + "]";
    }

}
