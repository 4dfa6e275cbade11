/*
 * Lists the four rollback result states, from SUCCESS to FAILED.
 */
package com.common.draft.model;

public enum RollBackResult {
    SUCCESS,
    ROLLING,
    BACKINGUP,
    FAILED;
}
