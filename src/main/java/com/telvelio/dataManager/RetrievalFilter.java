/*
 * Wraps one RetrievalOption array, which is stored and returned as the same reference, not copied.
 */
package com.telvelio.dataManager;

/**
 * 一组检索选项 {options:[{key, title}]}
 */
public class RetrievalFilter {
    private RetrievalOption[] options;

    public RetrievalOption[] getOptions() {
        return options;
    }

    public void setOptions(RetrievalOption[] options) {
        this.options = options;
    }
}
