/*
 * Expands short Bluetooth UUIDs into full 128-bit UUIDs using the Bluetooth base UUID, and
 * supplies UUID 0x2902, the Client Characteristic Configuration descriptor.
 */
package libs.espressif.ble;

import java.util.UUID;

public class EspBleUtils
{
    private static final String BASE_UUID_TEMPLATE = "0000%s-0000-1000-8000-00805f9b34fb";
    private static final String DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";

    public static UUID newUUID(String strUUID)
    {
        // A four-hex-digit value such as "2a37" becomes "00002a37-0000-1000-8000-00805f9b34fb".
        String strUUIDRevised = String.format(BASE_UUID_TEMPLATE, strUUID);
        return UUID.fromString(strUUIDRevised);
    }

    public static UUID getIndicationDescriptorUUID()
    {
        return UUID.fromString(DESCRIPTOR_UUID);
    }
}
