/*
 * JPA entity for the fead_data table, where each row logs one change: the table name and primary
 * key of the changed row, an int curd type code, a category type and value, and a version. The
 * database assigns draft_id by identity on insert. Lombok @Data supplies the accessors, equals,
 * hashCode and toString. FeadHistoryDdo copies these rows, with a new version, into fead_history.
 */
package com.common.draft.model.ddo;

import com.common.draft.FeadBase;
import lombok.Data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "fead_data")
@Data
public class FeadLogDdo implements FeadBase {

    /**
     * With identity generation the id is known only after insert. Until then the primitive field
     * stays 0.
     */
    @Id
    @Column(name = "draft_id")
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long draftId;
    @Column(name = "version")
    private long version;
    @Column(name = "category_type")
    private int categoryType;
    @Column(name = "category_value")
    private long categoryValue;
    @Column(name = "table_name", length = 64)
    private String tableName;
    @Column(name = "primary_value")
    private long primaryValue;
    @Column(name = "curd_type")
    private int curdType;

    public FeadLogDdo() {
    }

    /**
     * version and categoryValue arrive as int and widen into the long fields, so values above
     * Integer.MAX_VALUE cannot be passed through this constructor.
     */
    public FeadLogDdo(long draftId, int version, int categoryType, int categoryValue,
                      String tableName, long primaryValue, int curdType, String dbFlag) {
        this.draftId = draftId;
        this.version = version;
        this.categoryType = categoryType;
        this.categoryValue = categoryValue;
        this.tableName = tableName;
        this.primaryValue = primaryValue;
        this.curdType = curdType;
    }
}
