// Stand-in for the administered server: serves the preferences read from a classpath resource,
// keeping every change in memory only.
package org.ixretia.wasp.mgmt;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.ServiceEndpoint;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PreferencesServer implements AdminService, ServerPreferences, ServiceSecurity {
    private static Map servers = new HashMap();

    private DocumentBuilder builder;
    private Document doc;
    private List metadata = new ArrayList();   // String[] {name, iface, type, typeSpecific}
    private Map prefs = new HashMap();         // name -> Element
    private Map endpointPrefs = new HashMap(); // path + "#" + name -> Element

    /** Same running server for the same location; anything from '#' on only tells instances apart. */
    public static synchronized PreferencesServer lookup(String location) throws AdminServiceException {
        PreferencesServer s = (PreferencesServer) servers.get(location);
        if (s == null) {
            s = new PreferencesServer(location);
            servers.put(location, s);
        }
        return s;
    }

    private PreferencesServer(String location) throws AdminServiceException {
        int i = location.indexOf('#');
        String res = i < 0 ? location : location.substring(0, i);
        InputStream in = PreferencesServer.class.getClassLoader().getResourceAsStream(res);
        if (in == null) throw new AdminServiceException("no server preferences at " + res);
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            builder = f.newDocumentBuilder();
            doc = builder.parse(in);
            in.close();
        } catch (Exception e) {
            throw new AdminServiceException("cannot read " + res + ": " + e, e);
        }
        dropBlanks(doc.getDocumentElement());
        for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element p = (Element) n;
            String name = p.getAttribute("name");
            metadata.add(new String[] {name, p.getAttribute("configurationIface"),
                    p.getAttribute("type"), p.getAttribute("typeSpecific")});
            Node v = p.getFirstChild();
            while (v != null && !(v instanceof Element)) v = v.getNextSibling();
            if (v == null) throw new AdminServiceException("preference " + name + " has no element");
            prefs.put(name, v);
        }
    }

    private static void dropBlanks(Node n) {
        Node c = n.getFirstChild();
        while (c != null) {
            Node next = c.getNextSibling();
            if (c.getNodeType() == Node.TEXT_NODE && c.getNodeValue().trim().length() == 0) n.removeChild(c);
            else dropBlanks(c);
            c = next;
        }
    }

    public synchronized PrefsMetadata[] getPrefsMetadata() {
        PrefsMetadata[] r = new PrefsMetadata[metadata.size()];
        for (int i = 0; i < r.length; i++) {
            String[] m = (String[]) metadata.get(i);
            r[i] = new PrefsMetadata();
            r[i].name = m[0];
            r[i].configurationIface = m[1];
            r[i].type = m[2];
            r[i].typeSpecific = m[3];
        }
        return r;
    }

    public synchronized Element getPreferences(PrefsMetadata pm) throws AdminServiceException {
        return copy(find(pm));
    }

    public synchronized void setPreferences(PrefsMetadata pm, Element e) throws AdminServiceException {
        find(pm);
        prefs.put(pm.name, doc.importNode(e, true));
    }

    public synchronized Element getEndpointPreferences(PrefsMetadata pm, ServiceEndpoint ep) throws AdminServiceException {
        Element e = (Element) endpointPrefs.get(ep.getPath() + "#" + pm.name);
        if (e == null) {
            e = (Element) find(pm).cloneNode(true);
            endpointPrefs.put(ep.getPath() + "#" + pm.name, e);
        }
        return copy(e);
    }

    public synchronized void setEndpointPreferences(PrefsMetadata pm, ServiceEndpoint ep, Element e) throws AdminServiceException {
        find(pm);
        endpointPrefs.put(ep.getPath() + "#" + pm.name, doc.importNode(e, true));
    }

    private Element find(PrefsMetadata pm) throws AdminServiceException {
        Element e = (Element) prefs.get(pm.name);
        if (e == null) throw new AdminServiceException("unknown preference " + pm.name);
        return e;
    }

    /** A deep copy in a document of its own. */
    private Element copy(Element e) {
        Document d = builder.newDocument();
        Element c = (Element) d.importNode(e, true);
        d.appendChild(c);
        return c;
    }
}
