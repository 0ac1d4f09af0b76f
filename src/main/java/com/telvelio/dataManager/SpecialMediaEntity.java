/*
 * Takes its shape from RetrievalEntity; getSpecialPageORMObj passes the entity straight to
 * getRetrievalPageORMObj and returns that list.
 */
package com.telvelio.dataManager;

import java.util.List;

/**
 * 专题页、七日更新 {retCode, retMsg, data:[...]}，与检索页同形
 */
public class SpecialMediaEntity extends RetrievalEntity {

    public static List<ORM_MediaObj> getSpecialPageORMObj(SpecialMediaEntity mEntity) {
        return getRetrievalPageORMObj(mEntity);
    }
}
