// Stand-in for the administered server's security module configuration types.
package com.garnetor.wasp.config;

public interface SecurityModuleConfig {
    interface SecurityProvider {
        String getProviderName();
        void setProviderName(String providerName);
        String getProviderClass();
        void setProviderClass(String providerClass);
    }
}
