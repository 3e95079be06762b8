// Stand-in for Hyphenate EaseUI's EaseBaseActivity (no chat kit here): the AppCompat activity the
// contact screen extends.
package com.hyphenate.easeui.ui;

import androidx.appcompat.app.AppCompatActivity;

public class EaseBaseActivity extends AppCompatActivity {
}
