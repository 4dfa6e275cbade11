/*
 * Names three data kinds: manager, draft business and business.
 */
package com.common.draft.model;

public enum DataType {
    MANAGER, DRAFT_BUSINESS, BUSINESS
}
