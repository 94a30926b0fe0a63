/*
 * Encodes bytes as base32 text, using an alphabet of digits and letters without I, L, O and U.
 * Input is taken in 5-byte groups, each giving 8 characters of 5 bits, most significant first. A
 * final partial group is written in as many characters as its bits need, then padded with "=" to a
 * full 8.
 */
package com.solsatra.android.GloftRWMP;

public class Crockford {

     /**
      * Index i maps a 5-bit value from 0 to 31 to a character, for example 10 to 'A', 28 to 'W'
      * and 31 to 'Z'.
      */
     private final char[] alphabet = "0123456789ABCDEFGHJKMNPQRSTVWXYZ".toCharArray();

     public char[] encode(byte[] source) {
         assert source != null;
         // Checked only with assertions enabled; keeps the output length within int range:
         // 1342177271 bytes give (1342177275 / 5) * 8 = 2147483640 chars.
         assert source.length <= 1342177271;
         // Rounds up to whole 8-character groups: 6 bytes give 16 chars, and 0 bytes give an empty
         // array with no branch below taken.
         char[] output = new char[((source.length + 4) / 5) * 8];
         int opos = 0;
         int ipos = 0;
         // Runs while a full 5-byte group remains, that is while ipos + 5 <= length.
         while (ipos + 4 < source.length) {
             // Packs 40 bits into a long; masking with 0xffL keeps negative bytes from
             // sign-extending.
             long l = ((source[ipos + 0] & 0xffL) << 32) |
                      ((source[ipos + 1] & 0xffL) << 24) |
                      ((source[ipos + 2] & 0xffL) << 16) |
                      ((source[ipos + 3] & 0xffL) <<  8) |
                      ((source[ipos + 4] & 0xffL) <<  0);
             output[opos + 0] = alphabet[(((int)(l >> 35)) & 0x1f)];
             output[opos + 1] = alphabet[(((int)(l >> 30)) & 0x1f)];
             output[opos + 2] = alphabet[(((int)(l >> 25)) & 0x1f)];
             output[opos + 3] = alphabet[(((int)(l >> 20)) & 0x1f)];
             output[opos + 4] = alphabet[(((int)(l >> 15)) & 0x1f)];
             output[opos + 5] = alphabet[(((int)(l >> 10)) & 0x1f)];
             output[opos + 6] = alphabet[(((int)(l >>  5)) & 0x1f)];
             output[opos + 7] = alphabet[(((int)(l >>  0)) & 0x1f)];
             ipos += 5;
             opos += 8;
         }
         // Four leftover bytes hold 32 bits, giving 7 characters (the last has 3 zero fill bits)
         // and one "=". Three bytes give 5 chars and 3 "=", two give 4 and 4, one gives 2 and 6.
         if (ipos + 4 == source.length) {
             long l = ((source[ipos + 0] & 0xffL) << 32) |
                      ((source[ipos + 1] & 0xffL) << 24) |
                      ((source[ipos + 2] & 0xffL) << 16) |
                      ((source[ipos + 3] & 0xffL) <<  8);
             output[opos + 0] = alphabet[(((int)(l >> 35)) & 0x1f)];
             output[opos + 1] = alphabet[(((int)(l >> 30)) & 0x1f)];
             output[opos + 2] = alphabet[(((int)(l >> 25)) & 0x1f)];
             output[opos + 3] = alphabet[(((int)(l >> 20)) & 0x1f)];
             output[opos + 4] = alphabet[(((int)(l >> 15)) & 0x1f)];
             output[opos + 5] = alphabet[(((int)(l >> 10)) & 0x1f)];
             output[opos + 6] = alphabet[(((int)(l >>  5)) & 0x1f)];
             // Moving opos by 7 makes the final write land in the eighth slot of the group.
             opos += 7;
             output[opos + 0] = '=';
         } else if (ipos + 3 == source.length) {
             long l = ((source[ipos + 0] & 0xffL) << 32) |
                      ((source[ipos + 1] & 0xffL) << 24) |
                      ((source[ipos + 2] & 0xffL) << 16);
             output[opos + 0] = alphabet[(((int)(l >> 35)) & 0x1f)];
             output[opos + 1] = alphabet[(((int)(l >> 30)) & 0x1f)];
             output[opos + 2] = alphabet[(((int)(l >> 25)) & 0x1f)];
             output[opos + 3] = alphabet[(((int)(l >> 20)) & 0x1f)];
             output[opos + 4] = alphabet[(((int)(l >> 15)) & 0x1f)];
             output[opos + 5] = '=';
             output[opos + 6] = '=';
             opos += 7;
             output[opos + 0] = '=';
         } else if (ipos + 2 == source.length) {
             long l = ((source[ipos + 0] & 0xffL) << 32) |
                      ((source[ipos + 1] & 0xffL) << 24);
             output[opos + 0] = alphabet[(((int)(l >> 35)) & 0x1f)];
             output[opos + 1] = alphabet[(((int)(l >> 30)) & 0x1f)];
             output[opos + 2] = alphabet[(((int)(l >> 25)) & 0x1f)];
             output[opos + 3] = alphabet[(((int)(l >> 20)) & 0x1f)];
             output[opos + 4] = '=';
             output[opos + 5] = '=';
             output[opos + 6] = '=';
             opos += 7;
             output[opos + 0] = '=';
         } else if (ipos + 1 == source.length) {
             // Example: the single byte 0xFF gives bits 11111 ('Z') and 11100 (index 28, 'W'), so
             // the output is "ZW======".
             long l = ((source[ipos + 0] & 0xffL) << 32);
             output[opos + 0] = alphabet[(((int)(l >> 35)) & 0x1f)];
             output[opos + 1] = alphabet[(((int)(l >> 30)) & 0x1f)];
             output[opos + 2] = '=';
             output[opos + 3] = '=';
             output[opos + 4] = '=';
             output[opos + 5] = '=';
             output[opos + 6] = '=';
             opos += 7;
             output[opos + 0] = '=';
         }
         return output;
     }
 }
