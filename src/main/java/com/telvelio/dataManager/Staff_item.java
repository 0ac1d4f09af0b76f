package com.telvelio.dataManager;

import java.io.Serializable;

/**
 * 演职人员，详情页staffs里的一项（没有读取它字段的地方）
 */
public class Staff_item implements Serializable {
}
