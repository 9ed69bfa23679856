package com.ixvatia;

// compile stub: issue 6 writes it
public class ReceiCompleteActivity extends BaseActivity {
}
