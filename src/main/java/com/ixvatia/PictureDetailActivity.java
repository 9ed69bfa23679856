package com.ixvatia;

// compile stub: issue 3 writes it
public class PictureDetailActivity extends BaseActivity {
}
