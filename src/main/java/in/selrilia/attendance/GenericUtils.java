/*
 * Static helpers shared across the app's screens. A process-wide theme id is set from a cached
 * theme file or a name, and the themed layout, drawable and dialog lookups read it. Because it
 * starts at the warehouse style, those lookups return that theme's resources even before setTheme
 * runs. Other helpers apply a language to a Context, format timestamps and sample status text,
 * style and indent text, escape strings for the database, and route HTTP status codes. The 401 and
 * 403 codes delete the session cache file and restart the launcher activity.
 */
package in.selrilia.attendance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GenericUtils {

    /**
     * Shared by every activity in the process. Only setTheme(Activity, String) writes it, and the
     * getters below branch on it.
     */
    private static int themeId = R.style.ThemeWarehouse;

    /**
     * Reads the theme name from the first line of the cached theme file and hands it to the named
     * overload. Call it before the activity inflates its views so the theme takes effect.
     */
    public static void setTheme(Activity activity) {
        try {

            //get contents from file
            Log.d(activity.getClass().getSimpleName(), "Reading theme data from cache...");
            // A missing or unreadable cache file is only logged, an empty one is skipped, and the
            // theme stays at its default.
            FileInputStream fis = new FileInputStream
                    (new File(activity.getCacheDir(), activity.getString(R.string.file_themeInfo)));
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            //read theme name from the first line
            String theme = bufferedReader.readLine();
            bufferedReader.close();
            Log.d(activity.getClass().getSimpleName(), "themeName=" + theme);
            Log.d(activity.getClass().getSimpleName(), "Theme data read successfully from cache...");

            // Set theme id accordingly
            if (theme != null) {
                // Any name read here, known or not, ends up applying the warehouse style.
                setTheme(activity, theme);
            }

        } catch (IOException e) {
            Log.d(activity.getClass().getSimpleName(), e.getMessage());
        }
    }

    /**
     * Maps a customer name to a style, applies it to the activity and returns the name actually
     * used. Every input, including unknown ones, falls to the same branch, so the result is always
     * "MpHgTracker". A null name throws from the string switch.
     */
    public static String setTheme(Activity activity, String customerName) {

        Log.d(activity.getClass().getSimpleName(), "Theme=" + customerName);
        switch (customerName) {
            case "MpHgTracker":
            default:
                themeId = R.style.ThemeWarehouse;
                customerName = "MpHgTracker";
                break;
        }

        // Set theme
        activity.setTheme(themeId);

        return customerName;

    }

    /**
     * Returns -1 for every theme id, so callers must treat -1 as having no themed drawable.
     */
    public static int getThemeDrawable() {
        switch (themeId) {
            case R.style.ThemeWarehouse:
            default:
                return -1;
        }
    }

    /**
     * Each themed getter below returns the warehouse resource for the warehouse style and 0 for
     * any other theme id.
     */
    public static int getSpinnerDropdownItemLayout() {
        switch (themeId) {
            case R.style.ThemeWarehouse:
                return R.layout.spinner_dropdown_item_location;
            default:
                return 0;
        }
    }

    public static int getButtonDrawable() {
        switch (themeId) {
            case R.style.ThemeWarehouse:
                return R.drawable.button_warehouse;
            default:
                return 0;
        }
    }

    public static int getEditTextDrawable() {
        switch (themeId) {
            case R.style.ThemeWarehouse:
                return R.drawable.edittext_warehouse;
            default:
                return 0;
        }
    }

    public static int getAlertDrawable() {
        switch (themeId) {
            case R.style.ThemeWarehouse:
                return R.drawable.alert_warehouse;
            default:
                return 0;
        }
    }

    public static int getAlertDialogTheme() {
        switch (themeId) {
            case R.style.ThemeWarehouse:
                return R.style.ThemeMpHgTrackerAlertDialog;
            default:
                return 0;
        }
    }

    /**
     * Deleting a file that does not exist returns false and is only logged. The cache directory
     * comes from the given context, while the file name is resolved through the application
     * context.
     */
    public static void deleteSessionCacheFile(Context context, String actuator) {

        Context contextApp = context.getApplicationContext();

        Log.d(actuator, "Deleting session cache file...");
        File cacheFile = new File(context.getCacheDir(), contextApp.getString(R.string.file_sessionInfo));
        Log.d(actuator, "Session cache file = " + cacheFile.getPath());
        try {
            boolean outcome = cacheFile.delete();
            if (!outcome) {
                Log.d(actuator, "Error deleting cache file");
            }
        } catch (Exception e) {
            Log.d(actuator, e.getMessage());
        }

    }

    /**
     * Null or empty input gives "". Otherwise "+" becomes a space and %XX sequences are decoded as
     * UTF-8, so "a%20b+c" becomes "a b c".
     */
    public static String decodeUrl(String input) {
        if (input == null || input.equals(""))
            return "";
        else {
            try {
                return URLDecoder.decode(input, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return "";
            }
        }
    }

    /**
     * Resolves a theme attribute, following references, to the resource id behind it. resourceId
     * stays 0 when the attribute is missing or resolves to a literal value instead of a resource.
     */
    public static int getColorResourceId(Resources.Theme theme, int resColor) {
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(resColor, typedValue, true);
        return typedValue.resourceId;
    }

    /**
     * Only the first ImageView child of the toolbar, which is where the logo is drawn, gets 4 px
     * padding and the app logo; the loop stops there. The same image serves as the placeholder
     * while Picasso loads it.
     */
    public static void setActionbarLogo(Context context, String customerName, Toolbar toolbar) {
        // Set logo
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageView) {
                ImageView logoImageView = (ImageView) toolbar.getChildAt(i);
                logoImageView.setPadding(4, 4, 4, 4);
                Picasso.with(context)
                        .load(R.mipmap.app_logo_foreground)
                        .fit()
                        .centerInside()
                        .placeholder(R.mipmap.app_logo_foreground)
                        .into(logoImageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                Log.d(getClass().getSimpleName(), "setCustomerNameAndLogo: Success");
                            }

                            @Override
                            public void onError() {
                                Log.d(getClass().getSimpleName(), "setCustomerNameAndLogo: Error");
                            }
                        });
                break;
            }
        }
    }

    /**
     * A null code returns at once. A non-numeric code makes parseInt throw NumberFormatException.
     */
    public static void handleGenericHttpErrors
            (Context context, String actuator, String respStatusCode, String respAppMessage) {

        if (respStatusCode == null)
            return;

        // A 404 or 400 is left to the caller with no toast or navigation.
        if (Integer.parseInt(respStatusCode) == 404 || Integer.parseInt(respStatusCode) == 400) {
            // HTTP 404 - page not found
            // HTTP 400 - bad request
            return;
        } else if (Integer.parseInt(respStatusCode) == 401
                || Integer.parseInt(respStatusCode) == 403) {
            // HTTP 401 - unauthorised
            // HTTP 403 - forbidden
            // Go back to launcher activity and erase session
            Log.d(actuator, "Invalid or expired login session, or module no more subscribed to");
            // Erase cached session info
            deleteSessionCacheFile(context, actuator);
            // Go back to launcher activity
            Intent i = new Intent(context, LauncherActivity.class);
            // NEW_TASK together with CLEAR_TASK clears the back stack, so the user cannot return
            // to a screen that needs the erased session. NEW_TASK also lets a non-activity context
            // start the activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(i);
        } else {
            // Generic error
            Log.d(actuator, "Generic error");
            // Any other code shows the server's application message as a long toast.
            Toast.makeText(context, respAppMessage, Toast.LENGTH_LONG).show();
            return;
        }

    }

    /**
     * The color span covers the whole string. The colorId is a color resource id, not a color
     * value.
     */
    public static SpannableString getColoredString(Context context, String input, int colorId) {
        int color = ResourcesCompat.getColor(context.getResources(), colorId, null);
        SpannableString colorPart = new SpannableString(input);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        colorPart.setSpan(colorSpan, 0, input.length(), 0);
        return colorPart;
    }

    /**
     * On N and later the locale also becomes the process default LocaleList. On N_MR1 and later a
     * new context carrying the configuration is returned and the caller must use it. Older
     * versions update the given context's resources in place and return the same context.
     */
    public static Context applyLanguage(Context context, String langCode) {

        Locale locale = new Locale(langCode);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
        } else {
            configuration.locale = locale;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            context = context.createConfigurationContext(configuration);
        } else {
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }

        return context;

    }

    /**
     * Expects at least 14 digits laid out as yyyyMMddHHmmss. Shorter input throws
     * StringIndexOutOfBoundsException, and non-digits throw NumberFormatException. Milliseconds
     * keep the current time's value, since the calendar starts from now.
     */
    public static String getLocaleTimestampDisplay(Context context, String timestamp, Boolean showDayName) {

        int year = Integer.parseInt(timestamp.substring(0, 4));
        int month = Integer.parseInt(timestamp.substring(4, 6)) - 1; // Calendar month starts with 0
        int day = Integer.parseInt(timestamp.substring(6, 8));
        int hour = Integer.parseInt(timestamp.substring(8, 10));
        int minute = Integer.parseInt(timestamp.substring(10, 12));
        int second = Integer.parseInt(timestamp.substring(12, 14));

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        Date date = calendar.getTime();

        // Passing null for showDayName throws on unboxing.
        if (!showDayName)
            return DateFormat.getDateTimeInstance().format(date);

        // The day name is taken from resources through the application context and placed before
        // the date and time in the default locale's format, for example "Monday, " followed by the
        // formatted date.
        Context contextApp = context.getApplicationContext();
        String dayOfWeek = "";
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                dayOfWeek = contextApp.getString(R.string.generic_sunday);
                break;
            case Calendar.MONDAY:
                dayOfWeek = contextApp.getString(R.string.generic_monday);
                break;
            case Calendar.TUESDAY:
                dayOfWeek = contextApp.getString(R.string.generic_tuesday);
                break;
            case Calendar.WEDNESDAY:
                dayOfWeek = contextApp.getString(R.string.generic_wednesday);
                break;
            case Calendar.THURSDAY:
                dayOfWeek = contextApp.getString(R.string.generic_thursday);
                break;
            case Calendar.FRIDAY:
                dayOfWeek = contextApp.getString(R.string.generic_friday);
                break;
            case Calendar.SATURDAY:
                dayOfWeek = contextApp.getString(R.string.generic_saturday);
                break;
        }

        return dayOfWeek + ", " + DateFormat.getDateTimeInstance().format(date);

    }

    /**
     * Builds lines, each starting with a newline, for a sample's state. One line comes from the
     * two-letter status code, and a brand-testing line is added once a verdict exists and brand
     * testing is required. An unknown code adds no status line. deemedBy and brandTestRequired
     * must not be null, and a null sampleStatus throws.
     */
    public static String getSampleStatusDesc(Context contextDb, String sampleStatus,
                                             String startedBy, String deemedBy, String assignedTo,
                                             String submittedBy, String returnedBy,
                                             String resubmittedBy, Boolean brandTestRequired,
                                             Boolean brandTestPassed, String brandTestedBy) {

        StringBuilder text = new StringBuilder();

        switch (sampleStatus) {
            case "UG":
                text.append("\n").append(contextDb.getString(R.string.generic_unassigned_specifier));
                break;
            case "AG":
                text.append("\n");
                // An assigned sample shows who it is assigned to until startedBy is non-empty,
                // then shows who started the analysis.
                if (startedBy.isEmpty())
                    text.append(contextDb.getString(R.string.generic_assigned_specifier, assignedTo));
                else
                    text.append(contextDb.getString(R.string.generic_analysis_started_specifier, startedBy));
                break;
            case "SB":
                text.append("\n").append(contextDb.getString(R.string.generic_analysis_submitted_specifier, submittedBy));
                break;
            case "CR":
                text.append("\n").append(contextDb.getString(R.string.generic_analysis_returned_specifier, returnedBy));
                break;
            case "RS":
                text.append("\n").append(contextDb.getString(R.string.generic_analysis_resubmitted_specifier, resubmittedBy));
                break;
            case "XX":
                text.append("\n").append(contextDb.getString(R.string.generic_unfit_for_analysis));
                break;
            case "CF":
                text.append("\n").append(contextDb.getString(R.string.generic_analysis_deemed_confirmed_specifier, deemedBy));
                break;
            case "SS":
                text.append("\n").append(contextDb.getString(R.string.generic_analysis_deemed_substandard_specifier, deemedBy));
                break;
            case "UF":
                text.append("\n").append(contextDb.getString(R.string.generic_analysis_deemed_unsafe_specifier, deemedBy));
                break;
        }

        // Brand testing only matters after a verdict. A null brandTestPassed means the test is
        // pending, true means passed and false means failed.
        if (!deemedBy.isEmpty() && brandTestRequired) {
            // Brand testing
            text.append("\n");
            if (brandTestPassed == null) {
                text.append(contextDb.getString(R.string.generic_brand_testing_pending_specifier));
            } else {
                if (brandTestPassed) {
                    text.append(contextDb.getString(R.string.generic_brand_testing_passed_specifier, brandTestedBy));
                } else {
                    text.append(contextDb.getString(R.string.generic_brand_testing_failed_specifier, brandTestedBy));
                }
            }
        }

        // Return
        return text.toString();

    }

    /**
     * Wraps a plain string so both overloads share one path.
     */
    public static SpannableString getIndentedString(String inputString) {
        return getIndentedString(new SpannableString(inputString));
    }

    public static SpannableString getIndentedString(SpannableString sString) {
        SpannableString output = new SpannableString(sString);
        // Hanging indent: the first line gets 0 px and each wrapped line gets 40 px. Spans already
        // on the input are copied to the output too.
        output.setSpan(new LeadingMarginSpan.Standard(0, 40),
                0, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return output;
    }

    /**
     * Trims the text, then doubles single quotes and backslashes so the text can sit inside a
     * quoted SQL literal. For example, " it's\ " becomes "it''s\\". A null input throws.
     */
    public static String getTransformedStringForDb(String original) {
        return original.trim().replace("'", "''").replace("\\", "\\\\");
    }

    /**
     * Formats "name (id)" and adds " [type location]" only when the location type is non-empty.
     * For example, A, 7, Block, North gives "A (7) [Block North]". A null locationName still
     * prints as "null".
     */
    public static String getPersonDisplay(String name, String personId, String designation,
                                          String locationTypeName, String locationName) {
        StringBuilder output = new StringBuilder();

        output.append(String.format("%s (%s)", name, personId));
        if (locationTypeName != null && !locationTypeName.isEmpty())
            output.append(String.format(" [%s %s]", locationTypeName, locationName));

        return output.toString();
    }

}
