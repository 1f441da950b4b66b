// Stand-in for play-services Tasks' OnFailureListener (obfuscated name e.c.b.c.k.d_2 used by the app).
package e.c.b.c.k;

public interface d_2 {
    /** onFailure */
    void c(Exception exception);
}
