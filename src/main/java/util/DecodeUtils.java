/*
 * Decodes Base64 text into bytes, reverses a repeating-key XOR, and converts dp to pixels.
 * xorDecode runs decodeBase64 on both the data and the key, XORs each data byte with the key byte
 * at the same position modulo the key length, and reads the result as UTF-8. decodeBase64 is a
 * state machine driven by a lookup table, with a fast path for complete groups of four characters.
 */
package util;

import android.content.Context;

import java.nio.charset.StandardCharsets;

public abstract class DecodeUtils {
    /**
     * 把文本进行 Base64 解码，返回原始字节数组。
     *
     * @param text 编码后的字符串
     * @return 解码得到的字节数组
     * @throws IllegalArgumentException 输入不是合法的 Base64 时抛出
     */
    public static byte[] decodeBase64(String text) {
        byte[] bytes = text.getBytes();
        int length = bytes.length;
        // 根据输入长度粗略估算输出缓冲区的大小
        byte[] result = new byte[(bytes.length * 3) / 4];
        int[] table = Base64Table.DECODE;
        // 0-3 表示当前四字符组已读入的字符数，4、5 表示处于填充阶段
        int state = 0;
        int accumulatedBits = 0;
        int outputIndex = 0;
        int i = 0;
        while (i < length) {
            if (state == 0) {
                // 快速路径：一次处理四个字符
                while (i + 4 <= length) {
                    // A negative entry, meaning a skippable or padding character, makes the OR
                    // negative, and decoding drops to the per-character loop.
                    accumulatedBits = (table[bytes[i] & 0xFF] << 18) | (table[bytes[i + 1] & 0xFF] << 12)
                            | (table[bytes[i + 2] & 0xFF] << 6) | table[bytes[i + 3] & 0xFF];
                    if (accumulatedBits < 0) {
                        break;
                    }
                    // The 24 bits from four characters are split high byte first into three output
                    // bytes.
                    result[outputIndex + 2] = (byte) accumulatedBits;
                    result[outputIndex + 1] = (byte) (accumulatedBits >> 8);
                    result[outputIndex] = (byte) (accumulatedBits >> 16);
                    outputIndex += 3;
                    i += 4;
                }
                if (i >= length) {
                    break;
                }
            }
            // -1 表示可跳过的字符，-2 表示填充符
            int value = table[bytes[i++] & 0xFF];
            switch (state) {
                case 0:
                    if (value >= 0) {
                        accumulatedBits = value;
                        state++;
                    } else if (value != -1) {
                        throw new IllegalArgumentException("bad base-64");
                    }
                    break;
                case 1:
                    if (value >= 0) {
                        accumulatedBits = (accumulatedBits << 6) | value;
                        state++;
                    } else if (value != -1) {
                        throw new IllegalArgumentException("bad base-64");
                    }
                    break;
                case 2:
                    if (value >= 0) {
                        accumulatedBits = (accumulatedBits << 6) | value;
                        state++;
                    } else if (value == -2) {
                        // Padding after two characters leaves 12 bits: the top 8 form one byte and
                        // the low 4 are discarded.
                        result[outputIndex] = (byte) (accumulatedBits >> 4);
                        outputIndex++;
                        state = 4;
                    } else if (value != -1) {
                        throw new IllegalArgumentException("bad base-64");
                    }
                    break;
                case 3:
                    if (value >= 0) {
                        accumulatedBits = (accumulatedBits << 6) | value;
                        result[outputIndex + 2] = (byte) accumulatedBits;
                        result[outputIndex + 1] = (byte) (accumulatedBits >> 8);
                        result[outputIndex] = (byte) (accumulatedBits >> 16);
                        outputIndex += 3;
                        state = 0;
                    } else if (value == -2) {
                        // Padding after three characters leaves 18 bits, which give two bytes with
                        // the low 2 bits discarded.
                        result[outputIndex + 1] = (byte) (accumulatedBits >> 2);
                        result[outputIndex] = (byte) (accumulatedBits >> 10);
                        outputIndex += 2;
                        state = 5;
                    } else if (value != -1) {
                        throw new IllegalArgumentException("bad base-64");
                    }
                    break;
                case 4:
                    // State 4 requires a second padding entry, and state 5 then accepts only
                    // skippable characters.
                    if (value == -2) {
                        state++;
                    } else if (value != -1) {
                        throw new IllegalArgumentException("bad base-64");
                    }
                    break;
                case 5:
                    if (value != -1) {
                        throw new IllegalArgumentException("bad base-64");
                    }
                    break;
                default:
                    break;
            }
        }
        // 处理末尾未满一组的数据
        switch (state) {
            // A single leftover character carries only 6 bits, and one padding entry after two
            // characters lacks its pair, so both cases are rejected.
            case 1:
            case 4:
                throw new IllegalArgumentException("bad base-64");
            // Unpadded input is accepted: two trailing characters give one byte, and three give
            // two.
            case 2:
                result[outputIndex++] = (byte) (accumulatedBits >> 4);
                break;
            case 3:
                result[outputIndex++] = (byte) (accumulatedBits >> 10);
                result[outputIndex++] = (byte) (accumulatedBits >> 2);
                break;
            default:
                break;
        }
        // Trims the buffer whenever padding, skipped characters or a short tail made the size
        // estimate too large.
        if (outputIndex != result.length) {
            byte[] trimmed = new byte[outputIndex];
            System.arraycopy(result, 0, trimmed, 0, outputIndex);
            return trimmed;
        }
        return result;
    }

    /**
     * 使用字节级别的异或(XOR)，通过密钥对数据进行编码或解码。
     * 数据与密钥都以 Base64 文本形式存储。
     *
     * @param encodedData Base64 编码的数据
     * @param keyBase64   Base64 编码的密钥
     * @return 解码后的原文
     */
    public static String xorDecode(String encodedData, String keyBase64) {
        byte[] dataBytes = decodeBase64(encodedData);
        byte[] keyBytes = decodeBase64(keyBase64);
        int dataLength = dataBytes.length;
        int keyLength = keyBytes.length;
        int index = 0;
        // 执行异或运算
        for (int i = 0; i < dataLength; i++) {
            // The key index wraps around: with a 3-byte key, data bytes 0 to 5 use key bytes 0, 1,
            // 2, 0, 1, 2.
            if (index >= keyLength) {
                index = 0;
            }
            dataBytes[i] = (byte) (dataBytes[i] ^ keyBytes[index]);
            index++;
        }
        // This String constructor replaces bytes that are not valid UTF-8 rather than rejecting
        // them.
        return new String(dataBytes, StandardCharsets.UTF_8);
    }
    /**
     * dp转px
     */
    public static int dpToPx(final Context context, final float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, which becomes 28.
        return (int) (dpValue * scale + 0.5f);
    }
}
