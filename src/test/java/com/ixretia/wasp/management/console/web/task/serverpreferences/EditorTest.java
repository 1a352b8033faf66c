/*
 * Exercises the server preferences editor end to end through ConsoleTest. Each test posts the
 * queries that tabs, buttons and links would send, checks the returned markup, and then reads the
 * server directly to see what was stored. Throughout, posted field values stay in the session as
 * edits and are marked with '*' on their tabs. They reach the server only on ACT_APPLY, and
 * ACT_REFRESH drops them. Arrays, nested objects, passwords, endpoints, refused values and the
 * secure-server gate are all covered.
 */
package com.ixretia.wasp.management.console.web.task.serverpreferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garnetor.wasp.config.SecurityModuleConfig;
import com.ixretia.wasp.mgmt.preferences.PreferencesHelper;
import com.ixretia.wasp.mgmt.preferences.security.SecurityKeystore;
import com.ixretia.wasp.mgmt.preferences.security.SecurityProviders;
import com.ixretia.wasp.mgmt.preferences.transport.TransportHttp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ixretia.wasp.admin.ServiceEndpoint;
import org.junit.Test;

/** The editor's jobs, driven over HTTP as a browser drives them. */
public class EditorTest extends ConsoleTest {
    /**
     * Reused query fragments: three select a sub-tab, PROVIDERS also selects its top-level tab,
     * and APPLY_HTTP applies the HTTP transport form.
     */
    static final String HTTP = "TRANSPORT.activeTab=TransportHttp";
    static final String KEYSTORE = "SECURITY.activeTab=SecurityKeystore";
    static final String PROVIDERS = "sptabs.activeTab=SECURITY&SECURITY.activeTab=SecurityProviders";
    static final String APPLY_HTTP = "action=ACT_APPLY&target=TransportHttp";

    @Test
    public void opensOnTheIntroductionWithThePreferencesOnTabs() throws Exception {
        // The first request chooses no tab, so Introduction is active, shown by its bold button.
        String page = send("");
        assertTrue(page.contains("<b><button type=\"submit\" formaction=\"?sptabs.activeTab=intro\">Introduction</button>"));
        assertTrue(page.contains("Here you edit the preferences of the server."));
        page = send("sptabs.activeTab=TRANSPORT");
        assertTrue(page.contains("?TRANSPORT.activeTab=TransportHttp\">HTTP transport<"));
        assertTrue(page.contains("?TRANSPORT.activeTab=TransportHttps\">Https<"));
        // The numeric port field carries its checker attribute, and the help link comes from the
        // page's context-help bean.
        assertTrue(page.contains(field("TransportHttp.port", "8080") + " data-checkers=\"wordNumber\""));
        assertTrue(page.contains("<a class=\"help\" href=\"/help/transport-http.html\">"));
        page = send("sptabs.activeTab=SECURITY&SECURITY.activeTab=SecurityHttpBasic");
        assertTrue(page.contains("?SECURITY.activeTab=SecurityKeystore\">Keystore<"));
        assertTrue(page.contains("?SECURITY.activeTab=SecurityProviders\">Providers<"));
        assertFalse(page.contains("SecurityPreferences"));
        // The security preview shows the preference as escaped XML.
        assertTrue(page.contains("<pre>\n&lt;securityHttpBasic x:scheme=\"basic\"&gt;\n  &lt;realm&gt;Stand-in realm&lt;/realm&gt;"));
        assertTrue(page.contains("Users &amp; groups"));

        // A restart with another preferences file gives a fresh session. Its own top-level tabs
        // appear, and a transport preference it cannot read is reported on the page.
        start("server.location", "other-preferences.xml");
        assertTrue(send("").contains("formaction=\"?sptabs.activeTab=Logging\">Logging</button>"));
        assertTrue(send("sptabs.activeTab=TRANSPORT").contains("cannot read preference TransportHttp"));
    }

    @Test
    public void keepsEditsAcrossTabsAndMarksThem() throws Exception {
        send("sptabs.activeTab=TRANSPORT");
        // The port edit is posted while switching to the Https tab, and it must survive the
        // switch.
        String page = send("TRANSPORT.activeTab=TransportHttps", "TransportHttp.port=8081");
        // The star marks the edited sub-tab and its parent tab, but not the untouched Https tab.
        assertTrue(page.contains(">*Transport</button>"));
        assertTrue(page.contains(">*HTTP transport</button>"));
        assertTrue(page.contains(">Https</button>"));
        assertTrue(send(HTTP).contains(field("TransportHttp.port", "8081")));
        // The server still has the old port because nothing was applied.
        assertEquals(8080, ((TransportHttp) preference("TransportHttp")).getPort());
    }

    @Test
    public void appliesConvertedValuesToTheServer() throws Exception {
        send("sptabs.activeTab=TRANSPORT");
        // The empty keepAlive converts to false and the timeout text to a long; after applying, no
        // '*' remains on the page.
        String page = send(APPLY_HTTP, "TransportHttp.port=8081", "TransportHttp.timeout=5",
                "TransportHttp.keepAlive=", "TransportHttp.host=example.org");
        TransportHttp http = (TransportHttp) preference("TransportHttp");
        assertEquals(8081, http.getPort());
        assertEquals(5L, http.getTimeout());
        assertFalse(http.getKeepAlive());
        assertEquals("example.org", http.getHost());
        assertTrue(page.contains(field("TransportHttp.port", "8081")));
        assertTrue(page.contains(field("TransportHttp.host", "example.org")));
        assertFalse(page.contains("*"));
    }

    @Test
    public void refreshDiscardsEdits() throws Exception {
        send("sptabs.activeTab=TRANSPORT");
        send(HTTP, "TransportHttp.port=8081");
        // The port posted with the refresh is dropped together with the earlier edit.
        String page = send("action=ACT_REFRESH&target=TransportHttp", "TransportHttp.port=8082");
        assertTrue(page.contains(field("TransportHttp.port", "8080")));
        assertFalse(page.contains("*"));
        // The Refresh button's own formaction is taken from the page and replayed, so the test
        // follows the query the console generates.
        Matcher refresh = Pattern.compile("formaction=\"\\?([^\"]*)\">Refresh</button>").matcher(send(HTTP, "TransportHttp.port=8083"));
        assertTrue(refresh.find());
        page = send(refresh.group(1), "TransportHttp.port=8083");
        assertTrue(page.contains(field("TransportHttp.port", "8080")));
        assertFalse(page.contains("*"));
    }

    @Test
    public void addsAndDeletesArrayItems() throws Exception {
        send("sptabs.activeTab=TRANSPORT");
        // The server starts with two allowed hosts, so the added element is index 2. As a String
        // element it stays null and shows the escaped null text.
        assertTrue(send("action=ACT_ADDITEM&target=TransportHttp&targetname=allowedHosts")
                .contains(field("TransportHttp.allowedHosts[2]", "&lt;default&gt;")));
        // The edit to element 2 is posted together with the delete of element 0, so [h0, h1, null]
        // with slot 2 set, minus slot 0, gives [h1, new].
        send("action=ACT_DELITEM&target=TransportHttp&targetname=allowedHosts[0]", "TransportHttp.allowedHosts[2]=example.org");
        send(APPLY_HTTP);
        assertArrayEquals(new String[] {"127.0.0.1", "example.org"}, ((TransportHttp) preference("TransportHttp")).getAllowedHosts());

        // The new provider is a bean element; the form names its fields under
        // WrappedSecurityProviders, and the third element's name is set on apply.
        send(PROVIDERS);
        send("action=ACT_ADDITEM&target=SecurityProviders&targetname=securityProviders");
        send("action=ACT_APPLY&target=SecurityProviders", "WrappedSecurityProviders.securityProviders[2].providerName=Kerberos");
        SecurityModuleConfig.SecurityProvider[] providers = ((SecurityProviders) preference("SecurityProviders")).getSecurityProviders();
        assertEquals(3, providers.length);
        assertEquals("Kerberos", providers[2].getProviderName());
    }

    @Test
    public void customAndDefaultProxyConfiguration() throws Exception {
        send("sptabs.activeTab=TRANSPORT");
        // Creating the null proxy adds its url field, checked as a URL, plus a button that returns
        // to the default configuration.
        String page = send("action=ACT_CREATEINSTANCE&target=TransportHttp&targetname=proxy");
        assertTrue(page.contains(field("TransportHttp.proxy.url", "") + " data-checkers=\"URL\""));
        assertTrue(page.contains(">Default Configuration</button>"));
        send(APPLY_HTTP, "TransportHttp.proxy.url=http://proxy.example.org:3128/");
        assertEquals("http://proxy.example.org:3128/", ((TransportHttp) preference("TransportHttp")).getProxy().getUrl());
        // Removing the proxy turns the button back to Custom Configuration; the null reaches the
        // server only on apply.
        assertTrue(send("action=ACT_REMOVEINSTANCE&target=TransportHttp&targetname=proxy").contains(">Custom Configuration</button>"));
        send(APPLY_HTTP);
        assertNull(((TransportHttp) preference("TransportHttp")).getProxy());
    }

    @Test
    public void changesAPassword() throws Exception {
        send("sptabs.activeTab=SECURITY&" + KEYSTORE);
        // The change form names the target bean and its password property; the current password
        // must not appear in the page.
        String change = "action=ActionChangePassword&targetSPBean=SecurityKeystore&targetPassword=password";
        String page = send(change);
        assertTrue(page.contains("<legend>Password Change</legend>"));
        assertFalse(page.contains("changeit"));
        String apply = "action=ActionApplyChange&targetSPBean=SecurityKeystore&targetPassword=password";
        // A wrong old password and an unconfirmed new one each give an error and change nothing;
        // cancel returns to the Keystore tab.
        assertTrue(send(apply, "oldPassword=wrong", "newPassword1=a", "newPassword2=a").contains("old password is not valid"));
        assertTrue(send(apply, "oldPassword=changeit", "newPassword1=a", "newPassword2=b").contains("new password is not confirmed"));
        assertTrue(send("action=ActionCancelChange").contains("<b><button type=\"submit\" formaction=\"?" + KEYSTORE + "\">Keystore</button>"));

        send(change);
        // A valid change is only an edit: the tab is starred, and the server keeps the old
        // password until ACT_APPLY.
        page = send(apply, "oldPassword=changeit", "newPassword1=secret", "newPassword2=secret");
        assertTrue(page.contains("<b><button type=\"submit\" formaction=\"?" + KEYSTORE + "\">*Keystore</button>"));
        assertEquals("changeit", ((SecurityKeystore) preference("SecurityKeystore")).getPassword());
        send("action=ACT_APPLY&target=SecurityKeystore");
        assertEquals("secret", ((SecurityKeystore) preference("SecurityKeystore")).getPassword());
    }

    @Test
    public void appliesSecurityProviders() throws Exception {
        String page = send(PROVIDERS);
        // The initiating-provider select lists the null option first, then the providers, with the
        // current one selected.
        assertTrue(page.contains("<option value=\"&lt;default&gt;\">&lt;default&gt;</option><option value=\"HttpBasic\" selected>"));
        // The empty accepting field converts to false and "true" to true, so only element 1 stays
        // accepting.
        send("action=ACT_APPLY&target=SecurityProviders", "WrappedSecurityProviders.initiatingSecurityProvider=Digest",
                "WrappedSecurityProviders.securityProviders[0].accepting=", "WrappedSecurityProviders.securityProviders[1].accepting=true");
        SecurityProviders providers = (SecurityProviders) preference("SecurityProviders");
        assertEquals("Digest", providers.getInitiatingSecurityProvider());
        assertArrayEquals(new String[] {"Digest"}, providers.getAcceptingSecurityProviders());
    }

    @Test
    public void treeLinksOpenTheirTabs() throws Exception {
        String page = send("");
        // The template fills in the top tab, the sub-tab group, the sub-tab and the label;
        // ampersands appear escaped in the page.
        String link = "?action=TAB_NAVIGATE_ACTION&amp;sptabs.activeTab=%s&amp;%s.activeTab=%s&amp;task=serverpreferences.ServerPreferencesMainTask&amp;depth=0\">%s</a>";
        assertTrue(page.contains(">Transports</a><ul><li><a href=\"" + String.format(link, "TRANSPORT", "TRANSPORT", "TransportHttp", "Http")));
        assertTrue(page.contains(String.format(link, "TRANSPORT", "TRANSPORT", "TransportHttps", "Https")));
        assertTrue(page.contains(">Security</a><ul><li><a href=\"" + String.format(link, "SECURITY", "SECURITY", "SecurityKeystore", "Keystore")));
        // HttpBasic is nested under Providers in the tree.
        assertTrue(page.contains(String.format(link, "SECURITY", "SECURITY", "SecurityProviders", "Providers") + "<ul><li><a href=\""
                + String.format(link, "SECURITY", "SECURITY", "SecurityHttpBasic", "HttpBasic")));
        // Sending a link's query unescaped opens the Https tab with its port.
        page = send("action=TAB_NAVIGATE_ACTION&sptabs.activeTab=TRANSPORT&TRANSPORT.activeTab=TransportHttps&task=serverpreferences.ServerPreferencesMainTask&depth=0");
        assertTrue(page.contains(field("TransportHttps.port", "8443")));
    }

    @Test
    public void editsAnEndpointsPreferences() throws Exception {
        // The test endpoint task edits one endpoint's preferences. Applying writes them for that
        // endpoint, while the global TransportHttp keeps its port.
        String page = send("task=test.Endpoint&rw=true&action=ACT_APPLY", "TransportHttp.port=9090");
        assertTrue(page.contains(field("TransportHttp.port", "9090")));
        TransportHttp endpoint = (TransportHttp) PreferencesHelper.DOM2Bean(server.getEndpointPreferences(metadata("TransportHttp"),
                new ServiceEndpoint("/svc")), metadata("TransportHttp"), TransportHttp.class);
        assertEquals(9090, endpoint.getPort());
        assertEquals(8080, ((TransportHttp) preference("TransportHttp")).getPort());

        // With rw=false the same values render as plain text, with no Apply button.
        page = send("task=test.Endpoint&rw=false");
        assertTrue(page.contains("<div>port: 9090</div>"));
        assertFalse(page.contains("Apply"));
    }

    @Test
    public void getsOnePreferenceAsABean() throws Exception {
        // Reads a preference straight from the server, without going through the console.
        assertEquals(8443, ((com.ixretia.wasp.mgmt.preferences.transport.TransportHttps) preference("TransportHttps")).getPort());
    }

    @Test
    public void showsValuesTheTypesRefuse() throws Exception {
        send("sptabs.activeTab=TRANSPORT");
        // A non-numeric port is refused on conversion, and the parse error's message is shown
        // escaped.
        assertTrue(send(HTTP, "TransportHttp.port=eighty").contains("<p class=\"error\">For input string: &quot;eighty&quot;"));
        // Refresh clears the refused value before the next step.
        send("action=ACT_REFRESH&target=TransportHttp");
        send("action=ACT_CREATEINSTANCE&target=TransportHttp&targetname=proxy");
        // TypeUrl refuses text with spaces, so the apply stores nothing and the proxy stays null.
        assertTrue(send(APPLY_HTTP, "TransportHttp.proxy.url=not a url").contains("<p class=\"error\">Not a well-formed URL: not a url"));
        assertNull(((TransportHttp) preference("TransportHttp")).getProxy());
    }

    @Test
    public void aSecureServerIsNotEditedWithoutLogin() throws Exception {
        // Restarting with server.secure=true stops every task at the secure-domain gate, because
        // no domain ever logs in.
        start("server.secure", "true");
        String page = send("");
        assertTrue(page.contains("is secure: its domain is not logged in"));
        assertFalse(page.contains("Introduction"));
    }
}
