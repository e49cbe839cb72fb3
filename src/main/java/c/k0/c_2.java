package c.k0;

import java.util.regex.Pattern;

// Shared patterns of the hostname verifier.
public final class c_2 {

    /**
     * Matches an IP address: IPv4 as dotted digits, or IPv6 as hex groups with at least one colon
     * (possibly ending in dotted IPv4). A host name never holds a colon or only digits and dots.
     */
    public static final Pattern p = Pattern.compile("[0-9a-fA-F]*:[0-9a-fA-F:.]*|[0-9.]+");
}
