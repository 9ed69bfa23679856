/*
 * Long.compare with the arguments swapped puts the larger batchTime first, without the overflow
 * that subtraction could cause.
 */
package com.ixvatia.obj;

import java.util.Comparator;

/**
 * Newest batch first.
 */
public class HistoryParentComparator implements Comparator<HistoryParent> {
    @Override
    public int compare(HistoryParent lhs, HistoryParent rhs) {
        return Long.compare(rhs.batchTime, lhs.batchTime);
    }
}
