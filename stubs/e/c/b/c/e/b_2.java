// Stand-in for play-services ConnectionResult (obfuscated name used by the app): only named as a parameter type.
package e.c.b.c.e;

public class b_2 {
}
