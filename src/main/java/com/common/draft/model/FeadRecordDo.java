/*
 * Mutable bean that describes one recorded change: a version, a category given as a type code and
 * a value, the affected entity class, that row's primary key, and an int curd type code. It has
 * only the default constructor, so each field starts at zero or null until its setter runs, and no
 * setter checks its value.
 */
package com.common.draft.model;

public class FeadRecordDo {

    private long version;
    private int categoryType;
    private long categoryValue;
    /**
     * Holds the entity class itself as a raw Class, where the persisted log and history rows store
     * a table name string instead.
     */
    private Class zClass;
    private long primaryValue;
    private int curdType;

    public void setVersion(long version) {
        this.version = version;
    }

    public void setCategoryType(int categoryType) {
        this.categoryType = categoryType;
    }

    public void setCategoryValue(long categoryValue) {
        this.categoryValue = categoryValue;
    }

    public void setZClass(Class zClass) {
        this.zClass = zClass;
    }

    public void setPrimaryValue(long primaryValue) {
        this.primaryValue = primaryValue;
    }

    public void setCurdType(int curdType) {
        this.curdType = curdType;
    }

    public long getVersion() {
        return this.version;
    }

    public int getCategoryType() {
        return this.categoryType;
    }

    public long getCategoryValue() {
        return this.categoryValue;
    }

    public Class getZClass() {
        return this.zClass;
    }

    public long getPrimaryValue() {
        return this.primaryValue;
    }

    public int getCurdType() {
        return this.curdType;
    }
}
