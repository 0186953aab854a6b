/*
 * Robolectric tests of the launcher screen: its two-language label and coloured hint, the saved
 * language that App applies, and the lookup a typed number sets off. That lookup either refuses
 * with a toast and starts nothing, or starts ReportingInActivity with the employee's and
 * location's details as extras. Lookups go through TestDevice, which runs requests on the calling
 * thread and drains the main looper, so the reply has been handled by the time lookUp returns. The
 * numbers used must match employees that the server at the app's URL holds.
 */
package in.selrilia.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void launcherOpensWithTheTwoLanguageLabelAndTheColouredHint() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        // Robolectric builds the application class that the manifest declares, so this checks that
        // App is the one registered.
        assertTrue(launcher.getApplication() instanceof App);
        TextView label = launcher.findViewById(R.id.launcher_textView_mobilePhoneNumberLabel);
        assertEquals("Mobile phone number\nमोबाइल फ़ोन नंबर", label.getText().toString());
        EditText number = launcher.findViewById(R.id.launcher_editText_mobilePhoneNumber);
        Spanned hint = (Spanned) number.getHint();
        assertEquals("10 digits (10 अंक)", hint.toString());
        // Only the first ForegroundColorSpan is read, so the hint must carry at least one, and its
        // colour must be the warehouse accent.
        ForegroundColorSpan colour = hint.getSpans(0, hint.length(), ForegroundColorSpan.class)[0];
        assertEquals(ContextCompat.getColor(launcher, R.color.warehouse_accent), colour.getForegroundColor());
    }

    @Test
    public void appAppliesTheSavedLanguage() {
        Context base = RuntimeEnvironment.getApplication();
        // commit() writes at once, so the saved language is in place before attachBaseContext
        // reads the Settings file.
        base.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putString("selectedLanguageCode", "hi").commit();
        // The JVM default Locale is put back in finally in case App changed it, so later tests
        // still see the same date and toast texts.
        Locale before = Locale.getDefault();
        try {
            App app = new App();
            // The base context is attached by hand, as Android would attach it, so that App's
            // resources carry the saved language.
            app.attachBaseContext(base);
            assertEquals("hi", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void typingANumberLooksUpTheEmployeeAndOpensReportingIn() throws ReflectiveOperationException {
        // Every lookup test calls this first to reset FileProvider's cache and set up ANDROID_ID
        // and the camera.
        TestDevice.setUp();
        LauncherActivity launcher = TestDevice.lookUp("9999900000");
        EditText number = launcher.findViewById(R.id.launcher_editText_mobilePhoneNumber);
        // The digits the test types come back grouped five and five with a space.
        assertEquals("99999 00000", number.getText().toString());
        // An unknown number gets this toast and no screen starts.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No employee has this mobile number\n"));
        assertNull(shadowOf(launcher).getNextStartedActivity());

        // The lookup for 9876500003 must give employee 103 at Central Warehouse with a 200 m
        // radius. The coordinates arrive as doubles, so they are compared within 1e-9.
        Intent reportingIn = shadowOf(TestDevice.lookUp("9876500003")).getNextStartedActivity();
        assertEquals(ReportingInActivity.class.getName(), reportingIn.getComponent().getClassName());
        assertEquals("103", reportingIn.getStringExtra(LauncherActivity.EXTRA_employeeId));
        assertEquals("Meena Iyer", reportingIn.getStringExtra(LauncherActivity.EXTRA_employeeName));
        assertEquals("Central Warehouse", reportingIn.getStringExtra(LauncherActivity.EXTRA_locationName));
        assertEquals(28.6315, reportingIn.getDoubleExtra(LauncherActivity.EXTRA_locationLatitude, 0), 1e-9);
        assertEquals(77.2167, reportingIn.getDoubleExtra(LauncherActivity.EXTRA_locationLongitude, 0), 1e-9);
        assertEquals(200.0, reportingIn.getDoubleExtra(LauncherActivity.EXTRA_locationRadiusMeters, 0), 1e-9);
        // Both the server and the test read today's date, so the run must not cross midnight
        // between the lookup and these checks.
        LocalDate today = LocalDate.now();
        assertEquals(today.format(DateTimeFormatter.BASIC_ISO_DATE), reportingIn.getStringExtra(LauncherActivity.EXTRA_reportingDate));
        assertEquals(today.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), reportingIn.getStringExtra(LauncherActivity.EXTRA_reportingDateDisplay));
    }

    @Test
    public void deactivatedEmployeesAndLocationsAreTurnedAway() throws ReflectiveOperationException {
        TestDevice.setUp();
        // Only the start of each toast is checked, up to its newline.
        assertRefused("9876500005", "Employee deactivated on 15-01-2024 09:30\n");
        assertRefused("9876500007", "Location deactivated on 31-03-2024 18:00\n");
    }

    @Test
    public void reportedInEmployeesReportOutOnlyFromTheSameDeviceWithinTheWindow() throws ReflectiveOperationException {
        TestDevice.setUp();
        // The report-in goes straight to the server as another phone's would, so the next lookup
        // finds it for today.
        TestDevice.reportIn("104", "other-device");
        // 104 reported in from other-device while this phone's id is this-device, so the launcher
        // refuses.
        assertRefused("9876500004", "Reported in from another device\n");
        TestDevice.reportIn("106", TestDevice.ANDROID_ID);
        // For 106 the window shows as 23:59 to 23:59, so the time now falls outside it unless the
        // test runs in that very minute.
        assertRefused("9876500006", "Reporting out is allowed only from 23:59 to 23:59\n");
        TestDevice.reportIn("108", TestDevice.ANDROID_ID);
        assertRefused("9876500008", "The time for reporting out is over\n");
    }

    private static void assertRefused(String digits, String toast) {
        LauncherActivity launcher = TestDevice.lookUp(digits);
        // The toast text is passed as the failure message, so a wrong toast shows what was
        // actually said.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(toast));
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
