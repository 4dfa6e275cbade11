/*
 * Draft child entity: its log is filed under its book's category. getMasterData names the book by
 * id and class, and saving a chapter is expected to log that book as well.
 */
package com.common.draft.example;

import com.common.draft.FeadBase;
import com.common.draft.model.DataType;
import com.common.draft.model.MasterData;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Transient;

import lombok.Data;

/**
 * A caller's draft child: its category is its book's, and its book is its master.
 */
@Entity
@Data
public class Chapter implements FeadBase {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;
    /**
     * bookId must be set before saving, because categoryValue and getMasterData both read it; left
     * at 0, the chapter falls under category (1, 0).
     */
    private long bookId;
    private String title;
    @Transient
    private int publishStatus = -1;

    @Override
    public DataType dataType() {
        return DataType.DRAFT_BUSINESS;
    }

    @Override
    public int categoryType() {
        return 1;
    }

    @Override
    public long categoryValue() {
        return bookId;
    }

    @Override
    public MasterData getMasterData() {
        return new MasterData(bookId, Book.class);
    }
}
