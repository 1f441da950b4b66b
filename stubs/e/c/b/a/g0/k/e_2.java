// Stand-in for the video engine (obfuscated e.c.b.a.g0.k.e_2): a subtitle parser handed to the text renderer; nothing is parsed.
package e.c.b.a.g0.k;

public class e_2 {
}
