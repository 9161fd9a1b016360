/*
 * Password-based encryption of strings with PBEWithMD5AndDES, producing and reading Base64 text
 * through the nested codec. The constructor derives the key from a passphrase and keeps salt and
 * iteration count in a parameter spec. Each encrypt and decrypt call re-applies that spec to the
 * one shared Cipher. closeQuietly is a separate helper for closing streams.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class PasswordCipher {

    public static final class Base64 {
            
        /**
         * Standard Base64 alphabet in value order: A-Z for 0-25, a-z for 26-51, digits for 52-61,
         * then + and /.
         */
        private static char[] ALPHABET = new char[64];
        static {
            int i, j = 0;
            for(i = 'A'; i <= 'Z'; ++i, ++j) {
                ALPHABET[j] = (char)i;
            }
            for(i = 'a'; i <= 'z'; ++i, ++j) {
                ALPHABET[j] = (char)i;
            }
            for(i = '0'; i <= '9'; ++i, ++j) {
                ALPHABET[j] = (char)i;
            }
            ALPHABET[j+0] = '+';
            ALPHABET[j+1] = '/';
        }
        /**
         * Maps an ASCII code to its 6-bit value, or -1 for characters outside the alphabet,
         * including '='.
         */
        private final static byte[] DECODE_TABLE = new byte[128];
        static {
            int i;
            for (i = 0; i < DECODE_TABLE.length; i++)
                DECODE_TABLE[i] = -1;
            for (i = 0; i < 64; i++)
                DECODE_TABLE[ALPHABET[i]] = (byte) i;
        }

        private Base64() {
        }
                  
        public static String encode(byte[] in) {
            return new String(encodeChunk(in, 0, in.length));
        }
        
        public static byte[] decode(String s) {
            char[] in = s.toCharArray();
            int idx = 0;
            int inLength = s.length();
            // Input must be padded to whole four-character groups.
            if (inLength % 4 != 0)
                throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");

            // Trailing '=' padding is dropped before sizing, so "/w==" keeps 2 characters and
            // gives an output of 2*3/4 = 1 byte.
            while (inLength > 0 && in[idx + inLength - 1] == '=')
                inLength--;

            int outLength = inLength * 3 / 4;
            byte[] out = new byte[outLength];
            int in_len4 = idx + inLength;
            
            int i = idx, o = 0;            

            while(i < in_len4) {
                // Missing trailing chars are read as 'A', which decodes to zero
                char c0 = in[i++];
                char c1 = in[i++];
                char c2 = ((i < in_len4) ? in[i++] : 'A');
                char c3 = ((i < in_len4) ? in[i++] : 'A');

                if ((c0 > 127) || (c1 > 127) || (c2 > 127) || (c3 > 127))
                    throw new IllegalArgumentException(
                            "Illegal character in Base64 encoded data.");

                byte b0 = DECODE_TABLE[c0];
                byte b1 = DECODE_TABLE[c1];
                byte b2 = DECODE_TABLE[c2];
                byte b3 = DECODE_TABLE[c3];

                if ((b0 < 0) || (b1 < 0) || (b2 < 0) || (b3 < 0))
                    throw new IllegalArgumentException(
                            "Illegal character in Base64 encoded data.");

                int v1 = (b1 & 0xf) << 4 | b2 >>> 2;
                int v2 = (b2 & 0x3) << 6 | b3;

                // Rebuilds bytes from four 6-bit values. For "/w==", b0 = 63 and b1 = 48 give v0 =
                // 252 | 3 = 255, the single byte 0xFF. The casts drop bits above eight.
                int v0 = b0 << 2 | b1>>> 4;
                out[o++] = (byte) v0;
                // Bytes past outLength would come from the 'A' characters read for missing input
                // and are skipped.
                if (o < outLength) out[o++] = (byte) v1;
                if (o < outLength) out[o++] = (byte) v2;
                
            }
            
            return out;
        }
    
        private static char[] encodeChunk(byte[] b, int start, int len) {
               
            int end = start + len;
            // dataLen counts the characters that carry data, cnt the four-character groups. For 1
            // byte, dataLen is 2 and cnt is 1, giving "xx=="; for 2 bytes, dataLen is 3, giving
            // one '='.
            int dataLen = (len * 4 + 2) / 3;
            int cnt = (len + 2) / 3;
            int n_chars = cnt * 4;
            char[] out = new char[n_chars];
    
            int bidx = start, idx = 0;
            /* main loop */
            int b1, b2, b3;
            int val0, val1, val2, val3;
            while (bidx < end) {    
                // Unsigned b
                b1 = b[bidx++] & 0xff;
                // Missing second and third bytes read as zero so the last group can still be
                // split.
                b2 = (bidx < end ? b[bidx++] & 0xff : 0);
                b3 = (bidx < end ? b[bidx++] & 0xff : 0); 
    
                // Split three bytes into four 6-bit values
                val0 = b1 >>> 2;
                val1 = (b1 & 0x3) << 4 | (b2 >>> 4);
                val2 = (b2 & 0xf) << 2 | (b3 >>> 6);
                val3 = b3 & 0x3f;
    
                out[idx++] = ALPHABET[val0];
                out[idx++] = ALPHABET[val1];
                // Output positions at or past dataLen become '=' padding.
                out[idx] = (idx < dataLen) ? ALPHABET[val2] : '=';
                idx++;
                out[idx] = idx < dataLen ? ALPHABET[val3] : '=';
                idx++;
            }
    
            return out;
        }
    }
    
    /**
     * Returns false only when close throws an IOException; a null argument counts as success.
     */
    public static boolean closeQuietly(final Closeable closeable)
    {
        boolean result = true;
        if (closeable != null) {
            try {
                closeable.close();
            }
            catch (final IOException ioe) {
            	result = false;
            }
        }
        return result;
    }
    Key key;
    PBEParameterSpec paramSpec;
    Cipher cipher;

    private PasswordCipher() {

    }

    /**
     * Salt and iterationCount go into the parameter spec used by every later init of the cipher.
     */
    public PasswordCipher(String passphrase, byte[] salt, int iterationCount) {
        try {
            key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(new PBEKeySpec(passphrase
                    .toCharArray()));
            paramSpec = new PBEParameterSpec(salt, iterationCount);
            cipher = Cipher.getInstance("PBEWithMD5AndDES/CBC/PKCS5Padding");
            cipher = Cipher.getInstance("PBEWithMD5AndDES");
        } catch (Exception e) {
        }
    }


    
    public String encrypt(String src) {
        try {
            return encrypt(src.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return src;
        }
    }

    public String encrypt(byte[] buf) {
        try {
            // The cipher is re-initialised on each call, so every encryption starts fresh with the
            // same key and salt.
            cipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
            return Base64.encode(cipher.doFinal(buf));
        } catch(Exception e) {
           return new String(buf);
        }
    }

    public String decrypt(String src) {
        try {
            cipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
            // Expects Base64 text from encrypt and returns the plaintext decoded as UTF-8. Any
            // failure, such as bad Base64 or bad padding, returns the input unchanged.
            return new String(cipher.doFinal(Base64.decode(src)), "UTF-8");
        } catch (Exception e) {
           return src;
        }
    }
}
