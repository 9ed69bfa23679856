package com.ixvatia.core.wifi;

// compile stub: issue 6 writes it
public class AccessPoint {
}
