// Stand-in for the video engine (obfuscated e.c.b.a.g0.a_2): a subtitle cue with its text (`a_5`).
package e.c.b.a.g0;

public class a_2 {
    public final CharSequence a_5;

    public a_2(CharSequence text) {
        this.a_5 = text;
    }
}
