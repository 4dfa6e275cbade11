/*
 * Lists the comparison operators, including null checks, emptiness checks, LIKE and IN.
 */
package com.common.draft.model;

public enum Comparator {
    EQ,NE,GT,GE,LT,LE,IS_NULL,IS_NOT_NULL,LIKE,IN,IS_EMPTY,IS_NOT_EMPTY;
}
