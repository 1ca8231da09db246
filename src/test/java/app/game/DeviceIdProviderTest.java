package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class DeviceIdProviderTest {
    @Test
    public void deviceIdIsStableAcrossCalls() {
        String id = DeviceIdProvider.getDeviceId();
        assertFalse(id.length() == 0);
        assertEquals(id, DeviceIdProvider.getDeviceId());
    }
}
