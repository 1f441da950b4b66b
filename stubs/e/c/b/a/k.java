// Stand-in for the video engine (obfuscated e.c.b.a.k): the load-control type the sample sources take; no media is decoded.
package e.c.b.a;

public interface k {
}
