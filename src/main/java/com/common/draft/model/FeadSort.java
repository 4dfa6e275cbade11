/*
 * Gives the two sort directions: ascending and descending.
 */
package com.common.draft.model;

public enum FeadSort {
    ASC, DESC;
}
