/*
 * Lists three version states: CURRENT_EDIT, EDIT and PUBLISHED.
 */
package com.common.draft.model;

public enum VersionStatus {
    CURRENT_EDIT, EDIT,PUBLISHED;
}
