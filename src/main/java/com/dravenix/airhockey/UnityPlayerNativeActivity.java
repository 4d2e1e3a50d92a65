/*
 * Adds no behaviour of its own; onCreate only delegates to UnityPlayerActivity.
 */
package com.dravenix.airhockey;

import android.os.Bundle;

public class UnityPlayerNativeActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
