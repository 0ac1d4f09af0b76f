package com.telvelio.dataManager;

/**
 * 首页 {rows:[{row_code, row_name, row_icon, row_style, items:[...]}]}
 */
public class NewHomePageStructure {
    private Row[] rows;

    public Row[] getRows() {
        return rows;
    }

    public void setRows(Row[] rows) {
        this.rows = rows;
    }
}
