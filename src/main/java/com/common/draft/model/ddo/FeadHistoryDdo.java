/*
 * JPA entity for the fead_history table that holds a copy of one fead_data log row under a given
 * version. Its copy constructor takes every column from a FeadLogDdo except the version, which the
 * caller supplies. Lombok @Data generates the accessors, equals, hashCode and toString.
 */
package com.common.draft.model.ddo;

import com.common.draft.FeadBase;
import lombok.Data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "fead_history")
@Data
public class FeadHistoryDdo implements FeadBase {

    /**
     * draft_id alone is the key and is not generated, so copies of one log row under different
     * versions share the same key.
     */
    @Id
    @Column(name = "draft_id")
    private long draftId;
    @Column(name = "version")
    private long version;
    @Column(name = "category_type")
    private int categoryType;
    @Column(name = "category_value")
    private long categoryValue;
    @Column(name = "table_name")
    private String tableName;
    @Column(name = "primary_value")
    private long primaryValue;
    @Column(name = "curd_type")
    private int curdType;

    /**
     * JPA needs this no-argument constructor to build rows it loads.
     */
    public FeadHistoryDdo() {
    }

    /**
     * The version argument replaces the log row's own version. The other six columns are copied as
     * they are.
     */
    public FeadHistoryDdo(FeadLogDdo feadLogDdo,long version){
        this.draftId = feadLogDdo.getDraftId();
        this.version = version;
        this.tableName = feadLogDdo.getTableName();
        this.primaryValue = feadLogDdo.getPrimaryValue();
        this.curdType = feadLogDdo.getCurdType();
        this.categoryType = feadLogDdo.getCategoryType();
        this.categoryValue = feadLogDdo.getCategoryValue();
    }
}
