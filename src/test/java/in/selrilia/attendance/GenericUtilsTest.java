/*
 * Robolectric tests of GenericUtils helpers: how HTTP error codes clear the session and restart
 * the launcher, timestamp and sample status text, person display, escaping for the database, and
 * choosing a theme. Two tests write files in the application's cache folder by hand, so
 * sessionInfo.txt and themeInfo.txt must be the names the helpers read.
 */
package in.selrilia.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GenericUtilsTest {

    @Test
    public void sessionErrorsEraseTheSessionAndStartAFreshLauncherWhileBadRequestsStaySilent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File session = new File(app.getCacheDir(), "sessionInfo.txt");
        // 401 and 403 must each delete the session file and start LauncherActivity with NEW_TASK
        // and CLEAR_TASK, so that nothing of the old back stack stays.
        for (String code : new String[]{"401", "403"}) {
            // The file is written again on every pass, so the second code is checked against a
            // file that exists rather than one the first code already deleted.
            Files.writeString(session.toPath(), "session");
            GenericUtils.handleGenericHttpErrors(app, "test", code, "Forbidden");
            assertFalse(session.exists());
            Intent launcher = shadowOf(app).getNextStartedActivity();
            assertEquals(LauncherActivity.class.getName(), launcher.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, launcher.getFlags());
        }
        // 400 and 404 must keep the file, start nothing and show no toast. getNextStartedActivity
        // consumed the intents from the first loop, so a null here comes only from these codes.
        for (String code : new String[]{"400", "404"}) {
            Files.writeString(session.toPath(), "session");
            GenericUtils.handleGenericHttpErrors(app, "test", code, "Not found");
            assertTrue(session.exists());
            assertNull(shadowOf(app).getNextStartedActivity());
            assertNull(ShadowToast.getLatestToast());
        }
    }

    @Test
    public void timestampsShowTheDayNameOnlyWhenAsked() {
        Application app = RuntimeEnvironment.getApplication();
        // The first eight digits, 20261223, must read as Dec 23, 2026, a Wednesday. startsWith
        // leaves the time part that follows unchecked.
        String withDay = GenericUtils.getLocaleTimestampDisplay(app, "20261223153000", true);
        assertTrue(withDay, withDay.startsWith("Wednesday, Dec 23, 2026"));
        String withoutDay = GenericUtils.getLocaleTimestampDisplay(app, "20261223153000", false);
        assertTrue(withoutDay, withoutDay.startsWith("Dec 23, 2026"));
    }

    @Test
    public void sampleStatusDescribesTheAssigneeTheVerdictAndTheBrandTest() {
        Application app = RuntimeEnvironment.getApplication();
        // Each non-empty description here starts with a newline. AG shows only the assignee.
        assertEquals("\nAssigned to Ravi", GenericUtils.getSampleStatusDesc(app, "AG", "", "", "Ravi", "", "", "", false, null, ""));
        // With CF and the flag true the confirmer shows as deemed confirmed. A null brand result
        // reads as pending, true as passed and false as failed, and only the decided results name
        // the tester.
        assertEquals("\nDeemed confirmed by Asha\nBrand testing pending",
                GenericUtils.getSampleStatusDesc(app, "CF", "Ravi", "Asha", "Ravi", "", "", "", true, null, ""));
        assertEquals("\nDeemed confirmed by Asha\nBrand testing passed by Meena",
                GenericUtils.getSampleStatusDesc(app, "CF", "Ravi", "Asha", "Ravi", "", "", "", true, true, "Meena"));
        assertEquals("\nDeemed confirmed by Asha\nBrand testing failed by Meena",
                GenericUtils.getSampleStatusDesc(app, "CF", "Ravi", "Asha", "Ravi", "", "", "", true, false, "Meena"));
        // An unknown status code gives the empty string.
        assertEquals("", GenericUtils.getSampleStatusDesc(app, "ZZ", "", "", "", "", "", "", true, null, ""));
    }

    @Test
    public void peopleAndDatabaseTextAreFormatted() {
        // The bracket joins the fourth and fifth arguments. When the fourth is empty the whole
        // bracket goes, though the fifth is set. The third argument appears in neither result.
        assertEquals("Asha Verma (101) [Warehouse Central]", GenericUtils.getPersonDisplay("Asha Verma", "101", "Clerk", "Warehouse", "Central"));
        assertEquals("Asha Verma (101)", GenericUtils.getPersonDisplay("Asha Verma", "101", "Clerk", "", "Central"));
        // The outer spaces are trimmed, the single quote is doubled and so is the backslash: the
        // input text has one backslash and the expected text has two.
        assertEquals("it''s a\\\\b", GenericUtils.getTransformedStringForDb(" it's a\\b "));
    }

    @Test
    public void theThemeNameIsReadFromTheThemeCacheFile() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        activity.setTheme(android.R.style.Theme_DeviceDefault);
        // There is no themeInfo.txt yet, so the theme set just above must be kept.
        GenericUtils.setTheme(activity);
        assertEquals(android.R.style.Theme_DeviceDefault, activity.getThemeResId());
        // An empty file keeps the theme too.
        Files.writeString(new File(activity.getCacheDir(), "themeInfo.txt").toPath(), "");
        GenericUtils.setTheme(activity);
        assertEquals(android.R.style.Theme_DeviceDefault, activity.getThemeResId());
        // The name is read as a line, so the trailing newline does no harm, and MpHgTracker must
        // give ThemeWarehouse.
        Files.writeString(new File(activity.getCacheDir(), "themeInfo.txt").toPath(), "MpHgTracker\n");
        GenericUtils.setTheme(activity);
        assertEquals(R.style.ThemeWarehouse, activity.getThemeResId());
    }
}
