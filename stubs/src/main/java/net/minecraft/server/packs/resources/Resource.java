// Stand-in for Minecraft's Resource: one file of a resource pack.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

public class Resource {
    private final String file;

    Resource(String file) {
        this.file = file;
    }

    /** open */
    public InputStream m_215507_() throws IOException {
        InputStream in = Resource.class.getClassLoader().getResourceAsStream(file);
        if (in == null) {
            throw new IOException("No resource " + file);
        }
        return in;
    }
}
