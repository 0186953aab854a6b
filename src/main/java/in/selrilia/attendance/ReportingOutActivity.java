/*
 * Runs the sign-out screen of an attendance flow. It shows the employee, location and report-in
 * details passed in by the launching intent. When the sign-out button is pressed, it checks
 * permissions and reads the device's last known position, rejecting it if it lies too far from the
 * assigned location. If the position is close enough, the camera app takes a photo into a cache
 * file, which is decoded, JPEG-compressed, Base64-encoded and posted to the server with the
 * employee, date and coordinates. Each step starts the next from a callback, so the order is
 * fixed: location permissions, location fix, distance check, camera permission, capture, upload,
 * then the response in onHttpResponseReceived, which closes the screen with RESULT_OK on success.
 */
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
 * Implements OnHttpResponseReceived so the SendHttpRequestTask created with this activity can hand
 * the server's answer back here.
 */
public class ReportingOutActivity extends AppCompatActivity implements OnHttpResponseReceived {
	/**
	 * Request codes 1 to 4, each derived from the previous one so they stay distinct; the location
	 * codes travel through the permission and location callbacks to tell getGeoLocation what to do
	 * once a fix arrives.
	 */
	private static final int REQUEST_CODE_LOCATION_PERMISSIONS_FOR_INITIATE_SIGN_OUT = 1;
	private static final int REQUEST_CODE_LOCATION_PERMISSIONS_FOR_UPLOAD_PICTURE = REQUEST_CODE_LOCATION_PERMISSIONS_FOR_INITIATE_SIGN_OUT + 1;
	private static final int REQUEST_CODE_CAMERA_PERMISSION = REQUEST_CODE_LOCATION_PERMISSIONS_FOR_UPLOAD_PICTURE + 1;
	/**
	 * Identifies the camera result in onActivityResult.
	 */
	private static final int REQUEST_CODE_IMAGE_CAPTURE = REQUEST_CODE_CAMERA_PERMISSION + 1;
	/**
	 * The application context supplies strings and one toast; thisActivity serves as the Activity
	 * for permission calls, including from the anonymous location listener.
	 */
	private Context appContext;
	private Activity thisActivity;
	private Resources.Theme currentTheme;
	/**
	 * Resource ids resolved from theme attributes in onCreate; the toolbar background takes the
	 * primary one.
	 */
	private int colorPrimaryResourceId, colorPrimaryDarkResourceId, colorBackgroundFloatingResourceId,
			colorAccentResourceId, colorControlNormalResourceId;
	private Toolbar toolbar_logoTitle;
	private Intent callingIntent;
	/**
	 * Copied from intent extras in onCreate; reportingDate is sent to the server, while the
	 * Display values are only shown.
	 */
	private String employeeId, employeeName, locationId, locationName, reportingDate, reportingDateDisplay, reportingInTimeDisplay;
	/**
	 * Boxed Doubles: the assigned-location values fall back to 0.0 when an extra is absent, while
	 * the reportingOut coordinates stay null until a location fix arrives.
	 */
	private Double locationLatitude, locationLongitude, locationRadiusMeters, reportingOutLatitude,
			reportingOutLongitude;
	private TextView textView_employeeName, textView_locationName, textView_reportingDateDisplay,
			textView_reportingInDesc;
	private Button button_signOut;
	/**
	 * Path of the cache file the camera writes to; set in launchImageCapture, read and deleted in
	 * onActivityResult.
	 */
	private String imageFilePath;
	/**
	 * Decoded from imageFilePath after a successful capture and consumed by
	 * sendHttpRequestReportOut.
	 */
	private Bitmap bitmapCapturedImage;
	private FusedLocationProviderClient fusedLocationProviderClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
		thisActivity = this;
		// GenericUtils.setTheme runs before getTheme and setContentView, so the colour ids and the
		// inflated layout reflect whatever theme it sets.
		GenericUtils.setTheme(this);
		currentTheme = this.getTheme();
		colorPrimaryResourceId = GenericUtils.getColorResourceId(currentTheme, R.attr.colorPrimary);
		colorPrimaryDarkResourceId = GenericUtils.getColorResourceId(currentTheme, R.attr.colorPrimaryDark);
		colorBackgroundFloatingResourceId = GenericUtils.getColorResourceId(currentTheme, R.attr.colorBackgroundFloating);
		colorAccentResourceId = GenericUtils.getColorResourceId(currentTheme, R.attr.colorAccent);
		colorControlNormalResourceId = GenericUtils.getColorResourceId(currentTheme, R.attr.colorControlNormal);
		setContentView(R.layout.activity_reporting_out);
		// Missing string extras come back null and missing doubles 0.0; with a 0.0 latitude and
		// longitude, the distance check measures from the point 0,0.
		callingIntent = getIntent();
		employeeId = callingIntent.getStringExtra(LauncherActivity.EXTRA_employeeId);
		employeeName = callingIntent.getStringExtra(LauncherActivity.EXTRA_employeeName);
		locationId = callingIntent.getStringExtra(LauncherActivity.EXTRA_locationId);
		locationName = callingIntent.getStringExtra(LauncherActivity.EXTRA_locationName);
		locationLatitude = callingIntent.getDoubleExtra(LauncherActivity.EXTRA_locationLatitude, 0.0);
		locationLongitude = callingIntent.getDoubleExtra(LauncherActivity.EXTRA_locationLongitude, 0.0);
		locationRadiusMeters = callingIntent.getDoubleExtra(LauncherActivity.EXTRA_locationRadiusMeters, 0.0);
		reportingDate = callingIntent.getStringExtra(LauncherActivity.EXTRA_reportingDate);
		reportingDateDisplay = callingIntent.getStringExtra(LauncherActivity.EXTRA_reportingDateDisplay);
		reportingInTimeDisplay = callingIntent.getStringExtra(LauncherActivity.EXTRA_reportingInTimeDisplay);
		toolbar_logoTitle = findViewById(R.id.reportingOut_toolbar_logoTitle);
		toolbar_logoTitle.setBackgroundColor(getResources().getColor(colorPrimaryResourceId));
		toolbar_logoTitle.setLogo(R.mipmap.app_logo_foreground);
		toolbar_logoTitle.setTitle(appContext.getString(R.string.label_attendance));
		GenericUtils.setActionbarLogo(this, this.getClass().getSimpleName(), toolbar_logoTitle);
		// The toolbar is styled before setSupportActionBar, and getSupportActionBar can only
		// return it after that call; the up arrow then routes to onOptionsItemSelected.
		setSupportActionBar(toolbar_logoTitle);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		textView_employeeName = findViewById(R.id.reportingOut_textView_employeeName);
		textView_locationName = findViewById(R.id.reportingOut_textView_locationName);
		textView_reportingDateDisplay = findViewById(R.id.reportingOut_textView_reportingDateDisplay);
		textView_reportingInDesc = findViewById(R.id.reportingOut_textView_reportingInDesc);
		button_signOut = findViewById(R.id.reportingOut_button_signOut);
		textView_employeeName.setText(employeeName);
		textView_locationName.setText(locationName);
		textView_reportingDateDisplay.setText(reportingDateDisplay);
		String reportedAtString = "Reported at " + reportingInTimeDisplay;
		textView_reportingInDesc.setText(reportedAtString);
		// The button label is two string resources joined by the system line separator, the same
		// two-line pattern most toasts here use.
		String message = String.format("%s%s%s",
				appContext.getString(R.string.action_signOut),
				System.getProperty("line.separator"),
				appContext.getString(R.string.action_signOut_hi));
		button_signOut.setText(message);
		// Created once here and reused by each getGeoLocation call.
		fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
	}

	// The screen can be recreated while the camera app is open; the photo's file and the position
	// that the upload needs are kept across it.
	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imageFilePath", imageFilePath);
		// putSerializable keeps a null Double as null, which a primitive putDouble could not.
		outState.putSerializable("reportingOutLatitude", reportingOutLatitude);
		outState.putSerializable("reportingOutLongitude", reportingOutLongitude);
	}

	@Override
	protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate, so these restored values are in place before the camera result
		// reaches onActivityResult and reads imageFilePath.
		imageFilePath = savedInstanceState.getString("imageFilePath");
		reportingOutLatitude = (Double) savedInstanceState.getSerializable("reportingOutLatitude");
		reportingOutLongitude = (Double) savedInstanceState.getSerializable("reportingOutLongitude");
	}

	@Override
	public void onBackPressed() {
		Intent resultIntent = new Intent();
		// Back also returns RESULT_OK, so the caller cannot tell a back press from a completed
		// sign-out by result code alone. It is set before super finishes the screen.
		setResult(Activity.RESULT_OK, resultIntent);
		super.onBackPressed();
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The toolbar up arrow behaves exactly like back, including returning RESULT_OK.
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onHttpResponseReceived(String requestType, String responseString) {
		Log.d(this.getClass().getSimpleName(), "onHttpResponseReceived: requestType = " + requestType);
		Log.d(this.getClass().getSimpleName(), "onHttpResponseReceived: response = " + responseString);
		// Both error keys are read before the switch so the generic handler below receives them
		// for every request type.
		JsonHandler jsonHandler = new JsonHandler(responseString);
		String httpErrorResponseCode = jsonHandler.getKeyValue("httpErrorResponseCode");
		String httpErrorResponseMessage = jsonHandler.getKeyValue("httpErrorResponseMessage");
		switch (requestType) {
			case "ReportOut":
				// A null httpErrorResponseCode is taken as success; otherwise the screen stays
				// open and the error is left to the generic handler.
				if (httpErrorResponseCode == null) {
					String message = String.format("%s%s%s",
							appContext.getString(R.string.toast_reported_out),
							System.getProperty("line.separator"),
							appContext.getString(R.string.toast_reported_out_hi));
					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					Intent resultIntent = new Intent();
					setResult(Activity.RESULT_OK, resultIntent);
					finish();
				}
				break;
			default:
				break;
		}
		// Runs for every response, including after finish() on success, when the error code is
		// null.
		GenericUtils.handleGenericHttpErrors(this, this.getClass().getSimpleName(), httpErrorResponseCode, httpErrorResponseMessage);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the camera request is handled; any other code is ignored.
		switch (requestCode) {
			case REQUEST_CODE_IMAGE_CAPTURE:
				Log.d(this.getClass().getSimpleName(), "REQUEST_CODE_IMAGE_CAPTURE");
				if (resultCode == RESULT_OK) {
					// The camera wrote the photo into imageFilePath through EXTRA_OUTPUT, so the
					// file is decoded rather than reading an image from data.
					bitmapCapturedImage = BitmapFactory.decodeFile(imageFilePath);
					sendHttpRequestReportOut();
				} else {
					String message = String.format("%s%s%s",
							appContext.getString(R.string.toast_image_capture_cancelled),
							System.getProperty("line.separator"),
							appContext.getString(R.string.toast_image_capture_cancelled_hi));
					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				}
				// The photo has been read, or none was taken, so its cache file goes.
				new File(imageFilePath).delete();
				break;
			default:
				break;
		}
	}

	/**
	 * Takes a View so it can act as the button's click handler; it starts the chain with the
	 * sign-out request code, which is what later enables the distance check.
	 */
	public void initiateSignOut(View view) {
		handleLocationPermissionsStatus(REQUEST_CODE_LOCATION_PERMISSIONS_FOR_INITIATE_SIGN_OUT);
	}

	private void launchImageCapture() {
		// Reached only once camera permission is held; if no camera app resolves the intent,
		// nothing happens and no message is shown.
		Intent cameraCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (cameraCaptureIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				// createTempFile picks a unique name in the app cache directory, so repeated
				// attempts do not overwrite each other.
				photoFile = File.createTempFile(appContext.getString(R.string.file_image_prefix), ".jpg", getCacheDir());
				imageFilePath = photoFile.getPath();
				Log.d(this.getClass().getSimpleName(), "Image cache file=" + imageFilePath);
			} catch (Exception ex) {
				// On failure photoFile stays null, so the camera is not launched and the user is told.
				Log.d(this.getClass().getSimpleName(), ex.getMessage());
				Toast.makeText(this, String.format("%s%s%s",
						appContext.getString(R.string.toast_image_capture_cancelled),
						System.getProperty("line.separator"),
						appContext.getString(R.string.toast_image_capture_cancelled_hi)), Toast.LENGTH_LONG).show();
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				// The authority is the package name plus ".provider", which must match the app's
				// declared FileProvider; the camera app receives a content URI rather than a raw
				// file path.
				Uri photoURI = FileProvider.getUriForFile(this, appContext.getPackageName()+".provider", photoFile);
				cameraCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
				startActivityForResult(cameraCaptureIntent, REQUEST_CODE_IMAGE_CAPTURE);
			}
		}
	}

	private void handleLocationPermissionsStatus(int requestCode) {
		// Collects each of the five permissions not yet granted so that one dialog asks for all of
		// them; if none are missing, the location is read straight away.
		List<String> permissionsListToBeRequested = new ArrayList<>();
		if (ActivityCompat.checkSelfPermission(thisActivity,
				Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			Log.d(this.getClass().getSimpleName(), "No ACCESS_COARSE_LOCATION");
			permissionsListToBeRequested.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		}
		if (ActivityCompat.checkSelfPermission(thisActivity,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			Log.d(this.getClass().getSimpleName(), "No ACCESS_FINE_LOCATION");
			permissionsListToBeRequested.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		if (ActivityCompat.checkSelfPermission(thisActivity,
				Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {
			Log.d(this.getClass().getSimpleName(), "No READ_PHONE_NUMBERS");
			permissionsListToBeRequested.add(Manifest.permission.READ_PHONE_NUMBERS);
		}
		if (ActivityCompat.checkSelfPermission(thisActivity,
				Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			Log.d(this.getClass().getSimpleName(), "No READ_PHONE_STATE");
			permissionsListToBeRequested.add(Manifest.permission.READ_PHONE_STATE);
		}
		if (ActivityCompat.checkSelfPermission(thisActivity,
				Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
			Log.d(this.getClass().getSimpleName(), "No READ_SMS");
			permissionsListToBeRequested.add(Manifest.permission.READ_SMS);
		}
		if (permissionsListToBeRequested.size() > 0) {
			Log.d(this.getClass().getSimpleName(), "Requesting for " + permissionsListToBeRequested.size() + " permissions");
			// The user's answer arrives in onRequestPermissionsResult with this same requestCode.
			ActivityCompat.requestPermissions(thisActivity, permissionsListToBeRequested.toArray(new String[0]), requestCode);
		} else {
			getGeoLocation(requestCode);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// This re-checks the actual permission state rather than reading grantResults. The camera
		// answer goes on to the capture; a location requestCode is passed on unchanged, so the
		// caller's intent decides what getGeoLocation does next.
		if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				launchImageCapture();
			} else {
				Toast.makeText(this, String.format("%s%s%s",
						appContext.getString(R.string.toast_image_capture_cancelled),
						System.getProperty("line.separator"),
						appContext.getString(R.string.toast_image_capture_cancelled_hi)), Toast.LENGTH_LONG).show();
			}
		} else if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(this,
						Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(this,
						Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(this,
						Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
			Log.d(this.getClass().getSimpleName(), "Got all the permissions");
			getGeoLocation(requestCode);
		} else {
			Log.d(this.getClass().getSimpleName(), "Did not get all the permissions 2");
			// Any location-group permission still missing ends this attempt; the user has to press
			// sign-out again.
			String message = String.format("%s%s%s",
					appContext.getString(R.string.toast_missingLocationPermission),
					System.getProperty("line.separator"),
					appContext.getString(R.string.toast_missingLocationPermission_hi));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	private void getGeoLocation(int requestCode) {
		Log.d(this.getClass().getSimpleName(), "Looking for geolocation permissions");
		// The same five permissions are checked again because this is reached both directly and
		// from the permission callback.
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(this,
						Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(this,
						Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(this,
						Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
			Log.d(this.getClass().getSimpleName(), "Got all the permissions 1");
			// The listener is bound to this activity, so it is dropped if the activity stops;
			// requestCode is captured from the method parameter.
			fusedLocationProviderClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
				@Override
				public void onSuccess(Location location) {
					// getLastLocation can succeed with a null location when no recent fix exists;
					// that case only shows a toast.
					if (location != null) {
						// The coordinates are stored for every request code, but only the sign-out
						// code goes on to the distance check.
						reportingOutLatitude = location.getLatitude();
						reportingOutLongitude = location.getLongitude();
						Log.d("########", "reportingOutLatitude=" + String.format("%.6f", reportingOutLatitude));
						Log.d("########", "reportingOutLongitude=" + String.format("%.6f", reportingOutLongitude));
						Log.d("########", "requestCode=" + requestCode);
						if (requestCode == REQUEST_CODE_LOCATION_PERMISSIONS_FOR_INITIATE_SIGN_OUT) {
							Log.d("########", "Check location and initiate picture taking if within radius");
							float[] distance = new float[1];
							// distanceBetween writes the metres between the assigned location and
							// the fix into distance[0]. For example, a 200 m radius gives a limit
							// of 1200 m, so 1150 m proceeds to the camera and 1250 m shows the
							// not-in-location toast.
							Location.distanceBetween(locationLatitude, locationLongitude, reportingOutLatitude,
									reportingOutLongitude, distance);
							Log.d("########", "distance=" + distance[0]);
							// Allow a 1000 m margin beyond the configured location radius
							if (distance[0] > (locationRadiusMeters + 1000.0)) {
								String message = String.format("%s%s%s",
										appContext.getString(R.string.toast_notInLocation),
										System.getProperty("line.separator"),
										appContext.getString(R.string.toast_notInLocation_hi));
								Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
							} else {
								handleCameraPermissionStatus();
							}
						}
					} else {
						Toast.makeText(thisActivity,
								appContext.getString(R.string.toast_locationUnavailable), Toast.LENGTH_LONG).show();
					}
				}
			});
		} else {
			Log.d(this.getClass().getSimpleName(), "Did not get all the permissions 1");
			String message = String.format("%s%s%s",
					appContext.getString(R.string.toast_missingLocationPermission),
					System.getProperty("line.separator"),
					appContext.getString(R.string.toast_missingLocationPermission_hi));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks only for CAMERA, under its own code; a grant comes back to onRequestPermissionsResult,
	 * which then calls launchImageCapture.
	 */
	private void handleCameraPermissionStatus() {
		if (ActivityCompat.checkSelfPermission(thisActivity,
				Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			Log.d(this.getClass().getSimpleName(), "No CAMERA");
			List<String> permissionsListToBeRequested = new ArrayList<>();
			permissionsListToBeRequested.add(Manifest.permission.CAMERA);
			ActivityCompat.requestPermissions(thisActivity, permissionsListToBeRequested.toArray(new String[0]), REQUEST_CODE_CAMERA_PERMISSION);
		} else {
			launchImageCapture();
		}
	}

	private void sendHttpRequestReportOut() {
		Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// Quality 100 re-encodes the decoded photo at maximum JPEG quality before the bytes are
		// Base64-encoded.
		bitmapCapturedImage.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
		byte[] byteArray = byteArrayOutputStream.toByteArray();
		HashMap<String, String> params = new HashMap<>();
		// Text fields are URL-encoded with Uri.encode; the coordinates are the fix stored by
		// getGeoLocation and kept across recreation by onSaveInstanceState.
		params.put("employeeId", Uri.encode(employeeId));
		params.put("reportingDate", Uri.encode(reportingDate));
		params.put("reportingOutLatitude", Uri.encode(reportingOutLatitude.toString()));
		params.put("reportingOutLongitude", Uri.encode(reportingOutLongitude.toString()));
		// The photo is sent as Base64 text under the key reportInPicture.
		params.put("reportInPicture", Base64.encodeToString(byteArray, Base64.DEFAULT));
		String urlString = appContext.getString(R.string.app_server_url);
		// POSTs to the server URL from resources with the named procedure string; the "ReportOut"
		// tag matches the case that onHttpResponseReceived switches on when the answer returns.
		HttpApi httpApiReportOut = new HttpApi(HttpApi.POST, urlString,
				"ap_selrilia_attendance_employee_report_out", params);
		new SendHttpRequestTask(this, "ReportOut").execute(httpApiReportOut);
	}
}
