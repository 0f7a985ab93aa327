/*
 * Builds comparators chosen by an integer code: locale-aware text order for strings, or app order
 * by name, size or date. The sort order is multiplied into every comparison result, so
 * SORT_ORDER_ASC keeps natural order and SORT_ORDER_DESC reverses it.
 */
package com.ralreria.android.ui.util;

import android.liqu.market.model.App;
import android.liqucn.util.StringUtil;

import java.text.Collator;
import java.util.Comparator;

public class ComparatorFactory {
    public static final int ORDER_BY_STRING = 0;
    public static final int ORDER_MANAGE_BY_NAME = 1;
    public static final int ORDER_MANAGE_BY_SIZE = 2;
    public static final int ORDER_MANAGE_BY_DATE = 3;

    public static final int SORT_ORDER_ASC = 1;
    public static final int SORT_ORDER_DESC = -1;

    /**
     * Returns null for an unknown orderBy. The result is a raw type, so callers must sort Strings
     * for ORDER_BY_STRING and App objects for the other codes.
     */
    public static Comparator createComparator(int orderBy, int sortOrder) {
        if (orderBy == ORDER_MANAGE_BY_NAME) {
            return createAppNameComparator(sortOrder);
        } else if (orderBy == ORDER_MANAGE_BY_SIZE) {
            return createAppSizeComparator(sortOrder);
        } else if (orderBy == ORDER_MANAGE_BY_DATE) {
            return createAppDateComparator(sortOrder);
        } else if (orderBy == ORDER_BY_STRING) {
            return createStringComparator(sortOrder);
        }
        return null;
    }

    public static Comparator createComparator(int orderBy) {
        return createComparator(orderBy, SORT_ORDER_ASC);
    }

    private static Comparator<String> createStringComparator(final int sort) {
        return new Comparator<String>() {
            // Collator for the default locale at creation time, so text order follows language
            // rules rather than char codes.
            private Collator clt = Collator.getInstance();

            @Override
            public int compare(String s1, String s2) {
                // Example: if the collator gives -1 and sort is SORT_ORDER_DESC, the result
                // becomes 1 and the pair is reversed.
                return clt.compare(s1, s2) * sort;
            }
        };
    }

    private static Comparator<App> createAppNameComparator(final int sort) {
        return new Comparator<App>() {
            private Collator clt = Collator.getInstance();

            @Override
            public int compare(App app1, App app2) {
                // Prefers mSortKey; only when it is empty does the name, passed through makeSafe,
                // decide the order.
                String s1 = StringUtil.isEmpty(app1.mSortKey) ? StringUtil.makeSafe(app1.mName) : app1.mSortKey;
                String s2 = StringUtil.isEmpty(app2.mSortKey) ? StringUtil.makeSafe(app2.mName) : app2.mSortKey;
                return clt.compare(s1, s2) * sort;
            }
        };
    }

    private static Comparator<App> createAppSizeComparator(final int sort) {
        return new Comparator<App>() {
            @Override
            public int compare(App app1, App app2) {
                // Example: sizes 10 and 20 give -1 with SORT_ORDER_ASC and 1 with SORT_ORDER_DESC.
                // Equal sizes give 0 in both orders.
                if (app1.mSize > app2.mSize) {
                    return 1 * sort;
                } else if (app1.mSize == app2.mSize) {
                    return 0;
                } else {
                    return -1 * sort;
                }
            }
        };
    }

    private static Comparator<App> createAppDateComparator(final int sort) {
        return new Comparator<App>() {
            @Override
            public int compare(App app1, App app2) {
                // mDate is compared numerically, so with SORT_ORDER_DESC the larger value sorts
                // first, and equal values give 0.
                if (app1.mDate > app2.mDate) {
                    return 1 * sort;
                } else if (app1.mDate == app2.mDate) {
                    return 0;
                } else {
                    return -1 * sort;
                }
            }
        };
    }
}
