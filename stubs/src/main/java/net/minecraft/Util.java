// Stand-in for Minecraft's Util: the platform's link opening, which prints [browser] <uri> instead of starting a browser.
package net.minecraft;

import java.io.File;
import java.net.URI;

public final class Util {
    private static final OS PLATFORM = new OS();

    private Util() {
    }

    /** getPlatform */
    public static OS m_137581_() {
        return PLATFORM;
    }

    public static final class OS {
        private OS() {
        }

        /** openUri */
        public void m_137648_(URI uri) {
            System.out.println("[browser] " + uri);
        }

        /** openFile: as a file: link */
        public void m_137644_(File file) {
            m_137648_(file.toURI());
        }
    }
}
