// Stand-in for the device's position (not a Baidu SDK class): the one fix the location and geocoding stand-ins report,
// read from stubs/location.properties (UTF-8, relative to the working directory) if that file exists, else the defaults
// below (West Lake, Hangzhou; bd09ll coordinates).
package com.baidu.location;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class LocationSettings {

    private static final File FILE = new File("stubs/location.properties");

    private LocationSettings() {
    }

    public static BDLocation read() {
        Properties p = new Properties();
        if (FILE.isFile()) {
            try (Reader in = new InputStreamReader(new FileInputStream(FILE), StandardCharsets.UTF_8)) {
                p.load(in);
            } catch (IOException e) {
                p.clear();
            }
        }
        return new BDLocation(
                Double.parseDouble(p.getProperty("latitude", "30.259244")),
                Double.parseDouble(p.getProperty("longitude", "120.130029")),
                p.getProperty("address", "浙江省杭州市西湖区北山街1号"),
                p.getProperty("province", "浙江省"),
                p.getProperty("city", "杭州市"),
                p.getProperty("district", "西湖区"),
                p.getProperty("street", "北山街"),
                p.getProperty("street_number", "1号"));
    }
}
