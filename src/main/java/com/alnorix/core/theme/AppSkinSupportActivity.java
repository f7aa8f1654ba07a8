package com.alnorix.core.theme;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the kit's activities (AppCompatActivity).
 */
public class AppSkinSupportActivity extends AppCompatActivity {
}
