/*
 * Top level of the retrieval-conditions response: a RetrievalKey array that is stored and returned
 * as the same reference and is null until set.
 */
package com.telvelio.dataManager;

/**
 * 检索条件 {data:[{mtype, mtype_title, filters:[{options:[{key, title}]}], order:{options:[...]}}]}
 */
public class Retrieval_conds {
    private RetrievalKey[] data;

    public RetrievalKey[] getData() {
        return data;
    }

    public void setData(RetrievalKey[] data) {
        this.data = data;
    }
}
