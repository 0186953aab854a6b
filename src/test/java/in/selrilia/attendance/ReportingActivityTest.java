/*
 * Robolectric tests that take the report-in and report-out screens from the lookup through to the
 * server's reply. They cover the position from the shadowed fused location, the camera that
 * TestDevice answers, the permission requests, the photo the server saves and what the launcher
 * does next. Every test begins with a lookup and then either opens the started intent with open or
 * builds screens from it by hand, to control permissions and recreation. A report made in one test
 * is still on the server in the next, so numbers are kept apart: 101 and 102 are each reported
 * once, 103 is never reported in, and 109 is only ever reported in.
 */
package in.selrilia.attendance;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestDevice.ShadowLocationServices.class, instrumentedPackages = "com.google.android.gms.location")
public class ReportingActivityTest {

    /**
     * The screens ask for all five at once and in this order, so the denial test compares the
     * request with this array exactly. The camera is granted on its own because one test denies
     * only the camera.
     */
    private static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_NUMBERS,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS};

    @Before
    public void setUp() throws ReflectiveOperationException {
        TestDevice.setUp();
        // This position is about 63 m from the point the lookup gives for 103 (0.0005 degrees of
        // latitude is about 56 m, 0.0003 of longitude about 29 m), well inside its 200 m radius.
        TestDevice.ShadowLocationServices.position = TestDevice.position(28.6320, 77.2170);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION_PERMISSIONS);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private static Activity open(LauncherActivity launcher) {
        // getNextStartedActivity consumes the launcher's intent, so open works once per lookup.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    // Taps the screen's report button and waits for the position.
    private static void tapReport(Activity activity) {
        // Only ReportingInActivity is given the sign-in button, and any other activity is taken to
        // be the report-out screen.
        activity.findViewById(activity instanceof ReportingInActivity ? R.id.reportingIn_button_signIn : R.id.reportingOut_button_signOut).performClick();
        // The location task is already complete, but its listeners run on the main looper, so
        // idling lets the screen go on to the camera or to a refusal.
        TestDevice.idle();
    }

    private static Path picture(String employeeId, String direction) {
        // The stub.pictures system property must name the folder the server writes photos to. The
        // name employeeId-yyyyMMdd-direction.jpg is the one that AttendanceServer.savePicture
        // builds from its key.
        return Path.of(System.getProperty("stub.pictures"),
                employeeId + "-" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "-" + direction + ".jpg");
    }

    private static void assertPhotoRecorded(Path picture) throws Exception {
        byte[] jpeg = Files.readAllBytes(picture);
        // FF D8 starts every JPEG. Only these two bytes are checked, so this shows the photo
        // reached the file rather than that the whole image survived.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    private static void assertFinishedWithOk(Activity activity) {
        // The result code is read from the shadow, as Activity gives no public getter for it.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void reportingInInsideTheRadiusIsRecordedAndTheNextLookupOpensReportingOut() throws Exception {
        // The file from an earlier run is removed so that assertPhotoRecorded proves this run
        // wrote it. Against a server that already holds today's report-in for 101, the test cannot
        // pass.
        Files.deleteIfExists(picture("101", "in"));
        LauncherActivity launcher = TestDevice.lookUp("9876500001");
        Activity reportingIn = open(launcher);
        assertEquals("Asha Verma", ((TextView) reportingIn.findViewById(R.id.reportingIn_textView_employeeName)).getText().toString());

        tapReport(reportingIn);
        // answerCamera writes a 64x48 JPEG to the EXTRA_OUTPUT uri and returns RESULT_OK. The
        // screen then posts the report and, on success, shows the toast and finishes.
        TestDevice.answerCamera(reportingIn, Activity.RESULT_OK);

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Reported in\n"));
        assertFinishedWithOk(reportingIn);
        assertPhotoRecorded(picture("101", "in"));
        // The finished screen's result is passed to the launcher by hand. The launcher must then
        // clear the number and keep its label.
        shadowOf(launcher).receiveResult(reportingIn.getIntent(), Activity.RESULT_OK, shadowOf(reportingIn).getResultIntent());
        EditText number = launcher.findViewById(R.id.launcher_editText_mobilePhoneNumber);
        assertEquals("", number.getText().toString());
        assertEquals("Mobile phone number\nमोबाइल फ़ोन नंबर",
                ((TextView) launcher.findViewById(R.id.launcher_textView_mobilePhoneNumberLabel)).getText().toString());

        // The same number now finds today's report-in, so the launcher opens ReportingOutActivity.
        TestDevice.type(number, "9876500001");
        assertEquals(ReportingOutActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reportingOutInsideTheRadiusIsRecordedAndTheNextLookupSaysAlreadyReportedOut() throws Exception {
        Files.deleteIfExists(picture("102", "out"));
        // 102 is reported in from this phone's own id, since a report-in from any other device is
        // refused at lookup.
        TestDevice.reportIn("102", TestDevice.ANDROID_ID);
        Activity reportingOut = open(TestDevice.lookUp("9876500002"));
        String reportedAt = ((TextView) reportingOut.findViewById(R.id.reportingOut_textView_reportingInDesc)).getText().toString();
        // The report-in time shows as HH:mm after "Reported at".
        assertTrue(reportedAt, reportedAt.matches("Reported at \\d\\d:\\d\\d"));

        tapReport(reportingOut);
        TestDevice.answerCamera(reportingOut, Activity.RESULT_OK);

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Reported out\n"));
        assertFinishedWithOk(reportingOut);
        assertPhotoRecorded(picture("102", "out"));
        // A lookup after the report-out gives a toast and no screen.
        TestDevice.lookUp("9876500002");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Already reported out at "));
    }

    @Test
    public void reportingInIsRefusedFarFromTheLocationOrWithoutAPhotoOrPermissions() throws Exception {
        // This lookup's intent is reused below to build three separate screens, each under
        // different conditions.
        LauncherActivity launcher = TestDevice.lookUp("9876500003");
        Intent intent = shadowOf(launcher).getNextStartedActivity();

        // About 14 km from the location, so no camera intent is started.
        TestDevice.ShadowLocationServices.position = TestDevice.position(28.7000, 77.1000);
        Activity far = Robolectric.buildActivity(ReportingInActivity.class, intent).setup().get();
        tapReport(far);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You are not at your work location\n"));
        assertNull(shadowOf(far).getNextStartedActivity());

        TestDevice.ShadowLocationServices.position = TestDevice.position(28.6320, 77.2170);
        Activity cancelled = Robolectric.buildActivity(ReportingInActivity.class, intent).setup().get();
        tapReport(cancelled);
        TestDevice.answerCamera(cancelled, Activity.RESULT_CANCELED);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Photo not taken\n"));
        // A cancelled photo keeps the screen open and sends nothing. 103 is never reported in, so
        // its photo file cannot exist.
        assertFalse(cancelled.isFinishing());
        assertFalse(Files.exists(picture("103", "in")));

        // The permissions are denied only now, so only this third screen has to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(LOCATION_PERMISSIONS);
        Activity denied = Robolectric.buildActivity(ReportingInActivity.class, intent).setup().get();
        tapReport(denied);
        ShadowActivity.PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
        assertArrayEquals(LOCATION_PERMISSIONS, request.requestedPermissions);
        int[] results = new int[LOCATION_PERMISSIONS.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        // Robolectric does not answer permission requests itself, so the denial is delivered to
        // the screen by hand.
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Location and phone permissions are needed\n"));
    }

    @Test
    public void grantingTheCameraOnRequestGoesOnToThePhotoOnBothScreens() {
        // With only the camera denied, each screen must ask for the camera alone once it has the
        // position, and start the capture intent when the camera is granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // 109 is reported in so that its lookup opens report-out. When another test has already
        // reported it in, the server refuses, but TestDevice.reportIn ignores the reply, so the
        // order of the tests does not matter.
        TestDevice.reportIn("109", TestDevice.ANDROID_ID);
        Activity reportingOut = open(TestDevice.lookUp("9876500009"));
        Activity reportingIn = open(TestDevice.lookUp("9876500003"));
        for (Activity activity : new Activity[]{reportingIn, reportingOut}) {
            tapReport(activity);
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivity().getAction());
            // The camera is denied again so that the second screen must ask too.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        }
    }

    @Test
    public void aRefusalFromTheServerShowsItsMessageAndKeepsTheScreen() throws Exception {
        // The intent from 103's lookup is opened as report-out. 103 never reported in, so the
        // server refuses, and the toast must be its message exactly, with nothing added.
        Intent intent = shadowOf(TestDevice.lookUp("9876500003")).getNextStartedActivity();
        Activity reportingOut = Robolectric.buildActivity(ReportingOutActivity.class, intent).setup().get();
        tapReport(reportingOut);
        TestDevice.answerCamera(reportingOut, Activity.RESULT_OK);
        assertEquals("Not reported in on " + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE), ShadowToast.getTextOfLatestToast());
        // A refusal from the server leaves the screen open.
        assertFalse(reportingOut.isFinishing());
    }

    @Test
    public void aPhotoTakenWhileTheScreenIsRecreatedIsStillSentOnBothScreens() throws Exception {
        TestDevice.reportIn("109", TestDevice.ANDROID_ID);
        Intent intent = shadowOf(TestDevice.lookUp("9876500003")).getNextStartedActivity();
        // The key has to equal the value of LauncherActivity.EXTRA_employeeId. Reporting in as
        // 109, who is already reported in, draws the server's refusal.
        Intent intentFor109 = new Intent(intent).putExtra("in.selrilia.attendance.employeeId", "109");
        String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        for (ActivityController<? extends Activity> screen : Arrays.asList(Robolectric.buildActivity(ReportingInActivity.class, intentFor109),
                Robolectric.buildActivity(ReportingOutActivity.class, intent))) {
            tapReport(screen.setup().get());
            // recreate() rebuilds the screen after the camera starts and before it answers, so the
            // new instance must still know the employee and the photo file. The server's refusal
            // proves the report was sent.
            screen.recreate();
            TestDevice.answerCamera(screen.get(), Activity.RESULT_OK);
            assertEquals((screen.get() instanceof ReportingInActivity ? "Already reported in on " : "Not reported in on ") + today,
                    ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void theUpArrowReturnsOkOnBothScreens() {
        TestDevice.reportIn("109", TestDevice.ANDROID_ID);
        for (Activity activity : new Activity[]{open(TestDevice.lookUp("9876500003")), open(TestDevice.lookUp("9876500009"))}) {
            // android.R.id.home is the id of the up arrow. Both screens must finish with
            // RESULT_OK, not just go back.
            activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            assertFinishedWithOk(activity);
        }
    }
}
