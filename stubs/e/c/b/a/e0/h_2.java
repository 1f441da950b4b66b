// Stand-in for the video engine (obfuscated e.c.b.a.e0.h_2): the DRM callback that executes provisioning (a) and key (b)
// requests and returns the server's response.
package e.c.b.a.e0;

import java.util.UUID;

public interface h_2 {
    byte[] a(UUID uuid, d_2.c_2 request) throws Exception;

    byte[] b(UUID uuid, d_2.a_2 request) throws Exception;
}
