/*
 * Pins down the rules the server-preferences editor relies on, with no running request. The tests
 * cover how SPDataTypes picks data types and checkers and converts web text, and how
 * ServerPreferencesMainTask renders an element and loads a preference. They also cover how the
 * security-provider wrapper maps accepting flags onto the accepting list, and how
 * SPReflectionHelper splits property paths.
 */
package com.ixretia.wasp.management.console.web.task.serverpreferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixretia.wasp.management.console.web.task.serverpreferences.wrappers.SecurityProvidersWrapper;
import com.ixretia.wasp.management.console.web.task.serverpreferences.wrappers.WrappedSecurityProviders;
import com.ixretia.wasp.mgmt.preferences.security.SecurityProviders;
import com.ixretia.web.Context;
import com.ixretia.web.webbean.WebBeanImpl;
import com.ixretia.web.webbean.datatype.DataType;

import java.beans.IntrospectionException;
import java.io.ByteArrayInputStream;
import java.lang.reflect.UndeclaredThrowableException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ixretia.wasp.mgmt.PreferencesServer;
import org.ixretia.wasp.mgmt.preferences.PrefsMetadata;
import org.junit.Test;
import org.w3c.dom.Element;

/** The rules the editor's jobs rest on. */
public class RulesTest {

    @Test
    public void dataTypesComeFromResourcesClassesAndNames() {
        // A context with a null request and null settings is enough here, so these lookups must
        // need neither.
        WebBeanImpl parent = new WebBeanImpl(new Context(null, null));
        assertEquals("port", SPDataTypes.getDataType(parent, "TransportHttp.port", int.class));
        assertEquals("uri", SPDataTypes.getDataType(parent, "TransportHttp.proxy.url", String.class));
        // The same port property gives port under TransportHttp but int under TransportHttps, so
        // the whole key decides.
        assertEquals("int", SPDataTypes.getDataType(parent, "TransportHttps.port", Integer.class));
        assertEquals("long", SPDataTypes.getDataType(parent, "X.timeout", long.class));
        assertEquals("flag", SPDataTypes.getDataType(parent, "X.keepAlive", Boolean.class));
        // Password only counts as a whole name: X.passwordFile stays string.
        assertEquals("password", SPDataTypes.getDataType(parent, "X.Password", String.class));
        assertEquals("string", SPDataTypes.getDataType(parent, "X.passwordFile", String.class));
        assertArrayEquals(new String[] {"wordNumber"}, SPDataTypes.getCheckers("port"));
        // A type without checkers gives an empty array, not null.
        assertArrayEquals(new String[] {}, SPDataTypes.getCheckers("flag"));
    }

    @Test
    public void webDataTypesConvertAndRefuse() {
        DataType flag = SPDataTypes.getWebBeanDataType("flag");
        assertEquals("true", flag.objectToWeb(Boolean.TRUE));
        // Text other than true, such as yes, reads as false instead of failing.
        assertEquals(Boolean.FALSE, flag.webToObject("yes"));
        DataType number = SPDataTypes.getWebBeanDataType("pint");
        // Null shows as <default>, and <default> reads back as null, so an unset number survives a
        // round trip through the form.
        assertEquals("<default>", number.objectToWeb(null));
        assertNull(number.webToObject("<default>"));
        DataType uri = SPDataTypes.getWebBeanDataType("uri");
        assertEquals("http://a.example/", uri.webToObject("http://a.example/"));
        // Empty text means no value rather than a malformed URL.
        assertNull(uri.webToObject(""));
        try {
            // Text without a scheme is refused with IllegalArgumentException, and its exact
            // message is checked.
            uri.webToObject("a.example");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Not a well-formed URL: a.example", e.getMessage());
        }
    }

    @Test
    public void xmlIsShownEscapedAndIndented() throws Exception {
        String xml = "<a xmlns='urn:a' xmlns:p='urn:p' p:k='v\"&lt;' p:m='w'><b>t&amp;</b><c><d/></c></a>";
        Element a = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes())).getDocumentElement();
        // The output starts with a newline and markup is escaped once. Attributes come as p:k,
        // p:m, then xmlns, and the xmlns:p declaration is left out. Each further attribute sits on
        // its own line three spaces in, and each child level adds two spaces.
        assertEquals("\n&lt;a p:k=\"v&quot;&lt;\"\n   p:m=\"w\"\n   xmlns=\"urn:a\"&gt;"
                + "\n  &lt;b&gt;t&amp;&lt;/b&gt;\n  &lt;c&gt;\n    &lt;d/&gt;\n  &lt;/c&gt;\n&lt;/a&gt;",
                ServerPreferencesMainTask.XML2HTML(a, 0).toString());
    }

    @Test
    public void securityProvidersAreWrapped() throws Exception {
        PrefsMetadata pm = new PrefsMetadata();
        pm.name = "SecurityProviders";
        pm.configurationIface = SecurityProviders.class.getName();
        SecurityProviders providers = (SecurityProviders) ServerPreferencesMainTask.getPreference(PreferencesServer.lookup("server-preferences.xml#rules"), pm);
        WrappedSecurityProviders view = new SecurityProvidersWrapper(providers).get();
        assertArrayEquals(new String[] {null, "HttpBasic", "Digest"}, view.listInitiatingSecurityProvider());
        WrappedSecurityProviders.SecurityProvider[] wrapped = view.getSecurityProviders();
        // The wrapper hands out the same objects on every call, so a flag set on one of them stays
        // visible.
        assertSame(wrapped[1], view.getSecurityProviders()[1]);
        assertTrue(wrapped[0].getAccepting());
        assertFalse(wrapped[1].getAccepting());
        wrapped[1].setAccepting(true);
        // Setting the flag twice must not add Digest twice.
        wrapped[1].setAccepting(true);
        assertArrayEquals(new String[] {"HttpBasic", "Digest"}, providers.getAcceptingSecurityProviders());
        wrapped[0].setAccepting(false);
        assertArrayEquals(new String[] {"Digest"}, providers.getAcceptingSecurityProviders());
        // The list is replaced directly, so the next change must work on the current array and
        // keep the null entry it never added.
        providers.setAcceptingSecurityProviders(new String[] {null, "Digest"});
        wrapped[1].setAccepting(false);
        assertArrayEquals(new String[] {null}, providers.getAcceptingSecurityProviders());
        try {
            // The view is a dynamic proxy whose handler throws a checked exception for methods it
            // does not know, and the proxy wraps that exception.
            view.hashCode();
            fail();
        } catch (UndeclaredThrowableException e) {
            assertEquals("unknown method called", e.getCause().getMessage());
        }
    }

    @Test
    public void pathsNameProperties() throws Exception {
        assertEquals("proxy", SPReflectionHelper.getParentName("proxy.url"));
        // An index counts as a path step: the parent of securityProviders[0] is securityProviders,
        // and a top-level name has an empty parent.
        assertEquals("securityProviders", SPReflectionHelper.getParentName("securityProviders[0]"));
        assertEquals("securityProviders[0]", SPReflectionHelper.getParentName("securityProviders[0].providerName"));
        assertEquals("", SPReflectionHelper.getParentName("port"));
        try {
            SPReflectionHelper.get(new Object(), "port");
            fail();
        } catch (IntrospectionException e) {
        }
    }
}
