// Stand-in for the video engine (obfuscated e.c.b.a.e0.e_2): the platform media-crypto type the DRM session manager is typed
// with; nothing is decrypted.
package e.c.b.a.e0;

public class e_2 {
}
