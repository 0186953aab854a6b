/*
 * Sets the whole app's locale at startup. The language code saved in the private "Settings"
 * preferences is applied to the base context before the Application attaches to it.
 */
package in.selrilia.attendance;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class App extends Application {

    @Override
    protected void attachBaseContext(Context base) {

        SharedPreferences settingsData = base.getSharedPreferences("Settings", MODE_PRIVATE);

        String language = settingsData.getString("selectedLanguageCode", "en");
        // A stored empty code falls back to English, just as a missing key does.
        if (language == null || language.equals("")) {
            language = "en";
        }

        // The context with the language applied is handed to super, so resources resolved through
        // the app pick up that locale.
        super.attachBaseContext(GenericUtils.applyLanguage(base, language));

    }

}
