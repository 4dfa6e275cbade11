package com.common.draft.model;

/**
 * Shared constants; the class is final and holds only static fields.
 */
public final class FeadConst {
    public static final int DEF_PAGE_INDEX = 1;
    /**
     * A default page has no practical size limit.
     */
    public static final int DEF_PAGE_SIZE = Integer.MAX_VALUE;

    public static final int FILED_DEEP_COUNT = 10;

    public static final String PUBLISH_STATUS = "publishStatus";

}
