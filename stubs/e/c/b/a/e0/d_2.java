// Stand-in for the video engine (obfuscated e.c.b.a.e0.d_2): the DRM requests: a_2 key request, c_2 provisioning request,
// each with a() its default URL and b() its data.
package e.c.b.a.e0;

public final class d_2 {
    private d_2() {
    }

    static class Request {
        private final byte[] data;
        private final String defaultUrl;

        Request(byte[] data, String defaultUrl) {
            this.data = data;
            this.defaultUrl = defaultUrl;
        }

        public String a() {
            return defaultUrl;
        }

        public byte[] b() {
            return data;
        }
    }

    public static final class a_2 extends Request {
        public a_2(byte[] data, String defaultUrl) {
            super(data, defaultUrl);
        }
    }

    public static final class c_2 extends Request {
        public c_2(byte[] data, String defaultUrl) {
            super(data, defaultUrl);
        }
    }
}
