package in.selrilia.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void launcherOpensWithTheTwoLanguageLabelAndTheColouredHint() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        assertTrue(launcher.getApplication() instanceof App);
        TextView label = launcher.findViewById(R.id.launcher_textView_mobilePhoneNumberLabel);
        assertEquals("Mobile phone number\nमोबाइल फ़ोन नंबर", label.getText().toString());
        EditText number = launcher.findViewById(R.id.launcher_editText_mobilePhoneNumber);
        Spanned hint = (Spanned) number.getHint();
        assertEquals("10 digits (10 अंक)", hint.toString());
        ForegroundColorSpan colour = hint.getSpans(0, hint.length(), ForegroundColorSpan.class)[0];
        assertEquals(ContextCompat.getColor(launcher, R.color.warehouse_accent), colour.getForegroundColor());
    }

    @Test
    public void appAppliesTheSavedLanguage() {
        Context base = RuntimeEnvironment.getApplication();
        base.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putString("selectedLanguageCode", "hi").commit();
        Locale before = Locale.getDefault();
        try {
            App app = new App();
            app.attachBaseContext(base);
            assertEquals("hi", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        } finally {
            Locale.setDefault(before);
        }
    }
}
