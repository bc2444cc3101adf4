// Stand-in for the Cling UPnP library: a unique device name, "uuid:" followed by its identifier.
package org.teleal.cling.model.types;

import java.nio.charset.Charset;
import java.util.UUID;

public class UDN {

    public static final String PREFIX = "uuid:";

    private final String identifierString;

    public UDN(String identifierString) {
        this.identifierString = identifierString;
    }

    public UDN(UUID uuid) {
        this(uuid.toString());
    }

    public static UDN valueOf(String s) {
        return new UDN(s.startsWith(PREFIX) ? s.substring(PREFIX.length()) : s);
    }

    /** The same salt gives the same UDN on the same system (host and user). */
    public static UDN uniqueSystemIdentifier(String salt) {
        // The seed here is the salt, OS name, user name and host name; Cling's seed also includes
        // a network hardware address.
        String system = salt + "|" + System.getProperty("os.name") + "|" + System.getProperty("user.name");
        try {
            system += "|" + java.net.InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            // the host name is only a part of the seed
        }
        return new UDN(UUID.nameUUIDFromBytes(system.getBytes(Charset.forName("UTF-8"))));
    }

    public String getIdentifierString() {
        return identifierString;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UDN && identifierString.equals(((UDN) o).identifierString);
    }

    @Override
    public int hashCode() {
        return identifierString.hashCode();
    }

    @Override
    public String toString() {
        return PREFIX + identifierString;
    }
}
