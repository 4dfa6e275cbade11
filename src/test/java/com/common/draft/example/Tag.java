package com.common.draft.example;

import com.common.draft.FeadBase;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Data;

/**
 * A caller's manager-side entity: written with no draft log.
 */
@Entity
@Data
public class Tag implements FeadBase {
    /**
     * Tag overrides none of FeadBase's methods, and the tests expect its saves to write no log.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;
    private String name;
}
