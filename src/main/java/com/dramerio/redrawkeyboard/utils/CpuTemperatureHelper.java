/*
 * Reads a CPU temperature from kernel sensor files by running cat on them in a child process and
 * wraps the value in a Temperature. Later checks overwrite earlier ones, so the s5p-tmu file wins
 * whenever it exists; no matching file leaves 0, and an unreadable one leaves -1.
 */
package com.dramerio.redrawkeyboard.utils;

import com.dramerio.redrawkeyboard.boost.Temperature;

import java.io.File;
import java.io.InputStream;
import java.util.Scanner;

public class CpuTemperatureHelper {
    public static Temperature getCPUTemperature() {
        File tegraFile = new File("/sys/kernel/debug/tegra_thermal/temp_tj");
        File htcFile = new File("/sys/htc/cpu_temp");
        File thermalZoneFile = new File("/sys/devices/virtual/thermal/thermal_zone0/temp");
        File s5pFile = new File("/sys/devices/platform/s5p-tmu/temperature");
        int file_loc = 0;

        if (tegraFile.exists()) {
            file_loc = readSystemFileAsInt("/sys/kernel/debug/tegra_thermal/temp_tj");
        }

        // htc and thermal_zone0 are read only when the tegra file is absent; if both exist,
        // thermal_zone0 overrides htc.
        if (htcFile.exists() && !tegraFile.exists()) {
            file_loc = readSystemFileAsInt("/sys/htc/cpu_temp");
        }

        if (thermalZoneFile.exists() && !tegraFile.exists()) {
            file_loc = readSystemFileAsInt("/sys/devices/virtual/thermal/thermal_zone0/temp");
        }

        if (s5pFile.exists()) {
            file_loc = readSystemFileAsInt("/sys/devices/platform/s5p-tmu/temperature");
        }

        //Some phones are returning temperatures that are too big, we have to divide by 1000 again to get reasonable value.
        while (file_loc > 1000) {
            // For example 45000 becomes 45 in one pass and 45000000 needs two, while exactly 1000
            // is left unchanged.
            file_loc = file_loc / 1000;
        }

        return new Temperature(file_loc);
    }

    /**
     * Returns the parsed integer, or -1 when the process cannot start or its joined output is not
     * a plain integer.
     */
    public static int readSystemFileAsInt(String pSystemFile) {
        final Process process;
        try {
            process = new ProcessBuilder("/system/bin/cat", pSystemFile).start();
            final InputStream inputStream = process.getInputStream();
            final String content = readInputStreamAsString(inputStream);
            int temperature = -1;
            try {
                temperature = Integer.parseInt(content);
            } catch (final Exception e) {
                e.printStackTrace();
            }
            process.destroy();
            return temperature;
        } catch (final Exception e) {
            return -1;
        }
    }

    /**
     * Helper function to convert a input stream to a String, joining its lines without line breaks.
     */
    public static String readInputStreamAsString(final InputStream pInputStream) {
        final StringBuilder sb = new StringBuilder();
        final Scanner s = new Scanner(pInputStream);
        // Lines are joined with no separator, so a one-line value reaches parseInt without its
        // newline.
        while (s.hasNextLine()) {
            sb.append(s.nextLine());
        }
        return sb.toString();
    }
}
