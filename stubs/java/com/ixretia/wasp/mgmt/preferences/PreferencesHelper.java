// Stand-in for the administered server's management API: turns preference elements into live
// beans (dynamic proxies over a map of property values) and beans back into elements.
package com.ixretia.wasp.mgmt.preferences;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.xml.parsers.DocumentBuilderFactory;
import org.ixretia.wasp.admin.AdminServiceException;
import org.ixretia.wasp.admin.ServiceEndpoint;
import org.ixretia.wasp.mgmt.AdminService;
import org.ixretia.wasp.mgmt.ServerPreferences;
import org.ixretia.wasp.mgmt.ServiceSecurity;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PreferencesHelper {

    public static Object DOM2Bean(Element e, PrefsMetadata pm, Class iface) throws AdminServiceException {
        try {
            return bean(iface, pm, e.getNamespaceURI(), name(e), e);
        } catch (RuntimeException x) {
            throw new AdminServiceException("cannot read preference " + pm.name + ": " + x, x);
        }
    }

    public static void setPreferences(AdminService as, Object bean) throws AdminServiceException {
        Bean b = handler(bean);
        ((ServerPreferences) as).setPreferences(b.pm, toElement(b));
    }

    public static void setEndpointPreferences(AdminService as, Object bean, ServiceEndpoint ep) throws AdminServiceException {
        Bean b = handler(bean);
        ((ServiceSecurity) as).setEndpointPreferences(b.pm, ep, toElement(b));
    }

    public static Class findIface(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }

    public static Object[] addItem2array(Object[] array, Object item) {
        Object[] r = (Object[]) Array.newInstance(array.getClass().getComponentType(), array.length + 1);
        System.arraycopy(array, 0, r, 0, array.length);
        r[array.length] = item;
        return r;
    }

    private static Object bean(Class iface, PrefsMetadata pm, String ns, String local, Element e) {
        return Proxy.newProxyInstance(iface.getClassLoader(), new Class[] {iface}, new Bean(iface, pm, ns, local, e));
    }

    private static Bean handler(Object bean) throws AdminServiceException {
        if (bean == null || !Proxy.isProxyClass(bean.getClass()) || !(Proxy.getInvocationHandler(bean) instanceof Bean))
            throw new AdminServiceException("not a preferences bean: " + bean);
        return (Bean) Proxy.getInvocationHandler(bean);
    }

    private static String name(Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }

    private static List children(Element e, String name) {
        List l = new ArrayList();
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
            if (c instanceof Element && (name == null || name.equals(name(c)))) l.add(c);
        return l;
    }

    private static String property(String method) {
        return Character.toLowerCase(method.charAt(3)) + method.substring(4);
    }

    /** The value of element c (null if absent) as type t. */
    private static Object read(Element c, Class t, PrefsMetadata pm) {
        if (c == null) return null;
        if (t.isArray()) {
            List items = children(c, "item");
            Object a = Array.newInstance(t.getComponentType(), items.size());
            for (int i = 0; i < items.size(); i++) {
                Element it = (Element) items.get(i);
                if (!"true".equals(it.getAttribute("nil"))) Array.set(a, i, read(it, t.getComponentType(), pm));
            }
            return a;
        }
        if (t.isInterface()) return bean(t, pm, c.getNamespaceURI(), name(c), c);
        String s = c.getTextContent();
        if (t == String.class) return s;
        s = s.trim();
        if (t == int.class || t == Integer.class) return Integer.valueOf(s);
        if (t == long.class || t == Long.class) return Long.valueOf(s);
        if (t == boolean.class || t == Boolean.class) return Boolean.valueOf(s);
        throw new IllegalArgumentException("unsupported property type " + t.getName());
    }

    private static Element toElement(Bean b) throws AdminServiceException {
        try {
            Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element e = d.createElementNS(b.ns, b.local);
            d.appendChild(e);
            fill(d, b.ns, e, b);
            return e;
        } catch (javax.xml.parsers.ParserConfigurationException x) {
            throw new AdminServiceException(x.toString(), x);
        }
    }

    /** Puts value v into element e: items for an array, child elements for a bean, else text. */
    private static void write(Document d, String ns, Element e, Object v) {
        if (v.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(v); i++) {
                Object o = Array.get(v, i);
                Element it = (Element) e.appendChild(d.createElementNS(ns, "item"));
                if (o == null) it.setAttribute("nil", "true");
                else write(d, ns, it, o);
            }
        } else if (Proxy.isProxyClass(v.getClass()) && Proxy.getInvocationHandler(v) instanceof Bean) {
            fill(d, ns, e, (Bean) Proxy.getInvocationHandler(v));
        } else {
            e.appendChild(d.createTextNode(String.valueOf(v)));
        }
    }

    /** One child element per property of b that is not null. */
    private static void fill(Document d, String ns, Element e, Bean b) {
        Iterator it = b.values.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry p = (Map.Entry) it.next();
            if (p.getValue() != null)
                write(d, ns, (Element) e.appendChild(d.createElementNS(ns, (String) p.getKey())), p.getValue());
        }
    }

    /** The bean's state: every property value, read eagerly from the element. */
    static class Bean implements InvocationHandler {
        Class iface;
        PrefsMetadata pm;
        String ns, local;
        Map values = new TreeMap();

        Bean(Class iface, PrefsMetadata pm, String ns, String local, Element e) {
            this.iface = iface;
            this.pm = pm;
            this.ns = ns;
            this.local = local;
            Method[] ms = iface.getMethods();
            for (int i = 0; i < ms.length; i++) {
                String n = ms[i].getName();
                if (n.startsWith("get") && n.length() > 3 && ms[i].getParameterTypes().length == 0) {
                    List l = e == null ? new ArrayList() : children(e, property(n));
                    values.put(property(n), l.isEmpty() ? null : read((Element) l.get(0), ms[i].getReturnType(), pm));
                }
            }
        }

        public Object invoke(Object proxy, Method m, Object[] args) {
            String n = m.getName();
            int argc = args == null ? 0 : args.length;
            if (m.getDeclaringClass() == Object.class) {
                if (n.equals("equals")) return Boolean.valueOf(proxy == args[0]);
                if (n.equals("hashCode")) return Integer.valueOf(System.identityHashCode(proxy));
                return iface.getName() + values;
            }
            if (n.startsWith("get") && argc == 0) {
                Object v = values.get(property(n));
                Class t = m.getReturnType();
                return v == null && t.isPrimitive() ? Array.get(Array.newInstance(t, 1), 0) : v;
            }
            if (n.startsWith("set") && argc == 1) {
                values.put(property(n), args[0]);
                return null;
            }
            if (n.startsWith("new") && argc == 0) {
                Class t = m.getReturnType();
                String s = t.getSimpleName();
                return bean(t, pm, ns, Character.toLowerCase(s.charAt(0)) + s.substring(1), null);
            }
            throw new UnsupportedOperationException(iface.getName() + "." + n);
        }
    }
}
