/*
 * Detects Magisk by checking each path in e.a for existence, then scanning this process's mount
 * table line by line; the first hit returns true.
 */
package app.root.detect;

import com.netease.htprotect.b.c;
import com.netease.htprotect.b.e;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public final class MagiskRootCheck extends c.a_2 {

    // Reports Magisk if a known path exists or a mount entry mentions it
    @Override
    public final boolean a() {
        for (String path : e.a) {
            if (new File(path).exists()) {
                return true;
            }
        }

        // Reached only when no listed path exists; if the mount file cannot be opened or read, the
        // catch swallows it and the result is false.
        try (FileInputStream inputStream = new FileInputStream("/proc/self/mounts")) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                // Case-sensitive substring match, so an entry spelled "Magisk" would not count.
                if (line.contains("magisk")) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }
}
