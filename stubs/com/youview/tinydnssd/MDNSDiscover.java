// Stands in for com.youview.tinydnssd.MDNSDiscover of the tinydnssd library: the records that
// describe one resolved DNS-SD service (its SRV, A and TXT records).
package com.youview.tinydnssd;

import java.util.Map;

/**
 * Only the record types are here; this stub has none of the library's query methods.
 */
public class MDNSDiscover {
    public static class Record {
        public String fqdn;
    }

    public static class A extends Record {
        public String ipaddr;
    }

    public static class SRV extends Record {
        public int port;
        public String target;
    }

    public static class TXT extends Record {
        public Map<String, String> dict;
    }

    public static class Result {
        public A a;
        public SRV srv;
        public TXT txt;
    }
}
