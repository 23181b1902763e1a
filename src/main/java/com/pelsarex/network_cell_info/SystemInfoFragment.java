/*
 * Collects device details from the sysfs CPU files, /proc/cpuinfo, the Build constants, the
 * default display, the sticky battery broadcast and the TelephonyManager, turns each into a string
 * and writes it into a text view. onCreateView inflates the layout, and onActivityCreated then
 * loads two typefaces from assets, binds every value field with a lookup in the activity's view
 * tree and calls showSystemInfo last, because that method writes into those fields. The file
 * readers return an empty string when their file is missing or reading fails, and countCpuCores
 * falls back to 1. The WifiSignalListener tab callbacks do nothing.
 */
package com.pelsarex.network_cell_info;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Fragment that fills its text views once with device, CPU, screen, battery and telephony values
 * when onActivityCreated runs. Leaving and selecting its tab are accepted and ignored.
 */
public class SystemInfoFragment extends Fragment implements WifiSignalListener  {
    /**
     * The value views are null until onActivityCreated assigns them; showSystemInfo calls setText
     * on them without a null check, so it must not run before that assignment.
     */
    TextView batteryStatusValue;
    TextView  batteryHealthValue;

    /**
     * Both typefaces are created from assets in onActivityCreated. Oswald goes on labels and
     * section headings, and Robo goes on the value views.
     */
    Typeface oswaldTypeface;
    Typeface roboTypeface;

    TextView manufacturerValue;
    TextView phoneNumberValue;
    TextView brandValue;
    TextView deviceModelValue;
    TextView imeiEsnValue;
    TextView imsiValue;
    TextView androidOsValue;
    TextView bootloaderValue;
    TextView buildIdValue;
    TextView fingerPrintValue;
    TextView cpuValue;
    TextView cpuNumberValue;
    TextView cpuFrequencyValue;
    TextView cpuBogomipsValue;
    TextView screenWidthValue;
    TextView screenHeightValue;
    TextView batteryTempValue;
    TextView batteryVoltageValue;
    TextView batteryCapacityValue;
    TextView batteryTechValue;

    @Override
    public void onTabLeft(int position) {}

    @Override
    public void onTabSelected(int position) {}


    /**
     * Counts the entries of /sys/devices/system/cpu whose whole name is "cpu" followed by digits.
     * For example, cpu0 to cpu7 give 8, while cpufreq or cpuidle are rejected. If listing fails,
     * the exception is caught and the method reports a single core.
     */
    private int countCpuCores() {
        class CpuFileFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                // Pattern.matches must match the entire name, so a bare "cpu" or "cpu0x" is not
                // counted.
                if(Pattern.matches("cpu[0-9]+", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }

        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFileFilter());
            // listFiles returns null when the directory can't be read, so files.length then throws
            // NullPointerException, which the catch below turns into 1.
            return files.length;
        } catch(Exception e) {
            return 1;
        }
    }

    /**
     * Reads cpu0's maximum frequency file as raw text, with no unit conversion, and returns it
     * unchanged. Only cpu0 is read. The result is "" when the file is absent or empty, or when an
     * IOException is thrown.
     */
    public String readMaxCpuFreq() {
        String result = "";
        if (new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq").exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq")));
                String line;
                // Each line overwrites result, so the last line read is the one returned.
                while ((line = br.readLine()) != null) {
                    result = line;
                }
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    // true: last BogoMIPS line, false: last Processor line
    public String readCpuInfo(boolean bogoMips) {
        String result = "";

        // Without /proc/cpuinfo, the method returns "" for both modes.
        if (new File("/proc/cpuinfo").exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
                String aLine;
                while ((aLine = br.readLine()) != null) {
                    if (bogoMips) {
                        // The match is case sensitive, and replace removes only the label. A line
                        // "BogoMIPS\t: 38.40" therefore yields "\t: 38.40", with the separator
                        // still in it. When several cores list the value, the last core's value
                        // wins.
                        if (aLine.contains("BogoMIPS"))
                            result = aLine.replace("BogoMIPS", "");

                    } else {
                        // Only a line containing "Processor" with a capital P matches, so
                        // lowercase "processor" index lines are passed over.
                        if (aLine.contains("Processor"))
                            result = aLine;
                    }
                }
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    /**
     * Maps a BatteryManager health constant to a display label. Any code not listed, including the
     * 0 that showSystemInfo uses when the extra is missing, gives "".
     */
    public String getBatteryHealthText(int healthCode) {
        String health;
        switch (healthCode) {
            case BatteryManager.BATTERY_HEALTH_COLD:
                health = "Cold";
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                health = "Dead";
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                health = "Good";
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                health = "Over Heat";
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                health = "Over Voltage";
                break;
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                health = "Unknown";
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                health = "Unspecified Failure";
                break;
            default:
                health = "";
        }
        return health;
    }

    /**
     * Maps a BatteryManager status constant to a label in the same way, and unlisted codes give
     * "".
     */
    public String getBatteryStatusText(int statusCode) {
        String status;
        switch (statusCode) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                status = "Charging";
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                status = "Discharging";
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                status = "Full";
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                status = "Not Charging";
                break;
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
                status = "Unknown";
                break;
            default:
                status = "";
        }
        return status;
    }

    /**
     * Gathers every value first and then writes them all into the bound views. It needs an
     * attached activity, because it calls getActivity() for the window manager, the battery
     * broadcast and the telephony service.
     */
    public void showSystemInfo() {

        //CPU
        String maxFreq = readMaxCpuFreq();

        // Concatenation turns the int count into the string shown in the CPU count view.
        String numberOfCores = "" + countCpuCores();

        String bogomips = readCpuInfo(true);


        String deviceModel = String.valueOf(Build.MODEL);

        String fingerPrint = String.valueOf(Build.FINGERPRINT);

        String deviceManufacturer = String.valueOf(Build.MANUFACTURER);

        String bootloader = String.valueOf(Build.BOOTLOADER);

        String brand = String.valueOf(Build.BRAND);

        String buildId = String.valueOf(Build.ID);

        int apiVersion = Build.VERSION.SDK_INT;


        // SUPPORTED_ABIS lists ABIs in order of preference, so element 0 is the primary ABI, and
        // that is what the CPU view shows.
        String cpuIsa = "";
        if (Build.SUPPORTED_ABIS[0] != null)
            cpuIsa = Build.SUPPORTED_ABIS[0];

        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics fills metrics with the default display's size in pixels, which supplies the
        // width and height shown below.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        String screenHeight = metrics.heightPixels + " Pixels";

        String screenWidth = metrics.widthPixels + " Pixels";

        Field[] fields = Build.VERSION_CODES.class.getFields();
        // The code name is the VERSION_CODES constant whose value is the API level; a field that
        // is no int constant is passed over.
        String codeName = "";
        for (Field field : fields) {
            try {
                // getInt(null) reads a static field. The isEmpty test keeps the first field whose
                // value equals the API level, so later fields with the same value cannot replace
                // it.
                if (codeName.isEmpty() && field.getInt(null) == apiVersion) {
                    // The leading space separates the release string from the constant name when
                    // they are joined below.
                    codeName = " " + field.getName();
                }
            } catch (Exception ignored) {
            }
        }
        String androidVersion = Build.VERSION.RELEASE + codeName;


        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast registers
        // nothing and returns the last battery intent, which is read once here.
        Intent intentBattery = getActivity().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // A missing health or status extra defaults to 0, which the text helpers map to "".
        int batHealth = intentBattery.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
        int batLevel = intentBattery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        // The scale defaults to 100, so a missing scale treats the level as already being a
        // percentage.
        int batMax = intentBattery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int batStatus = intentBattery.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        String batTech = intentBattery.getExtras().getString(BatteryManager.EXTRA_TECHNOLOGY);
        int batTemp = intentBattery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        int batVolt = intentBattery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);

        String health = getBatteryHealthText(batHealth);
        // The temperature extra is in tenths of a degree Celsius, so 415 becomes 41.5.
        String temp = ((float) batTemp / 10) + " C ";
        // The voltage extra is in millivolts. For example, 3850 times 0.001 gives 3.85 volts
        // before formatting.
        float voltage = (float) (0.001 * batVolt);
        // "#.#" keeps at most one fractional digit and drops a trailing zero, so 4.0 formats as
        // "4". US symbols give a point as the decimal separator in every locale.
        NumberFormat voltageFormat = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
        String voltageText = "";
        try {
            // Double.valueOf parses the formatted text. Example: 4200 mV becomes 4.2 and shows
            // "4.2 Volts".
            voltageText = Double.valueOf(voltageFormat.format(voltage)) + " Volts";
        } catch (NumberFormatException n) {
            voltageText = "";
        }
        // Multiplying before the integer division keeps precision. For example, level 150 with
        // scale 200 gives 15000 / 200 = 75, and level 1 with scale 3 gives 33.
        String level = ((100 * batLevel) / batMax) + " (percent)";
        String status = getBatteryStatusText(batStatus);

        // The three telephony strings start empty and are written to their views only inside the
        // try block below.
        String deviceIMEI = "";
        String deviceIMSI = "";
        String deviceMobileNumber = "";

        TelephonyManager telephonyManager =
                (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        // The TelephonyManager identifier getters throw SecurityException when the app lacks the
        // needed permission. The catch then skips all three setText calls, so those views keep
        // whatever text the layout gave them. The imsiValue view receives the result of
        // getSimSerialNumber.
        try {
            deviceIMEI = telephonyManager.getDeviceId();
            deviceIMSI = telephonyManager.getSimSerialNumber();

            // A null line number leaves deviceMobileNumber as "".
            if (telephonyManager.getLine1Number() != null)
                deviceMobileNumber = telephonyManager.getLine1Number();

            imeiEsnValue.setText("" + deviceIMEI);
            imsiValue.setText("" + deviceIMSI);
            phoneNumberValue.setText("" + deviceMobileNumber);

        } catch (SecurityException e) {

        }

        // The remaining views are filled whether or not the telephony block succeeded.
        androidOsValue.setText("" + androidVersion);
        batteryHealthValue.setText("" + health);

        screenWidthValue.setText("" + screenWidth);
        screenHeightValue.setText("" + screenHeight);
        manufacturerValue.setText("" + deviceManufacturer);

        batteryCapacityValue.setText("" + level);
        batteryStatusValue.setText("" + status);
        batteryTechValue.setText("" + batTech);

        batteryTempValue.setText("" + temp);
        batteryVoltageValue.setText("" + voltageText);

        bootloaderValue.setText("" + bootloader);

        brandValue.setText("" + brand);

        buildIdValue.setText("" + buildId);

        fingerPrintValue.setText("" + fingerPrint);

        cpuValue.setText("" + cpuIsa);
        cpuBogomipsValue.setText("" + bogomips);

        cpuFrequencyValue.setText("" + maxFreq);

        cpuNumberValue.setText("" + numberOfCores);

        deviceModelValue.setText("" + deviceModel);
    }

    /**
     * Binds each value view, sets the typefaces, and only then calls showSystemInfo. The views are
     * looked up through getActivity().findViewById, so the fragment's inflated layout must already
     * be in the activity's hierarchy when this runs.
     */
    @Override
        public void onActivityCreated(Bundle savedInstanceState){
            super.onActivityCreated(savedInstanceState);

            // A new Typeface object is created from the app assets each time onActivityCreated
            // runs.
            oswaldTypeface = Typeface.createFromAsset(getActivity().getAssets(),"Oswald.ttf");
            roboTypeface = Typeface.createFromAsset(getActivity().getAssets(),"Robo.ttf");
            ((TextView) getActivity().findViewById(R.id.sys_one)).setTypeface(oswaldTypeface);

            ((TextView) getActivity().findViewById(R.id.secCpu)).setTypeface(oswaldTypeface);
            ((TextView) getActivity().findViewById(R.id.secDisp)).setTypeface(oswaldTypeface);
            ((TextView) getActivity().findViewById(R.id.secBattery)).setTypeface(oswaldTypeface);

            androidOsValue = getActivity().findViewById(R.id.s_android_os_Value);
            androidOsValue.setTypeface(roboTypeface);
            ((TextView) getActivity().findViewById(R.id.s_android_os)).setTypeface(oswaldTypeface);

            batteryCapacityValue = getActivity().findViewById(R.id.s_battery_capacity_Value);
            batteryCapacityValue.setTypeface(roboTypeface);
            ((TextView) getActivity().findViewById(R.id.s_battery_capacity)).setTypeface(oswaldTypeface);

            batteryStatusValue = getActivity().findViewById(R.id.s_battery_status_Value);
            batteryStatusValue.setTypeface(roboTypeface);
            ((TextView) getActivity().findViewById(R.id.s_battery_status)).setTypeface(oswaldTypeface);

            batteryTechValue = getActivity().findViewById(R.id.s_battery_tech_Value);
            batteryTechValue.setTypeface(roboTypeface);
            ((TextView) getActivity().findViewById(R.id.s_battery_tech)).setTypeface(oswaldTypeface);

            batteryTempValue = getActivity().findViewById(R.id.s_battery_temp_Value);
            batteryTempValue.setTypeface(roboTypeface);
            ((TextView) getActivity().findViewById(R.id.s_battery_temp)).setTypeface(oswaldTypeface);

            batteryVoltageValue = getActivity().findViewById(R.id.s_battery_voltage_Value);
            batteryVoltageValue.setTypeface(roboTypeface);
            ((TextView) getActivity().findViewById(R.id.s_battery_voltage)).setTypeface(oswaldTypeface);

            bootloaderValue = getActivity().findViewById(R.id.s_bootloader_Value);
            bootloaderValue.setTypeface(roboTypeface);
            ((TextView) getActivity().findViewById(R.id.s_bootloader)).setTypeface(oswaldTypeface);

            brandValue = getActivity().findViewById(R.id.s_brand_Value);
            brandValue.setTypeface(roboTypeface);
            ((TextView) getActivity().findViewById(R.id.s_brand)).setTypeface(oswaldTypeface);

            buildIdValue = getActivity().findViewById(R.id.s_build_id_Value);
            buildIdValue.setTypeface(roboTypeface);
            ((TextView) getActivity().findViewById(R.id.s_build_id)).setTypeface(oswaldTypeface);

            cpuValue = getActivity().findViewById(R.id.s_cpu_Value);
            cpuValue.setTypeface(roboTypeface);
            ((TextView) getActivity().findViewById(R.id.s_cpu)).setTypeface(oswaldTypeface);

            cpuBogomipsValue = getActivity().findViewById(R.id.s_cpu_bogomips_Value);
            cpuBogomipsValue.setTypeface(roboTypeface);
            ((TextView) getActivity().findViewById(R.id.s_cpu_bogomips)).setTypeface(oswaldTypeface);

            cpuFrequencyValue = getActivity().findViewById(R.id.s_cpu_frequency_Value);
            cpuFrequencyValue.setTypeface(roboTypeface);
            ((TextView) getActivity().findViewById(R.id.s_cpu_frequency)).setTypeface(oswaldTypeface);

            cpuNumberValue = getActivity().findViewById(R.id.s_cpu_number_Value);
            cpuNumberValue.setTypeface(roboTypeface);
            ((TextView) getActivity().findViewById(R.id.s_cpu_number)).setTypeface(oswaldTypeface);

            deviceModelValue = getActivity().findViewById(R.id.s_device_model_Value);
            deviceModelValue.setTypeface(roboTypeface);
            ((TextView) getActivity().findViewById(R.id.s_device_model)).setTypeface(oswaldTypeface);

            fingerPrintValue = getActivity().findViewById(R.id.s_finger_print_Value);
            fingerPrintValue.setTypeface(roboTypeface);
            ((TextView) getActivity().findViewById(R.id.s_finger_print)).setTypeface(oswaldTypeface);

            imeiEsnValue = getActivity().findViewById(R.id.s_imei_esn_Value);
            imeiEsnValue.setTypeface(roboTypeface);
            ((TextView) getActivity().findViewById(R.id.s_imei_esn)).setTypeface(oswaldTypeface);

            imsiValue = getActivity().findViewById(R.id.s_imsi_Value);
            imsiValue.setTypeface(roboTypeface);
            ((TextView) getActivity().findViewById(R.id.s_imsi)).setTypeface(oswaldTypeface);

            // These lookups use the ids exactly as the layout declares them, so renaming an id in
            // the layout means updating it here too.
            manufacturerValue = getActivity().findViewById(R.id.s_manufracturer_Value);
            manufacturerValue.setTypeface(roboTypeface);
            ((TextView) getActivity().findViewById(R.id.s_manufracturer)).setTypeface(oswaldTypeface);

            phoneNumberValue = getActivity().findViewById(R.id.s_phone_number_Value);
            phoneNumberValue.setTypeface(roboTypeface);
            ((TextView) getActivity().findViewById(R.id.s_phone_number)).setTypeface(oswaldTypeface);

            screenHeightValue = getActivity().findViewById(R.id.s_screen_height_Value);
            screenHeightValue.setTypeface(roboTypeface);
            ((TextView) getActivity().findViewById(R.id.s_screen_height)).setTypeface(oswaldTypeface);

            screenWidthValue = getActivity().findViewById(R.id.s_screen_width_Value);
            screenWidthValue.setTypeface(roboTypeface);
            ((TextView) getActivity().findViewById(R.id.s_screen_width)).setTypeface(oswaldTypeface);

            batteryHealthValue = getActivity().findViewById(R.id.s_battery_health_Value);
            batteryHealthValue.setTypeface(roboTypeface);
            ((TextView) getActivity().findViewById(R.id.s_battery_health)).setTypeface(oswaldTypeface);
            // This call comes last because it calls setText on every field assigned above.
            showSystemInfo();
        }

        /**
         * Only delegates to the superclass and adds no setup.
         */
        @Override
        public void onCreate(Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            return inflater.inflate(R.layout.fragment_system_info, container, false);
        }
    }
