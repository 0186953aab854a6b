/*
 * Runs the launcher screen, where the user types a mobile phone number and is sent on to sign in
 * or sign out. A text watcher groups the digits as five, a space, then the rest. Once the field
 * holds 11 characters, it hides the keyboard and posts the number through SendHttpRequestTask. The
 * task answers through onHttpResponseReceived, which either shows a bilingual toast explaining why
 * the user cannot proceed or starts ReportingInActivity or ReportingOutActivity with employee and
 * location extras. A RESULT_OK from either screen, and every onResume, clears the number field.
 */
package in.selrilia.attendance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

public class LauncherActivity extends AppCompatActivity implements OnHttpResponseReceived {
    /**
     * Keys for the extras that onHttpResponseReceived puts on the reporting intents. Latitude,
     * longitude and radius are put as doubles and the rest as strings. reportingInTimeDisplay is
     * only put on the intent for ReportingOutActivity.
     */
    public static final String EXTRA_employeeId = "in.selrilia.attendance.employeeId";
    public static final String EXTRA_employeeName = "in.selrilia.attendance.employeeName";
    public static final String EXTRA_locationId = "in.selrilia.attendance.locationId";
    public static final String EXTRA_locationName = "in.selrilia.attendance.locationName";
    public static final String EXTRA_locationLatitude = "in.selrilia.attendance.locationLatitude";
    public static final String EXTRA_locationLongitude = "in.selrilia.attendance.locationLongitude";
    public static final String EXTRA_locationRadiusMeters = "in.selrilia.attendance.locationRadiusMeters";
    public static final String EXTRA_reportingDate = "in.selrilia.attendance.reportingDate";
    public static final String EXTRA_reportingDateDisplay = "in.selrilia.attendance.reportingDateDisplay";
    public static final String EXTRA_reportingInTimeDisplay = "in.selrilia.attendance.reportingInTimeDisplay";

    /**
     * Held so that string resources and the colored hint can be read from later callbacks,
     * including the anonymous TextWatcher.
     */
    private Context appContext;
    private Activity thisActivity;
    private Resources.Theme currentTheme;
    /**
     * Color resource ids resolved from the current theme's attributes, so they depend on the theme
     * chosen by GenericUtils.setTheme.
     */
    private int colorPrimaryResourceId;
    private int colorPrimaryDarkResourceId;
    private int colorBackgroundFloatingResourceId;
    private int colorAccentResourceId;
    private int colorControlNormalResourceId;

    private TextView textView_mobilePhoneNumberLabel;
    private EditText editText_mobilePhoneNumber;

    /**
     * Request codes passed to startActivityForResult; onActivityResult handles both in the same
     * way.
     */
    private static final int REQUEST_CODE_RETURN_FROM_REPORTING_IN_ACTIVITY = 1;
    private static final int REQUEST_CODE_RETURN_FROM_REPORTING_OUT_ACTIVITY = 2;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getApplicationContext();
        thisActivity = this;

        // The theme is applied before getTheme and setContentView, so the resolved colors and the
        // inflated layout both use it.
        GenericUtils.setTheme(this);
        currentTheme = getTheme();
        colorPrimaryResourceId = GenericUtils.getColorResourceId(currentTheme, R.attr.colorPrimary);
        colorPrimaryDarkResourceId = GenericUtils.getColorResourceId(currentTheme, R.attr.colorPrimaryDark);
        colorBackgroundFloatingResourceId = GenericUtils.getColorResourceId(currentTheme, R.attr.colorBackgroundFloating);
        colorAccentResourceId = GenericUtils.getColorResourceId(currentTheme, R.attr.colorAccent);
        colorControlNormalResourceId = GenericUtils.getColorResourceId(currentTheme, R.attr.colorControlNormal);

        setContentView(R.layout.activity_launcher);

        textView_mobilePhoneNumberLabel = findViewById(R.id.launcher_textView_mobilePhoneNumberLabel);
        editText_mobilePhoneNumber = findViewById(R.id.launcher_editText_mobilePhoneNumber);

        // The label joins the two language variants on separate lines with the platform line
        // separator.
        textView_mobilePhoneNumberLabel.setText(String.format("%s%s%s",appContext.getString(R.string.label_mobile_phone_number),System.getProperty("line.separator"),appContext.getString(R.string.label_mobile_phone_number_hi)));
        // The hint shows both language variants, with the second in parentheses, colored with the
        // theme accent.
        editText_mobilePhoneNumber.setHint(GenericUtils.getColoredString(thisActivity,String.format("%s (%s)",appContext.getString(R.string.hint_mobilePhoneNumber),appContext.getString(R.string.hint_mobilePhoneNumber_hi)),colorAccentResourceId));
        editText_mobilePhoneNumber.setBackgroundResource(GenericUtils.getEditTextDrawable());

        setupUserActionListeners();
    }

    public void onResume() {
        super.onResume();

        // Clearing the field runs the watcher on empty text, which makes no change and sends no
        // request, so each visit starts with an empty number.
        editText_mobilePhoneNumber.setText("");
    }

    private void setupUserActionListeners() {
        editText_mobilePhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher detaches itself so that its own setText below does not re-enter
                // onTextChanged and reformat recursively.
                editText_mobilePhoneNumber.removeTextChangedListener(this);

                String mobilePhoneNumber = editText_mobilePhoneNumber.getText().toString();
                Log.d(this.getClass().getSimpleName(), "editText_mobilePhoneNumber.onTextChanged: mobilePhoneNumber = " + mobilePhoneNumber);

                // Keeps only the digits, so any spaces typed or inserted earlier are dropped
                // before regrouping, e.g. "98765 4321" becomes "9876543210".
                String coreValue = mobilePhoneNumber.replaceAll("[^0-9]", "");
                Log.d(this.getClass().getSimpleName(), "editText_mobilePhoneNumber.onTextChanged: coreValue = " + coreValue);

                // With more than five digits, a space goes after the fifth, e.g. "987654" becomes
                // "98765 4". The cursor moves to the end because setText resets it. Five digits or
                // fewer leave the text exactly as typed.
                if (coreValue.length() > 5) {
                    String formattedValue = coreValue.substring(0, 5) + " " + coreValue.substring(5);
                    Log.d(this.getClass().getSimpleName(), "editText_mobilePhoneNumber.onTextChanged: formattedValue = " + formattedValue);
                    editText_mobilePhoneNumber.setText(formattedValue);
                    editText_mobilePhoneNumber.setSelection(formattedValue.length());
                }

                // The watcher is reattached so the next keystroke is formatted again.
                editText_mobilePhoneNumber.addTextChangedListener(this);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Eleven characters is ten grouped digits plus the space, e.g. "98765 43210".
                // Reaching it hides the keyboard and starts the lookup without any button press.
                if (editText_mobilePhoneNumber.getText().toString().length() == 11) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(editText_mobilePhoneNumber.getWindowToken(), 0);
                    sendHttpRequestGetEmployeeReportingInfo();
                }
            }
        });
    }

    /**
     * Receives the response for a request started by this activity. JsonHandler reads the error
     * fields; a null httpErrorResponseCode marks a successful lookup.
     */
    public void onHttpResponseReceived(String httpRequestType, String httpResponseData) {
        Log.d(this.getClass().getSimpleName(), "onHttpResponseReceived: requestType = " + httpRequestType);
        Log.d(this.getClass().getSimpleName(), "onHttpResponseReceived: response = " + httpResponseData);
        JsonHandler jsonHandler = new JsonHandler(httpResponseData);
        String errorCode = jsonHandler.getKeyValue("httpErrorResponseCode");
        String errorMsg = jsonHandler.getKeyValue("httpErrorResponseMessage");
        Intent intent;

        // Only "GetEmployeeReportingInfo" is routed here. Any other type falls through to the
        // generic error handler at the end.
        switch (httpRequestType) {
            case "GetEmployeeReportingInfo":
                if (errorCode == null) {
                    // Every field is URL-decoded before it is used.
                    String employeeId = GenericUtils.decodeUrl(jsonHandler.getKeyValue("employeeId"));
                    String employeeName = GenericUtils.decodeUrl(jsonHandler.getKeyValue("employeeName"));
                    String employeeDeactivationDatetimeDisplay = GenericUtils.decodeUrl(jsonHandler.getKeyValue("employeeDeactivationDatetimeDisplay"));
                    String locationId = GenericUtils.decodeUrl(jsonHandler.getKeyValue("locationId"));
                    String locationName = GenericUtils.decodeUrl(jsonHandler.getKeyValue("locationName"));
                    String locationLatitude = GenericUtils.decodeUrl(jsonHandler.getKeyValue("locationLatitude"));
                    String locationLongitude = GenericUtils.decodeUrl(jsonHandler.getKeyValue("locationLongitude"));
                    String locationRadiusMeters = GenericUtils.decodeUrl(jsonHandler.getKeyValue("locationRadiusMeters"));
                    String locationDeactivationDatetimeDisplay = GenericUtils.decodeUrl(jsonHandler.getKeyValue("locationDeactivationDatetimeDisplay"));
                    String reportingDate = GenericUtils.decodeUrl(jsonHandler.getKeyValue("reportingDate"));
                    String reportingDateDisplay = GenericUtils.decodeUrl(jsonHandler.getKeyValue("reportingDateDisplay"));
                    String reportingInTimeDisplay = GenericUtils.decodeUrl(jsonHandler.getKeyValue("reportingInTimeDisplay"));
                    String mobileDeviceType = GenericUtils.decodeUrl(jsonHandler.getKeyValue("mobileDeviceType"));
                    String mobileDeviceId = GenericUtils.decodeUrl(jsonHandler.getKeyValue("mobileDeviceId"));
                    String reportingOutTimeDisplay = GenericUtils.decodeUrl(jsonHandler.getKeyValue("reportingOutTimeDisplay"));
                    String reportingOutAllowed = GenericUtils.decodeUrl(jsonHandler.getKeyValue("reportingOutAllowed"));
                    String reportingOutStartTimeDisplay = GenericUtils.decodeUrl(jsonHandler.getKeyValue("reportingOutStartTimeDisplay"));
                    String reportingOutEndTimeDisplay = GenericUtils.decodeUrl(jsonHandler.getKeyValue("reportingOutEndTimeDisplay"));
                    String reportingOutTimeExpired = GenericUtils.decodeUrl(jsonHandler.getKeyValue("reportingOutTimeExpired"));
                    // The checks run in priority order: employee deactivated, then location
                    // deactivated, then already signed out. A non-empty display value means that
                    // condition holds, and each shows a toast instead of opening a screen.
                    if (!employeeDeactivationDatetimeDisplay.isEmpty()) {
                        Toast.makeText(this,String.format("%s%s%s",appContext.getString(R.string.toast_employee_deactivated,employeeDeactivationDatetimeDisplay),System.getProperty("line.separator"),appContext.getString(R.string.toast_employee_deactivated_hi,employeeDeactivationDatetimeDisplay)), Toast.LENGTH_LONG).show();
                    }
                    else if (!locationDeactivationDatetimeDisplay.isEmpty()) {
                        Toast.makeText(this,String.format("%s%s%s",appContext.getString(R.string.toast_location_deactivated,locationDeactivationDatetimeDisplay),System.getProperty("line.separator"),appContext.getString(R.string.toast_location_deactivated_hi,locationDeactivationDatetimeDisplay)), Toast.LENGTH_LONG).show();
                    }
                    else if (!reportingOutTimeDisplay.isEmpty()) {
                        Toast.makeText(this,String.format("%s%s%s",appContext.getString(R.string.toast_employee_signed_out,reportingOutTimeDisplay),System.getProperty("line.separator"),appContext.getString(R.string.toast_employee_signed_out_hi,reportingOutTimeDisplay)), Toast.LENGTH_LONG).show();
                    }
                    else if (!reportingInTimeDisplay.isEmpty()) {
                        // This device's ANDROID_ID is compared with the device id returned for the
                        // employee.
                        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                        // Signing out is refused when reportingOutAllowed is "N". The toast either
                        // gives the allowed start and end times or, if reportingOutTimeExpired is
                        // not "N", says the window has passed.
                        if (reportingOutAllowed.equals("N")) {
                            if (reportingOutTimeExpired.equals("N")) {
                                Toast.makeText(this,String.format("%s%s%s",appContext.getString(R.string.toast_employee_signing_out_disallowed,reportingOutStartTimeDisplay,reportingOutEndTimeDisplay),System.getProperty("line.separator"),appContext.getString(R.string.toast_employee_signing_out_disallowed_hi,reportingOutStartTimeDisplay,reportingOutEndTimeDisplay)), Toast.LENGTH_LONG).show();
                            }
                            else {
                                Toast.makeText(this,String.format("%s%s%s",appContext.getString(R.string.toast_employee_signing_out_time_expired),System.getProperty("line.separator"),appContext.getString(R.string.toast_employee_signing_out_time_expired_hi)), Toast.LENGTH_LONG).show();
                            }
                        }
                        else if (mobileDeviceType.equals("A") && androidId.equals(mobileDeviceId)) {
                            intent = new Intent(thisActivity, ReportingOutActivity.class);
                            intent.putExtra(EXTRA_employeeId, employeeId);
                            intent.putExtra(EXTRA_employeeName, employeeName);
                            intent.putExtra(EXTRA_locationId, locationId);
                            intent.putExtra(EXTRA_locationName, locationName);
                            // The coordinates and radius are parsed to doubles here. A value that
                            // is not a number throws NumberFormatException.
                            intent.putExtra(EXTRA_locationLatitude, Double.parseDouble(locationLatitude));
                            intent.putExtra(EXTRA_locationLongitude, Double.parseDouble(locationLongitude));
                            intent.putExtra(EXTRA_locationRadiusMeters, Double.parseDouble(locationRadiusMeters));
                            intent.putExtra(EXTRA_reportingDate, reportingDate);
                            intent.putExtra(EXTRA_reportingDateDisplay, reportingDateDisplay);
                            intent.putExtra(EXTRA_reportingInTimeDisplay, reportingInTimeDisplay);
                            startActivityForResult(intent,REQUEST_CODE_RETURN_FROM_REPORTING_OUT_ACTIVITY);
                        }
                        else {
                            Toast.makeText(this,String.format("%s%s%s",appContext.getString(R.string.toast_device_mismatch),System.getProperty("line.separator"),appContext.getString(R.string.toast_device_mismatch_hi)), Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        // The sign-in screen gets the same employee, location and date extras as
                        // the sign-out screen, but no sign-in time.
                        intent = new Intent(thisActivity, ReportingInActivity.class);
                        intent.putExtra(EXTRA_employeeId, employeeId);
                        intent.putExtra(EXTRA_employeeName, employeeName);
                        intent.putExtra(EXTRA_locationId, locationId);
                        intent.putExtra(EXTRA_locationName, locationName);
                        intent.putExtra(EXTRA_locationLatitude, Double.parseDouble(locationLatitude));
                        intent.putExtra(EXTRA_locationLongitude, Double.parseDouble(locationLongitude));
                        intent.putExtra(EXTRA_locationRadiusMeters, Double.parseDouble(locationRadiusMeters));
                        intent.putExtra(EXTRA_reportingDate, reportingDate);
                        intent.putExtra(EXTRA_reportingDateDisplay, reportingDateDisplay);
                        startActivityForResult(intent, REQUEST_CODE_RETURN_FROM_REPORTING_IN_ACTIVITY);
                    }
                    // Returning here keeps a handled success from reaching the generic error
                    // handler below.
                    return;
                }
                else if (Integer.parseInt(errorCode) == 410) {
                    Toast.makeText(this,String.format("%s%s%s",appContext.getString(R.string.toast_no_employee),System.getProperty("line.separator"),appContext.getString(R.string.toast_no_employee_hi)),Toast.LENGTH_LONG).show();
                    return;
                }
                break;
        }
        // Reached for error codes other than 410 on this request, and for any other request type,
        // in which case errorCode may be null.
        GenericUtils.handleGenericHttpErrors(this,getClass().getSimpleName(),errorCode,errorMsg);
    }

    /**
     * A RESULT_OK from either reporting screen clears the number, which re-runs the watcher on
     * empty text. Other result codes keep the number in place.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_RETURN_FROM_REPORTING_IN_ACTIVITY:
            case REQUEST_CODE_RETURN_FROM_REPORTING_OUT_ACTIVITY:
                if (resultCode == AppCompatActivity.RESULT_OK) {
                    editText_mobilePhoneNumber.setText("");
                }
                break;
        }
    }

    /**
     * Posts the number, including its inserted space, to the server URL from resources, naming the
     * stored procedure. The answer arrives asynchronously in onHttpResponseReceived under the type
     * "GetEmployeeReportingInfo", which must match its case label.
     */
    private void sendHttpRequestGetEmployeeReportingInfo() {
        String mobilePhoneNumber = editText_mobilePhoneNumber.getText().toString();

        HashMap<String, String> oracleApiUrlParameters = new HashMap<>();
        // Uri.encode percent-encodes the space, e.g. "98765 43210" becomes "98765%2043210".
        oracleApiUrlParameters.put("mobilePhoneNumber", Uri.encode(mobilePhoneNumber));
        String oracleApiBaseUrl = appContext.getString(R.string.app_server_url);

        HttpApi oracleApi = new HttpApi(HttpApi.POST, oracleApiBaseUrl, "ap_selrilia_attendance_employee_reporting_info_get", oracleApiUrlParameters);
        new SendHttpRequestTask(this, "GetEmployeeReportingInfo").execute(oracleApi);
    }
}
