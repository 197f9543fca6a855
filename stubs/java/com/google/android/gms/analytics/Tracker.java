// Stand-in for Google Analytics' Tracker; the project also holds it as com.google.android.gms.a.i,
// whose members it inherits. It carries only what this project calls.
package com.google.android.gms.analytics;

public class Tracker extends com.google.android.gms.a.i {
}
