/*
 * Describes one retrieval category: its type code, a display title, the filters offered for it and
 * a separate order filter. All are plain properties with getters and setters.
 */
package com.telvelio.dataManager;

public class RetrievalKey {
    private String mtype;
    private String mtype_title;
    private RetrievalFilter[] filters;
    /**
     * order is a single RetrievalFilter kept apart from the filters array.
     */
    private RetrievalFilter order;

    public String getMtype() {
        return mtype;
    }

    public void setMtype(String mtype) {
        this.mtype = mtype;
    }

    public String getMtype_title() {
        return mtype_title;
    }

    public void setMtype_title(String mtype_title) {
        this.mtype_title = mtype_title;
    }

    public RetrievalFilter[] getFilters() {
        return filters;
    }

    public void setFilters(RetrievalFilter[] filters) {
        this.filters = filters;
    }

    public RetrievalFilter getOrder() {
        return order;
    }

    public void setOrder(RetrievalFilter order) {
        this.order = order;
    }

}
