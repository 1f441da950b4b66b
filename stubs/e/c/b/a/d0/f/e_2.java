// Stand-in for the video engine (obfuscated e.c.b.a.d0.f.e_2): the DASH manifest (MPD) parser; reads the XML for real with
// the platform DOM parser: periods, adaptation sets, representations, ContentProtection.
package e.c.b.a.d0.f;

import android.util.Base64;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Reads the manifest XML with the platform DOM parser and keeps only each period's id, each
 * adaptation set's type and first pssh box, and each representation's mime type, bandwidth, size,
 * frame rate and language. Unlike the library's DASH manifest parser, which also reads BaseURL,
 * SegmentBase, SegmentList and SegmentTemplate, it ignores all of those, so the manifest it builds
 * holds no segment locations from which media could be fetched.
 */
public class e_2 implements e.c.b.a.i0.g_2.Parser<d_2> {
    private static final Pattern DURATION =
            Pattern.compile("^(-)?P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:([\\d.]+)S)?)?$");

    @Override
    public d_2 parse(String url, InputStream in) throws IOException {
        Element mpd;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            mpd = factory.newDocumentBuilder().parse(in).getDocumentElement();
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Invalid manifest: " + url, e);
        }
        if (!"MPD".equals(name(mpd))) {
            throw new IOException("Not a DASH manifest: " + url);
        }
        List<f_2> periods = new ArrayList<>();
        for (Element period : children(mpd, "Period")) {
            List<a_2> sets = new ArrayList<>();
            for (Element set : children(period, "AdaptationSet")) {
                sets.add(adaptationSet(set));
            }
            periods.add(new f_2(period.getAttribute("id"), sets));
        }
        return new d_2(durationMs(mpd.getAttribute("mediaPresentationDuration")), periods);
    }

    private static a_2 adaptationSet(Element set) {
        String setMime = set.getAttribute("mimeType");
        String setLang = set.getAttribute("lang");
        List<Element> protections = new ArrayList<>(children(set, "ContentProtection"));
        List<h_2> representations = new ArrayList<>();
        int type = type(set.getAttribute("contentType"), setMime, set.getAttribute("codecs"));
        for (Element rep : children(set, "Representation")) {
            protections.addAll(children(rep, "ContentProtection"));
            String mime = attr(rep, "mimeType", setMime);
            String lang = attr(rep, "lang", setLang);
            if (type < 0) {
                type = type("", mime, attr(rep, "codecs", set.getAttribute("codecs")));
            }
            representations.add(new h_2(new e.c.b.a.c0.i_2(mime, integer(rep.getAttribute("bandwidth")),
                    integer(attr(rep, "width", set.getAttribute("width"))),
                    integer(attr(rep, "height", set.getAttribute("height"))),
                    frameRate(attr(rep, "frameRate", set.getAttribute("frameRate"))),
                    lang.isEmpty() ? null : lang)));
        }
        byte[] pssh = null;
        for (Element protection : protections) {
            for (Element box : children(protection, "pssh")) {
                if (pssh == null) {
                    pssh = Base64.decode(box.getTextContent().trim(), Base64.DEFAULT);
                }
            }
        }
        return new a_2(type, representations, !protections.isEmpty(), pssh);
    }

    private static int type(String contentType, String mime, String codecs) {
        String kind = !contentType.isEmpty() ? contentType : mime.toLowerCase(Locale.US);
        if (kind.startsWith("video")) {
            return 0;
        } else if (kind.startsWith("audio")) {
            return 1;
        } else if (kind.startsWith("text") || kind.equals("application/ttml+xml")
                || (kind.equals("application/mp4") && (codecs.startsWith("stpp") || codecs.startsWith("wvtt")))) {
            return 2;
        }
        return -1;
    }

    private static String name(Node node) {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }

    private static List<Element> children(Element parent, String localName) {
        List<Element> found = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && localName.equals(name(node))) {
                found.add((Element) node);
            }
        }
        return found;
    }

    private static String attr(Element element, String name, String inherited) {
        return element.hasAttribute(name) ? element.getAttribute(name) : inherited;
    }

    private static int integer(String value) {
        return value.isEmpty() ? -1 : Integer.parseInt(value.trim());
    }

    private static float frameRate(String value) {
        if (value.isEmpty()) {
            return -1;
        }
        int slash = value.indexOf('/');
        return slash < 0 ? Float.parseFloat(value)
                : Float.parseFloat(value.substring(0, slash)) / Float.parseFloat(value.substring(slash + 1));
    }

    private static long durationMs(String value) {
        Matcher m = DURATION.matcher(value.trim());
        if (value.isEmpty() || !m.matches()) {
            return -1;
        }
        double seconds = number(m.group(2)) * 31556908 + number(m.group(3)) * 2629739 + number(m.group(4)) * 86400
                + number(m.group(5)) * 3600 + number(m.group(6)) * 60 + number(m.group(7));
        return (long) (seconds * 1000) * (m.group(1) != null ? -1 : 1);
    }

    private static double number(String group) {
        return group == null ? 0 : Double.parseDouble(group);
    }
}
