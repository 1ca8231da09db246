package unnamed;

/**
 * Plain holder that pairs a host and port with the name shown for them.
 */
public final class AddressEntry
{

    public AddressEntry()
    {
    }

    public String host;
    public int port;
    public String displayName;
}
