/*
 * Captures device properties once, in the constructor, from a DeviceInfoSource and
 * android.os.Build, and writes them as a JSON object with snake_case keys. Nothing is re-read
 * later, so toJson reports the state at construction time. The name key is put without a check;
 * every other field is skipped when null, so an unknown value leaves its key out instead of
 * writing a JSON null.
 */
package app.logging;

import android.os.Build;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo implements JsonSource {

    @NonNull
    private final String name;
    private final String family;
    private final String model;
    private final String modelId;
    private final String arch;
    /**
     * Boxed field types let the source report an unknown value as null.
     */
    private final Double batteryLevel;
    private final String manufacturer;
    private final String screenResolution;
    private final Integer screenHeight;
    private final Integer screenWidth;
    private final Boolean online;
    private final Boolean charging;
    private final Boolean simulator;
    /**
     * Memory and storage sizes are passed through unchanged, in whatever unit the source reports.
     */
    private final Long memorySize;
    private final Long freeMemory;
    private final Long usableMemory;
    private final Long storageSize;
    private final Long freeStorage;
    private final Long externalStorageSize;
    private final Long externalFreeStorage;
    private final String bootTime;
    private final String timezone;
    private final String language;
    private final Integer processorCount;
    private final String deviceType;

    /**
     * Calls its getters once each, in the order shown; a null source throws NullPointerException
     * at the first call.
     */
    public DeviceInfo(@NonNull DeviceInfoSource deviceInfoSource) {

        // For name, family, model, arch and manufacturer the getter is called, but the Build value is stored.
        deviceInfoSource.getDeviceName();
        this.name = Build.MODEL;

        deviceInfoSource.getBrand();
        this.family = Build.BRAND;

        deviceInfoSource.getModel();
        // model copies name, i.e. Build.MODEL, so "name" and "model" in the JSON carry the same
        // text.
        this.model = name;

        this.modelId = deviceInfoSource.getModelId();

        deviceInfoSource.getCpuAbi();
        this.arch = Build.CPU_ABI;

        this.batteryLevel = deviceInfoSource.getBatteryLevel();

        deviceInfoSource.getManufacturer();
        this.manufacturer = Build.MANUFACTURER;

        this.screenResolution = deviceInfoSource.getScreenResolution();

        // getScreenHeight and getScreenWidth return int, so these fields are never null and both
        // pixel keys are always written.
        this.screenHeight = deviceInfoSource.getScreenHeight();

        this.screenWidth = deviceInfoSource.getScreenWidth();

        // online is set to true here rather than read from the source, so the JSON always reports
        // "online": true.
        this.online = true;

        this.charging = deviceInfoSource.isCharging();

        this.simulator = deviceInfoSource.isSimulator();

        this.memorySize = deviceInfoSource.getMemorySize();

        this.freeMemory = deviceInfoSource.getFreeMemory();

        this.usableMemory = deviceInfoSource.getUsableMemory();

        this.storageSize = deviceInfoSource.getStorageSize();

        this.freeStorage = deviceInfoSource.getFreeStorage();

        this.externalStorageSize = deviceInfoSource.getExternalStorageSize();

        this.externalFreeStorage = deviceInfoSource.getExternalFreeStorage();

        this.bootTime = deviceInfoSource.getBootTime();

        this.timezone = deviceInfoSource.getTimezone();

        this.language = deviceInfoSource.getLanguage();

        this.processorCount = deviceInfoSource.getProcessorCount();

        this.deviceType = deviceInfoSource.getDeviceType();
    }

    @Override
    @NonNull
    public JSONObject toJson() throws JSONException {
        // JSONObject.put returns the same object, so the chain yields the result already holding
        // name; a null Build.MODEL would leave the key out.
        JSONObject jsonObject = new JSONObject()
                .put("name", name);

        if (family != null) {
            jsonObject.put("family", family);
        }

        if (model != null) {
            jsonObject.put("model", model);
        }

        if (modelId != null) {
            jsonObject.put("model_id", modelId);
        }

        if (arch != null) {
            jsonObject.put("arch", arch);
        }

        // A NaN or infinite battery level makes put throw JSONException, which escapes toJson.
        if (batteryLevel != null) {
            jsonObject.put("battery_level", batteryLevel);
        }

        if (manufacturer != null) {
            jsonObject.put("manufacturer", manufacturer);
        }

        if (screenResolution != null) {
            jsonObject.put("screen_resolution", screenResolution);
        }

        if (screenHeight != null) {
            jsonObject.put("screen_height_pixels", screenHeight);
        }

        if (screenWidth != null) {
            jsonObject.put("screen_width_pixels", screenWidth);
        }

        // online is never null after construction, so this branch always runs.
        if (online != null) {
            jsonObject.put("online", online);
        }

        if (charging != null) {
            jsonObject.put("charging", charging);
        }

        if (simulator != null) {
            jsonObject.put("simulator", simulator);
        }

        if (memorySize != null) {
            jsonObject.put("memory_size", memorySize);
        }

        if (freeMemory != null) {
            jsonObject.put("free_memory", freeMemory);
        }

        if (usableMemory != null) {
            jsonObject.put("usable_memory", usableMemory);
        }

        if (storageSize != null) {
            jsonObject.put("storage_size", storageSize);
        }

        if (freeStorage != null) {
            jsonObject.put("free_storage", freeStorage);
        }

        if (externalStorageSize != null) {
            jsonObject.put("external_storage_size", externalStorageSize);
        }

        if (externalFreeStorage != null) {
            jsonObject.put("external_free_storage", externalFreeStorage);
        }

        if (bootTime != null) {
            jsonObject.put("boot_time", bootTime);
        }

        if (timezone != null) {
            jsonObject.put("timezone", timezone);
        }

        if (language != null) {
            jsonObject.put("language", language);
        }

        if (processorCount != null) {
            jsonObject.put("processor_count", processorCount);
        }

        if (deviceType != null) {
            jsonObject.put("device_type", deviceType);
        }
        // Keys appear only for non-null fields; for example, a source returning null from
        // getTimezone yields JSON without "timezone".
        return jsonObject;
    }
}
