/*
 * Checks that the root check answers false while e.a lists only a path that doesn't exist, and
 * true once the array also lists an existing temporary file.
 */
package app.root.detect;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.htprotect.b.e;

import java.io.File;

import org.junit.Test;

public class MagiskRootCheckTest {

    @Test
    public void reportsRootOnlyWhenAKnownPathExists() throws Exception {
        String[] known = e.a;
        File magisk = File.createTempFile("magisk", ".img");
        try {
            e.a = new String[]{"/no/such/magisk"};
            assertFalse(new MagiskRootCheck().a());
            e.a = new String[]{"/no/such/magisk", magisk.getPath()};
            assertTrue(new MagiskRootCheck().a());
        } finally {
            // The array is static, so it is restored even when an assertion fails, keeping the
            // test paths out of later tests.
            e.a = known;
            magisk.delete();
        }
    }
}
