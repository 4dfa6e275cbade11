/*
 * Names the three kinds of change: add, update and delete.
 */
package com.common.draft.model;

public enum CurdType {
    ADD, UPDATE, DELETE;
}
