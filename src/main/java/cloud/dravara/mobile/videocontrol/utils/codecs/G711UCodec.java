package cloud.dravara.mobile.videocontrol.utils.codecs;

/**
 * G.711 mu-law codec. Both lookup tables are built once in the static block, so encode and decode
 * are plain table lookups.
 */
public class G711UCodec {
    /**
     * Indexed by the top 13 bits of a 16-bit sample, so it has 2^13 = 8192 entries.
     */
    private final static byte s_table13to8[] = new byte[8192];
    private final static short s_table8to16[] = new short[256];

    static {
        int v1, v2;
        int hs;
        int base, inc;
        int segno;
        int i;
        int mask;

        // setup reverse mapping table
        hs = 1;
        inc = 0;
        for (segno = 0; segno <= 7; segno++) {
            base = hs << 4;
            base -= 16;
            i = 0;
            do {
                v1 = i + inc;
                v2 = v1 ^ 127;
                for (int j = base, endpos = base + hs; j < endpos; j++) {
                    s_table13to8[j] = (byte) v2;
                    // Mirror entry: index 8191-j is the negative sample, which gets the same code
                    // plus 128.
                    s_table13to8[8191 - j] = (byte) (v2 + 128);
                }
                base += hs;
            } while (++i < 16);
            hs <<= 1;
            inc += 16;
        }
        // The loop fills 0..4079 and its mirror 4112..8191. Samples above 32639 (4080..4095) keep
        // code 0, the largest positive; those below -32640 (4096..4111) take 128, the largest negative.
        for (int j = 4096; j < 4112; j++) {
            s_table13to8[j] = (byte) 128;
        }

        // setup direct mapping table
        for (segno = 0; segno <= 7; segno++) {
            i = 0;
            mask = inc = (segno << 4);
            do {
                v1 = i + 16;
                // Example: segno=1, i=0 gives (32-16)=16, then 16<<3 = 128.
                v1 = (v1 << segno) - 16;
                v1 <<= 3;
                s_table8to16[mask ^ 127] = (short) v1;
                // 65536 - v1 is the two's-complement negative once cast to short. When v1 is 0
                // this gives 65536, which casts to 0.
                s_table8to16[(mask ^ 127) + 128] = (short) (65536 - v1);
                i++;
            } while (++mask < inc + 16);
        }
    }



    /**
     * Reads codes from `out` starting at offset and writes samples into `in` starting at 0. The
     * caller must size both arrays for length.
     */
    public int decode(short[] in, byte[] out, int length, int offset) {

        for (int i = 0, j = offset; i < length; i++, j++) {
            in[i] = s_table8to16[out[j] & 255];
        }

        return length; // returns actual size written
    }



    public int encode(short in[], int length, byte out[], int offset) {
        for (int i = 0, j = offset; i < length; i++, j++) {
            // The top 13 bits: the arithmetic shift keeps the sign, and the mask folds negatives
            // into 4096..8191. Example: -1 >> 3 = -1, and -1 & 8191 = 8191.
            out[j] = s_table13to8[(in[i] >> 3) & 8191];
        }

        return length; // returns actual size written
    }



    public int getSampleCount(int frameSize) {

        return frameSize; // uLaw: 1 sample == 1 byte
    }



    public G711UCodec() {

    }
}
