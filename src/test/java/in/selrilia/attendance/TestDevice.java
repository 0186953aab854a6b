// Test stand-ins for the parts of a phone that Robolectric has not: the fused location of Play
// services (a position the test chooses), the camera app (answers the capture intent with a JPEG
// written to EXTRA_OUTPUT), and ANDROID_ID. Also the typing, the waiting and an other device's
// report-in that the tests share.
package in.selrilia.attendance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

class TestDevice {

    static final String ANDROID_ID = "this-device";

    @Implements(LocationServices.class)
    public static class ShadowLocationServices {
        static Location position;

        @Implementation
        protected static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
            return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                    new Class<?>[]{FusedLocationProviderClient.class},
                    (proxy, method, args) -> method.getName().equals("getLastLocation") ? Tasks.forResult(position) : null);
        }
    }

    // Requests run where they are started and their replies wait on the main looper; the phone
    // has an id and a camera app. FileProvider keeps the first test's cache folder in a static
    // map, so each test starts it afresh.
    static void setUp() throws ReflectiveOperationException {
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
    }

    static Location position(double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(EditText field, String digits) {
        for (char digit : digits.toCharArray())
            field.append(String.valueOf(digit));
        idle();
    }

    // Builds the launcher, types the number and waits for the server's answer.
    static LauncherActivity lookUp(String digits) {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        type(launcher.findViewById(R.id.launcher_editText_mobilePhoneNumber), digits);
        return launcher;
    }

    // The camera app: takes the capture intent the activity started and answers it, writing a
    // photo to the file the app named when the answer is RESULT_OK.
    static void answerCamera(Activity activity, int resultCode) throws Exception {
        Intent capture = shadowOf(activity).getNextStartedActivity();
        if (resultCode == Activity.RESULT_OK) {
            Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream photo = activity.getContentResolver().openOutputStream(output)) {
                ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
            }
        }
        shadowOf(activity).receiveResult(capture, resultCode, null);
        idle();
    }

    // Another phone reports the employee in for today, straight to the server.
    static void reportIn(String employeeId, String mobileDeviceId) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("employeeId", employeeId);
        parameters.put("reportingDate", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
        parameters.put("mobileDeviceType", "A");
        parameters.put("mobileDeviceId", mobileDeviceId);
        new SendHttpRequestTask((type, reply) -> { }, "ReportIn").execute(new HttpApi(HttpApi.POST,
                RuntimeEnvironment.getApplication().getString(R.string.app_server_url), "ap_selrilia_attendance_employee_report_in", parameters));
        idle();
    }
}
