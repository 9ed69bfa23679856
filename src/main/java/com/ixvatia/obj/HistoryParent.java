/*
 * Holds a batch's time and its records; the item list starts empty and can be changed.
 */
package com.ixvatia.obj;

import java.util.ArrayList;
import java.util.List;

/**
 * One transfer batch of the history: the records that share a batchTime.
 */
public class HistoryParent {
    public long batchTime;

    public List<HistoryChildItem> items = new ArrayList<HistoryChildItem>();
}
