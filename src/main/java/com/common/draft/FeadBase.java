/*
 * Default hooks that entities can override to describe themselves; without overrides, an entity
 * reports the manager data type, zero category and key values, and no master data.
 */
package com.common.draft;

import com.common.draft.model.DataType;
import com.common.draft.model.MasterData;

/**
 * Fead数据基类
 */
public interface FeadBase {
    /**
     * 是前端还是管理端
     *
     * @return
     */
    default DataType dataType() {
        return DataType.MANAGER;
    }

    /**
     * 获取类型
     *
     * @return
     */
    default int categoryType() {
        return 0;
    }

    /**
     * 获取类型
     *
     * @return
     */
    default long categoryValue() {
        return 0;
    }

    /**
     * 获取主数据
     *
     * @return
     */
    default MasterData getMasterData() {
        // Null unless overridden, so callers must check before using it.
        return null;
    }

    /**
     * 获取基数据主键ID
     *
     * @return
     */
    default long getPrimaryValue() {
        return 0;
    }
}
