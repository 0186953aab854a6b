package in.selrilia.attendance;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This screen signs an employee in at an assigned location. It gathers the device position, checks
 * it against the post's radius, takes a photo and posts everything to the server. Server replies
 * come back through onHttpResponseReceived.
 */
public class ReportingInActivity extends AppCompatActivity implements OnHttpResponseReceived {
    private Context appContext;
    private Resources.Theme currentTheme;
    private Activity thisActivity;

    /**
     * These codes must stay distinct, because the permission and activity callbacks branch on
     * them. Any code that is not camera or image capture is treated as a location permission
     * result.
     */
    private static final int REQUEST_CODE_LOCATION_PERMISSIONS_FOR_INITIATE_SIGN_IN = 1;
    private static final int REQUEST_CODE_LOCATION_PERMISSIONS_FOR_UPLOAD_PICTURE = 2;
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 3;
    private static final int REQUEST_CODE_IMAGE_CAPTURE = 4;

    private int colorPrimaryResourceId;
    private int colorPrimaryDarkResourceId;
    private int colorBackgroundFloatingResourceId;
    private int colorAccentResourceId;
    private int colorControlNormalResourceId;

    private Intent callingIntent;
    private Toolbar toolbar_logoTitle;
    private TextView textView_employeeName;
    private TextView textView_locationName;
    private TextView textView_reportingDateDisplay;
    private Button    button_signIn;

    private String employeeId;
    private String employeeName;
    private String locationId;
    private String locationName;
    private Double locationLatitude;
    private Double locationLongitude;
    private Double locationRadiusMeters;
    private String reportingDate;
    private String reportingDateDisplay;

    private Double reportingInLatitude;
    private Double reportingInLongitude;
    private FusedLocationProviderClient fusedLocationProviderClient;

    private String imageFilePath;
    private Bitmap bitmapCapturedImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Save off the context of the app and the reference to this activity
        appContext = getApplicationContext();
        thisActivity = this;

        // Set the theme
        GenericUtils.setTheme(this);

        // Obtain the definition of our theme and read some of the color resources
        currentTheme = getTheme();
        colorPrimaryResourceId = GenericUtils.getColorResourceId(currentTheme, R.attr.colorPrimary);
        colorPrimaryDarkResourceId = GenericUtils.getColorResourceId(currentTheme, R.attr.colorPrimaryDark);
        colorBackgroundFloatingResourceId = GenericUtils.getColorResourceId(currentTheme, R.attr.colorBackgroundFloating);
        colorAccentResourceId = GenericUtils.getColorResourceId(currentTheme, R.attr.colorAccent);
        colorControlNormalResourceId = GenericUtils.getColorResourceId(currentTheme, R.attr.colorControlNormal);

        // Set the layout for the screen
        setContentView(R.layout.activity_reporting_in);

        // Read the input parameters that arrived with the Intent
        callingIntent = getIntent();
        employeeId = callingIntent.getStringExtra(LauncherActivity.EXTRA_employeeId);
        employeeName = callingIntent.getStringExtra(LauncherActivity.EXTRA_employeeName);
        locationId = callingIntent.getStringExtra(LauncherActivity.EXTRA_locationId);
        locationName = callingIntent.getStringExtra(LauncherActivity.EXTRA_locationName);
        // Missing coordinate or radius extras default to 0.0 rather than failing.
        locationLatitude = callingIntent.getDoubleExtra(LauncherActivity.EXTRA_locationLatitude, 0.0D);
        locationLongitude = callingIntent.getDoubleExtra(LauncherActivity.EXTRA_locationLongitude, 0.0D);
        locationRadiusMeters = callingIntent.getDoubleExtra(LauncherActivity.EXTRA_locationRadiusMeters, 0.0D);
        reportingDate = callingIntent.getStringExtra(LauncherActivity.EXTRA_reportingDate);
        reportingDateDisplay = callingIntent.getStringExtra(LauncherActivity.EXTRA_reportingDateDisplay);

        // Set the styling parameters of the main banner of the screen
        toolbar_logoTitle = findViewById(R.id.reportingIn_toolbar_logoTitle);
        toolbar_logoTitle.setBackgroundColor(getResources().getColor(colorPrimaryResourceId));
        toolbar_logoTitle.setLogo(R.mipmap.app_logo_foreground);
        toolbar_logoTitle.setTitle(appContext.getString(R.string.label_attendance));
        GenericUtils.setActionbarLogo(this, this.getClass().getSimpleName(), toolbar_logoTitle);
        setSupportActionBar(toolbar_logoTitle);

        // Display the back arrow in the banner
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Handle all the other views on this screen
        textView_employeeName = findViewById(R.id.reportingIn_textView_employeeName);
        textView_locationName = findViewById(R.id.reportingIn_textView_locationName);
        textView_reportingDateDisplay = findViewById(R.id.reportingIn_textView_reportingDateDisplay);
        button_signIn = findViewById(R.id.reportingIn_button_signIn);

        textView_employeeName.setText(employeeName);
        textView_locationName.setText(locationName);
        textView_reportingDateDisplay.setText(reportingDateDisplay);
        // Button and toast texts join the two language strings with the platform line separator,
        // so each shows on its own line.
        button_signIn.setText(String.format("%s%s%s",
                appContext.getString(R.string.action_signIn),
                System.getProperty("line.separator"),
                appContext.getString(R.string.action_signIn_hi)));

        // Create the instance of the geolocation client
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

    }

    // The screen can be recreated while the camera app is open; the photo's file and the position
    // that the upload needs are kept across it.
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imageFilePath", imageFilePath);
        outState.putSerializable("reportingInLatitude", reportingInLatitude);
        outState.putSerializable("reportingInLongitude", reportingInLongitude);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        imageFilePath = savedInstanceState.getString("imageFilePath");
        reportingInLatitude = (Double) savedInstanceState.getSerializable("reportingInLatitude");
        reportingInLongitude = (Double) savedInstanceState.getSerializable("reportingInLongitude");
    }

    @Override
    public void onBackPressed() {
        // Both leaving this screen and a successful report-in return RESULT_OK with an empty
        // Intent. It is set before super finishes the screen.
        setResult(Activity.RESULT_OK, new Intent());
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow in the toolbar takes the same path as the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onHttpResponseReceived(String requestType, String response) {
        Log.d(this.getClass().getSimpleName(), "onHttpResponseReceived: requestType = " + requestType);
        Log.d(this.getClass().getSimpleName(), "onHttpResponseReceived: response = " + response);

        // Check for any errors
        JsonHandler jsonHandler = new JsonHandler(response);
        String httpResponseCode = jsonHandler.getKeyValue("httpErrorResponseCode");
        String httpResponseMessage = jsonHandler.getKeyValue("httpErrorResponseMessage");

        switch (requestType) {
            case "ReportIn":
                // A null error code is taken as success. Only then is the result set and the
                // screen closed, while the generic error handler below still runs for every
                // response, successful or not.
                if (httpResponseCode == null) {
                    // Success in reporting the employee in
                    // Raise a success message toast for the user to see
                    Toast.makeText(this, String.format("%s%s%s",
                            appContext.getString(R.string.toast_reported_in),
                            System.getProperty("line.separator"),
                            appContext.getString(R.string.toast_reported_in_hi)),
                            Toast.LENGTH_LONG).show();
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                }
                break;
            default:
                break;
        }

        // Handle any generic HTTP response communication issues
        GenericUtils.handleGenericHttpErrors(this, this.getClass().getSimpleName(), httpResponseCode, httpResponseMessage);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results for any other request code are ignored here.
        if (requestCode == REQUEST_CODE_IMAGE_CAPTURE) {
            Log.d(this.getClass().getSimpleName(), "REQUEST_CODE_IMAGE_CAPTURE");
            if (resultCode == RESULT_OK) {
                // The camera writes the full-size picture to the file named in EXTRA_OUTPUT, so
                // the image is read back from imageFilePath rather than from the result Intent.
                // imageFilePath is set in launchImageCapture and kept across a recreation.
                bitmapCapturedImage = BitmapFactory.decodeFile(imageFilePath);
                sendHttpRequestReportIn();
            }
            else {
                // Image capture failed, advise user
                Toast.makeText(this, String.format("%s%s%s",
                        appContext.getString(R.string.toast_image_capture_cancelled),
                        System.getProperty("line.separator"),
                        appContext.getString(R.string.toast_image_capture_cancelled_hi)),
                        Toast.LENGTH_LONG).show();
            }
            // The photo has been read, or none was taken, so its cache file goes.
            new File(imageFilePath).delete();
        }
    }

    /**
     * This takes a View so it can serve as a click handler; the view itself is not used. The flow
     * runs as permissions, location, radius check, camera permission, capture, then upload.
     */
    public void initiateSignIn(View view) {
        // Perform the following sequence
        // 1 - Location permissions status and if missing request
        // 2 - Get current geolocation
        // 3 - Check location to see if within allowable radius
        // 4 - Launch camera
        // 5 - Send the picture and location to the server
        handleLocationPermissionsStatus(REQUEST_CODE_LOCATION_PERMISSIONS_FOR_INITIATE_SIGN_IN);
    }

    private void launchImageCapture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // Each attempt creates a new temp file in the cache directory. If creation fails,
                // photoFile stays null, the camera is not started and the user is told.
                photoFile = File.createTempFile(appContext.getString(R.string.file_image_prefix),".jpg",getCacheDir());
                imageFilePath = photoFile.getPath();
                Log.d(this.getClass().getSimpleName(), "Image cache file=" + imageFilePath);
            } catch (Exception ex) {
                Log.d(this.getClass().getSimpleName(), ex.getMessage());
                Toast.makeText(this, String.format("%s%s%s",
                        appContext.getString(R.string.toast_image_capture_cancelled),
                        System.getProperty("line.separator"),
                        appContext.getString(R.string.toast_image_capture_cancelled_hi)),
                        Toast.LENGTH_LONG).show();
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority must equal the package name plus ".provider", matching the
                // FileProvider the app declares. Otherwise getUriForFile fails and the camera
                // cannot be given a writable URI.
                Uri photoURI = FileProvider.getUriForFile(this,
                        appContext.getPackageName() + ".provider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // The result comes back to onActivityResult under REQUEST_CODE_IMAGE_CAPTURE,
                // which sends the report.
                startActivityForResult(takePictureIntent, REQUEST_CODE_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * All five permissions must be granted before the location is read. If any one is missing, all
     * the missing ones are requested in a single prompt.
     */
    private void handleLocationPermissionsStatus(int requestCode) {

        // Before starting, got to make sure that we are authorized to get the geolocation

        // Get the permissions status
        List<String> permissionsNeeded = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(thisActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(this.getClass().getSimpleName(), "No ACCESS_COARSE_LOCATION");
            permissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (ActivityCompat.checkSelfPermission(thisActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(this.getClass().getSimpleName(), "No ACCESS_FINE_LOCATION");
            permissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ActivityCompat.checkSelfPermission(thisActivity, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {
            Log.d(this.getClass().getSimpleName(), "No READ_PHONE_NUMBERS");
            permissionsNeeded.add(Manifest.permission.READ_PHONE_NUMBERS);
        }
        if (ActivityCompat.checkSelfPermission(thisActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Log.d(this.getClass().getSimpleName(), "No READ_PHONE_STATE");
            permissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ActivityCompat.checkSelfPermission(thisActivity, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            Log.d(this.getClass().getSimpleName(), "No READ_PHONE_NUMBERS");
            permissionsNeeded.add(Manifest.permission.READ_SMS);
        }

        // Request the missing permissions
        if (permissionsNeeded.size() > 0) {
            Log.d(this.getClass().getSimpleName(), "Requesting for " + permissionsNeeded.size() + " permissions");
            // The request is asynchronous, and the flow resumes in onRequestPermissionsResult with
            // the same request code.
            ActivityCompat.requestPermissions(thisActivity, permissionsNeeded.toArray(new String[0]), requestCode);
        }

        else {
            // All permissions are available, request the geolocation of the employee
            getGeoLocation(requestCode);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera outcome is read with checkSelfPermission rather than grantResults. A grant
        // made in any earlier prompt therefore also counts.
        if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
            // The user has responded to launch of camera permission, check the status of CAMERA permission in particular
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                // Permission has been granted by the user, launch the camera for them
                launchImageCapture();
            }
            else {
                // Permission was denied, advise the user
                Toast.makeText(this, String.format("%s%s%s",
                        appContext.getString(R.string.toast_image_capture_cancelled),
                        System.getProperty("line.separator"),
                        appContext.getString(R.string.toast_image_capture_cancelled_hi)),
                        Toast.LENGTH_LONG).show();
            }
        }
        else if (requestCode == REQUEST_CODE_IMAGE_CAPTURE) {
            if (ActivityCompat.checkSelfPermission(ReportingInActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            }
        }

        else if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
           (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
           (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED) &&
           (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) &&
           (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED)
        ) {
           Log.d(this.getClass().getSimpleName(), "Got all the permissions");
           // The permission request code is passed on unchanged so the location callback knows
           // which flow started the request.
           getGeoLocation(requestCode);
        }
        else {
           Log.d(this.getClass().getSimpleName(), "Did not get all the permissions 2");
           Toast.makeText(this, String.format("%s%s%s",
                appContext.getString(R.string.toast_missingLocationPermission),
                System.getProperty("line.separator"),
                appContext.getString(R.string.toast_missingLocationPermission_hi)),
                Toast.LENGTH_LONG).show();
        }
    }

    /**
     * requestCode is final so the anonymous success listener can read it after the asynchronous
     * lookup.
     */
    private void getGeoLocation(final int requestCode) {
        Log.d(this.getClass().getSimpleName(), "Looking for geolocation permissions");

        // First check if we've got all the permissions we need
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) ||
            (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) ||
            (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) ||
            (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) ||
            (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED ) ) {
            Log.d(this.getClass().getSimpleName(), "Did not get all the permissions 1");
            Toast.makeText(this, String.format("%s%s%s",
                    appContext.getString(R.string.toast_missingLocationPermission),
                    System.getProperty("line.separator"),
                    appContext.getString(R.string.toast_missingLocationPermission_hi)),
                    Toast.LENGTH_LONG).show();
            return;
        }
        Log.d(this.getClass().getSimpleName(), "Got all the permissions 1");

        // Hey we have all the permissions at this point
        // Now get the current geolocation
        fusedLocationProviderClient.getLastLocation().addOnSuccessListener(ReportingInActivity.this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // getLastLocation can succeed with a null Location when no recent fix is known.
                // That case only shows a message and does not retry.
                if (location != null) {
                    reportingInLatitude = location.getLatitude();
                    reportingInLongitude = location.getLongitude();
                    Log.d("########", "reportingInLatitude=" + String.format("%.6f", reportingInLatitude));
                    Log.d("########", "reportingInLongitude=" + String.format("%.6f", reportingInLongitude));
                    Log.d("########", "requestCode=" + requestCode);
                    // Only the sign-in request code goes on to the distance check and the camera.
                    // Any other code passed through here only stores the coordinates.
                    if (requestCode == REQUEST_CODE_LOCATION_PERMISSIONS_FOR_INITIATE_SIGN_IN) {
                        // Check if we are within the predetermined radius and raise an error if not
                        Log.d("########", "Check location and initiate picture taking if within radius");
                        float[] results = new float[1];
                        Location.distanceBetween(locationLatitude, locationLongitude,
                                reportingInLatitude, reportingInLongitude,
                                results);
                        // results[0] is the straight-line distance in metres from the assigned
                        // post to the reported position. The check below allows the configured
                        // radius plus 1000 m, so a 200 m radius accepts anything up to 1200 m. A
                        // missing radius extra (0.0) leaves only the 1000 m leeway.
                        float distanceInMeters = results[0];
                        Log.d("########", "distance=" + distanceInMeters);

                        // If we are outside the defined radius plus extra leeway of 1000 meter, then refuse the request
                        if (distanceInMeters > (locationRadiusMeters + 1000.0D)) {
                            Toast.makeText(appContext, String.format("%s%s%s",
                                    appContext.getString(R.string.toast_notInLocation),
                                    System.getProperty("line.separator"),
                                    appContext.getString(R.string.toast_notInLocation_hi)),
                                    Toast.LENGTH_LONG).show();
                        }
                        else {
                            // We are within the allowed distance
                            // First make sure that we have permission to access the camera on the phone
                            handleCameraPermissionStatus();
                        }
                    }
                }
                else {
                    Toast.makeText(thisActivity, appContext.getString(R.string.toast_locationUnavailable), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void handleCameraPermissionStatus() {

        // Get the permissions status
        if (ActivityCompat.checkSelfPermission(thisActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Log.d(this.getClass().getSimpleName(), "No CAMERA");
            List<String> permissionsNeeded = new ArrayList<>();
            permissionsNeeded.add(Manifest.permission.CAMERA);
            // The answer arrives in onRequestPermissionsResult under
            // REQUEST_CODE_CAMERA_PERMISSION, and that handler launches the camera.
            ActivityCompat.requestPermissions(thisActivity, permissionsNeeded.toArray(new String[0]), REQUEST_CODE_CAMERA_PERMISSION);
        }
        else {
            launchImageCapture();
        }
    }

    private void sendHttpRequestReportIn() {
        // Obtain the device ID that we will need to transmit to the servers for storing
        String mobileDeviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Prepare the HTTP request variables
        String url_server = null;
        String url_apiEndpoint = null;

        // Convert the bitmap to a string representation to send to the server
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The bitmap is re-encoded as JPEG at quality 100 and then Base64 encoded. Base64.DEFAULT
        // inserts line breaks into the output.
        bitmapCapturedImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        byte[] byteArrayImage = bytes.toByteArray();
        String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);

        // Setup some parameters for this HTTP request
        HashMap<String, String> postParameters = new HashMap<>();
        postParameters.put("employeeId", Uri.encode(employeeId));
        postParameters.put("reportingDate", Uri.encode(reportingDate));
        postParameters.put("locationId", Uri.encode(locationId));
        postParameters.put("mobileDeviceType", Uri.encode("A"));
        postParameters.put("mobileDeviceId", Uri.encode(mobileDeviceId));
        // These Doubles are only set by a non-null location in the getLastLocation callback. The
        // picture is taken after that, so they are filled by the time this runs.
        postParameters.put("reportingInLatitude", Uri.encode(reportingInLatitude.toString()));
        postParameters.put("reportingInLongitude", Uri.encode(reportingInLongitude.toString()));
        // The picture is the one value not passed through Uri.encode. All the others are encoded
        // here, before they reach the request.
        postParameters.put("reportInPicture", encodedImage);

        // Make the HTTP request
        url_server = appContext.getString(R.string.app_server_url);
        url_apiEndpoint = "ap_selrilia_attendance_employee_report_in";
        HttpApi httpApi = new HttpApi(HttpApi.POST, url_server, url_apiEndpoint, postParameters);
        SendHttpRequestTask sendHttpRequestTask = new SendHttpRequestTask(this, "ReportIn");
        sendHttpRequestTask.execute(httpApi);
    }

}
