/*
 * Declares the getters a platform layer implements to report device, OS and app properties;
 * DeviceInfo calls the device group, where most getters return boxed types so an unknown value can
 * come back as null.
 */
package app.logging;

public interface DeviceInfoSource {
    
        String getDeviceName();
        String getModel();
        String getBrand();
        String getModelId();
        String getCpuAbi();
        Double getBatteryLevel();
        String getManufacturer();
        String getScreenResolution();
        /**
         * These two return plain int, so a source cannot report them as unknown.
         */
        int getScreenHeight();
        int getScreenWidth();
        Boolean isCharging();
        Boolean isSimulator();
        Long getMemorySize();
        Long getFreeMemory();
        Long getUsableMemory();
        Long getStorageSize();
        Long getFreeStorage();
        Long getExternalStorageSize();
        Long getExternalFreeStorage();
        String getBootTime();
        String getTimezone();
        String getLanguage();
        Integer getProcessorCount();
        String getDeviceType();
    
        String getAppVersion();
        String getInstallerPackage();
        String getKernelVersion();
        Boolean isRooted();

        String getBundleId();
        String getBuildNumber();
    
        String getSdkVersion();
        String getOsVersion();
        String getBuildId();
    

    }
