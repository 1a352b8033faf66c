/*
 * Exposes a SecurityProviders preferences object through dynamic proxies of
 * WrappedSecurityProviders and its nested SecurityProvider interface, with this one handler
 * serving every proxy it creates. get() builds the main proxy; calls on it are forwarded to the
 * underlying object, and provider arrays are converted between underlying providers and wrapper
 * proxies in both directions. Each underlying SecurityProvider gets its own wrapper proxy, cached
 * in the providers table so a provider seen again returns its existing wrapper, and calls on a
 * wrapper are routed back to that provider. The accepting flag is not held by the provider but
 * worked out from the name list returned by getAcceptingSecurityProviders.
 */
package com.ixretia.wasp.management.console.web.task.serverpreferences.wrappers;

import com.garnetor.wasp.config.SecurityModuleConfig.SecurityProvider;
import com.ixretia.wasp.mgmt.preferences.PreferencesHelper;
import com.ixretia.wasp.mgmt.preferences.security.SecurityProviders;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class SecurityProvidersWrapper implements InvocationHandler {
    SecurityProviders securityProviders;
    Object mainProxy;
    /**
     * Rows of {wrapper proxy, underlying provider}, matched by reference in both directions; rows
     * are added by Provider2Wrapper and never removed here.
     */
    Object[][] providers;

    public SecurityProvidersWrapper(SecurityProviders securityProviders) {
        this.securityProviders = securityProviders;
        mainProxy = null;
        providers = new Object[][] {};
    }

    /**
     * Creates the main proxy on the first call and returns that same instance afterwards; invoke
     * tells main-proxy calls from wrapper calls by comparing against mainProxy.
     */
    public WrappedSecurityProviders get() {
        if (mainProxy == null)
            mainProxy = Proxy.newProxyInstance(getClass().getClassLoader(), 
                new Class[] {WrappedSecurityProviders.class}, this);
        return (WrappedSecurityProviders)mainProxy;
    }
    public SecurityProviders getSecurityProviders() {
        return securityProviders;
    }
    /**
     * Dispatch goes by method name only, so overloads are not told apart, and any name not handled
     * ends in an InvocationTargetException.
     */
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (proxy == mainProxy) { //delegate calls made on the main proxy
            if (method.getName().equals("getInitiatingSecurityProvider")) {
                return securityProviders.getInitiatingSecurityProvider();                
            }
            if (method.getName().equals("setInitiatingSecurityProvider")) {
                securityProviders.setInitiatingSecurityProvider((String)args[0]);
                return null;
            }
            if (method.getName().equals("getSecurityProviders")) {
                // Each element becomes the cached wrapper for that provider, so repeated calls
                // hand back the same wrapper objects, and a null provider maps to null.
                SecurityProvider[] prov = securityProviders.getSecurityProviders();
                WrappedSecurityProviders.SecurityProvider ret[] = 
                    new WrappedSecurityProviders.SecurityProvider[prov.length];
                for (int i = 0; i<prov.length; i++)
                    ret[i] = Provider2Wrapper(prov[i]);
                return ret;
            }
            if (method.getName().equals("setSecurityProviders")) {
                WrappedSecurityProviders.SecurityProvider[] wprovs = 
                    (WrappedSecurityProviders.SecurityProvider[])args[0];
                // Each wrapper is turned back into its provider by table lookup; a wrapper this
                // handler did not create becomes null in the array passed on.
                SecurityProvider[] provs = new SecurityProvider[wprovs.length];
                for (int i = 0; i<wprovs.length; i++)
                    provs[i] = Wrapper2Provider(wprovs[i]);
                securityProviders.setSecurityProviders(provs);
                return null;
            }
            if (method.getName().equals("newSecurityProvider")) {
                SecurityProvider o = securityProviders.newSecurityProvider();
                return Provider2Wrapper(o);
            }
            if (method.getName().equals("listInitiatingSecurityProvider")) {
                SecurityProvider[] provs = securityProviders.getSecurityProviders();
                // The list is seeded with one null entry, and each provider name is then passed
                // through addItem2array in provider order.
                String[] list = {null};
                for(int i = 0; i<provs.length; i++) 
                    list = (String[])PreferencesHelper.addItem2array(list, provs[i].getProviderName());
                return list;
            }            
            throw new InvocationTargetException(null, "unknown method called");
        }
        //delegate calls on interface
        if (Wrapper2Provider((WrappedSecurityProviders.SecurityProvider)proxy) != null) {
            SecurityProvider provider = Wrapper2Provider((WrappedSecurityProviders.SecurityProvider)proxy);
            if (method.getName().equals("getProviderName")) 
                return provider.getProviderName();
            if (method.getName().equals("setProviderName")) {
                provider.setProviderName((String)args[0]);
                return null;
            }
            if (method.getName().equals("getProviderClass")) 
                return provider.getProviderClass();
            if (method.getName().equals("setProviderClass")) {
                provider.setProviderClass((String)args[0]);
                return null;
            }
            // Returns a boxed Boolean for the primitive boolean interface method; true when the
            // provider's current name appears in the accepting names, with null entries skipped.
            if (method.getName().equals("getAccepting")) {
                String[] accepting = securityProviders.getAcceptingSecurityProviders();
                String name = provider.getProviderName();
                for (int i=0; i< accepting.length; i++) {
                    if (accepting[i] != null && accepting[i].equals(name))
                        return Boolean.TRUE;
                }
                return Boolean.FALSE;
            }
            if (method.getName().equals("setAccepting")) {
                String[] accepting = securityProviders.getAcceptingSecurityProviders();
                String name = provider.getProviderName();
                // Setting true adds the name only when it is absent, so it is not listed twice.
                if (((Boolean)args[0]).booleanValue()) {
                    for (int i=0; i< accepting.length; i++) {
                        if (accepting[i] != null && accepting[i].equals(name))
                            return null;
                    }
                    accepting = (String[]) PreferencesHelper.addItem2array(accepting, name);
                    securityProviders.setAcceptingSecurityProviders(accepting);                    
                    return null;
                }
                // Setting false rebuilds the list without any entry equal to the name while
                // keeping null entries, e.g. {"a", null, "b"} with name "b" gives {"a", null}.
                String[] newacc = new String[]{};
                for (int i=0; i< accepting.length; i++) {
                    if (accepting[i] == null || !accepting[i].equals(name)) {
                        newacc = (String[]) PreferencesHelper.addItem2array(newacc, accepting[i]);
                    }
                }
                securityProviders.setAcceptingSecurityProviders(newacc);
                return null;
            }
            throw new InvocationTargetException(null, "unknown method called");
        }
        throw new InvocationTargetException(null, "non registered proxy called");
    }
    
    /**
     * Returns the cached wrapper for prov if one exists, otherwise creates a new SecurityProvider
     * proxy backed by this handler and records the pair; null gives null without touching the
     * table.
     */
    private WrappedSecurityProviders
    .SecurityProvider Provider2Wrapper(SecurityProvider prov) {
        if (prov == null)
            return null;
        for (int i = 0; i< providers.length; i++) {
            if (providers[i][1] == prov)
                return (WrappedSecurityProviders.SecurityProvider) providers[i][0];
        }
        WrappedSecurityProviders
                .SecurityProvider o = (WrappedSecurityProviders.SecurityProvider) Proxy.newProxyInstance(getClass()
                .getClassLoader(), new Class[] { WrappedSecurityProviders.SecurityProvider.class },
                this);
        providers = (Object[][]) PreferencesHelper.addItem2array(providers, new Object[] { o, prov });
        return o;
    }
    
    /**
     * Reverse lookup by reference; returns null for any wrapper not in the table, including null.
     */
    private SecurityProvider Wrapper2Provider(WrappedSecurityProviders.SecurityProvider wrapper) {
        for (int i = 0; i< providers.length; i++) {
            if (providers[i][0] == wrapper)
                return (SecurityProvider) providers[i][1];
        }
        return null;
    }
}
