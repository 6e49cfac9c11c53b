package com.zallalio.liardice.activity;

import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatActivity;

import com.zallalio.liardice.storage.SharedPreferencesStorage;

import java.util.Locale;

/**
 * Base of every screen. It applies the language stored under LOCALE before any string or view is
 * loaded: 0 English, 1 Chinese (simplified), 2 Chinese (Hong Kong). The default -1 keeps the
 * device language.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Wraps the base context in one whose configuration carries the chosen locale, so getString
     * and every inflated layout read that language's resources. The activity has no context of its
     * own yet, so the preference is read through newBase.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Locale locale = null;
        switch (SharedPreferencesStorage.getIntValue(newBase, SharedPreferencesStorage.LOCALE)) {
            case 0:
                locale = Locale.ENGLISH;
                break;
            case 1:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 2:
                locale = new Locale("zh", "HK");
                break;
        }
        if (locale != null) {
            Configuration config = new Configuration(newBase.getResources().getConfiguration());
            config.setLocale(locale);
            newBase = newBase.createConfigurationContext(config);
        }
        super.attachBaseContext(newBase);
    }
}
