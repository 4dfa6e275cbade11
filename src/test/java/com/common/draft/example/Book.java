/*
 * Draft master entity for the tests: it is logged under category type 1 with its own generated id
 * as the category value, so a new book reports 0 until it is saved. The @Transient publishStatus
 * is not stored in the table.
 */
package com.common.draft.example;

import com.common.draft.FeadBase;
import com.common.draft.model.DataType;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Transient;

import lombok.Data;

/**
 * A caller's draft master: category type 1, category value its own id.
 */
@Entity
@Data
public class Book implements FeadBase {
    /**
     * IDENTITY generation fills id on insert, and 0 marks a book that is not yet saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;
    private String title;
    private int pages;
    /**
     * EAGER fetch loads keywords with the book, so they stay readable after its session is
     * cleared.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    private Set<String> keywords = new HashSet<>();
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
        return id;
    }
}
