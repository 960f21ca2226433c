/*
 * Model contract with one cleanup method, destory, for releasing a model's resources.
 */
package com.synero.fjfxt_v2.common.base;

public interface BaseModel {

    void destory();
}
