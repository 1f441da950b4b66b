// Stand-in for play-services Tasks' OnSuccessListener (obfuscated name e.c.b.c.k.e_2 used by the app).
package e.c.b.c.k;

public interface e_2<T> {
    /** onSuccess */
    void d(T result);
}
