package com.peldevo.locator.bluetooth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * One AD structure of a BLE advertisement: [length][type][content...], length counting type and
 * content.
 */
public class AdRecord {

    private final int type;
    private final byte[] content;
    /**
     * Only set for the 16-bit (0x02, 0x03) and 128-bit (0x06, 0x07) service UUID lists.
     */
    private List<UUID> uuidList;

    public AdRecord(int type, byte[] content) {
        this.type = type;
        this.content = content;
        if (type == 0x02 || type == 0x03) {
            uuidList = new ArrayList<>();
            for (int i = 0; i + 1 < content.length; i += 2) {
                long uuid16 = (content[i] & 0xff) | ((content[i + 1] & 0xff) << 8);
                uuidList.add(new UUID((uuid16 << 32) | 0x1000L, 0x800000805f9b34fbL));
            }
        } else if (type == 0x06 || type == 0x07) {
            uuidList = new ArrayList<>();
            for (int i = 0; i + 15 < content.length; i += 16) {
                // Little-endian in the record: the first 8 bytes are the low half.
                long lsb = 0;
                long msb = 0;
                for (int j = 7; j >= 0; j--) {
                    lsb = (lsb << 8) | (content[i + j] & 0xff);
                    msb = (msb << 8) | (content[i + 8 + j] & 0xff);
                }
                uuidList.add(new UUID(msb, lsb));
            }
        }
    }

    /**
     * Splits a scan record into its structures. A zero length (the padding) ends it, and so does a
     * structure running past the end.
     */
    public static List<AdRecord> parseScanRecord(byte[] scanRecord) {
        List<AdRecord> records = new ArrayList<>();
        int index = 0;
        while (index < scanRecord.length) {
            int length = scanRecord[index] & 0xff;
            if (length == 0 || index + length >= scanRecord.length) break;
            int type = scanRecord[index + 1] & 0xff;
            records.add(new AdRecord(type, Arrays.copyOfRange(scanRecord, index + 2, index + 1 + length)));
            index += length + 1;
        }
        return records;
    }

    public int getType() {
        return type;
    }

    public byte[] getContent() {
        return content;
    }

    public List<UUID> getUUIDList() {
        return uuidList;
    }
}
