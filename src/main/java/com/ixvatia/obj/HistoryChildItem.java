/*
 * Links one history record to the HistoryParent batch that holds it.
 */
package com.ixvatia.obj;

import com.ixvatia.db.ShareFileHistroyObj;

public class HistoryChildItem {
    public ShareFileHistroyObj item;

    public HistoryParent parent;
}
