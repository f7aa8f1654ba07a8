package com.alnorix.core.theme;

import androidx.appcompat.app.AppCompatActivity;

import app.skin.SkinActivity;
import app.skin.SkinInflaterFactory;

/**
 * An AppCompatActivity that takes part in skin switching: SkinManager's lifecycle callbacks
 * install this activity's skin inflater while a skin is active; a skin change recreates it.
 */
public class AppSkinSupportActivity extends AppCompatActivity implements SkinActivity {
    private SkinInflaterFactory skinInflater;

    @Override
    public boolean shouldSkin() {
        return true;
    }

    @Override
    public SkinInflaterFactory getSkinInflater() {
        if (skinInflater == null) {
            skinInflater = SkinInflaterFactory.create(this);
        }
        return skinInflater;
    }

    @Override
    public void refreshSkin() {
        recreate();
    }
}
