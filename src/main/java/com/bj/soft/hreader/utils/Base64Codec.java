/*
 * Converts between byte arrays and standard Base64 text, using the alphabet A-Z, a-z, 0-9, '+' and
 * '/' with '=' padding. The static block fills two shared lookup tables once, and encode and
 * decode only read them: encodeTable maps a sextet to a character, and decodeTable maps an ASCII
 * code back to a sextet. encode packs 3 bytes into 4 characters and pads the final group. decode
 * drops spaces, tabs, CR and LF, then requires whole 4-character groups with strict padding, and
 * returns null for malformed input.
 */
package com.bj.soft.hreader.utils;

public final class Base64Codec {
   /**
    * Indexed by a 6-bit value 0..63; gives the alphabet character for it.
    */
   private static final char[] encodeTable;
   /**
    * Indexed by ASCII code 0..127; holds the sextet value, or -1 for any character outside the
    * alphabet, including '='.
    */
   private static final byte[] decodeTable;

   //编码
   public static String encode(byte[] data) {
      String retVal = null;
      if (data == null) {
         retVal = null;
      } else {
         // Bit count of the input: 5 bytes give 40 bits, so mod can only be 0, 8 or 16.
         int len = data.length << 3;
         if (len == 0) {
            retVal = "";
         } else {
            int mod = len % 24;
            int numTriples = len / 24;
            // Four characters per full or partial 3-byte group: 40 bits give numTriples 1 and mod
            // 16, so 2 groups and 8 chars.
            char[] encodedChars = new char[(mod == 0 ? numTriples : numTriples + 1) << 2];
            int dataIndex = 0;
            int encodedIndex = 0;
            for(int i = 0; i < numTriples; ++i) {
               byte dataByte0 = data[dataIndex++];
               byte dataByte1 = data[dataIndex++];
               byte dataByte2 = data[dataIndex++];
               // The low 4 bits of the second byte become the top of the third character.
               byte leftover = (byte)(dataByte1 & 15);
               byte lowBits0 = (byte)(dataByte0 & 3);
               // Java's >> on a negative byte copies the sign bit, so the XOR clears those copied
               // bits; (byte)0xFF >> 2 is -1, and ^192 leaves 63 once cast to byte.
               byte highBits0 = ((dataByte0 & 128) == 0 ? (byte)(dataByte0 >> 2) : (byte)(dataByte0 >> 2 ^ 192));
               byte highBits1 = ((dataByte1 & 128) == 0 ? (byte)(dataByte1 >> 4) : (byte)(dataByte1 >> 4 ^ 240));
               byte highBits2 = ((dataByte2 & 128) == 0 ? (byte)(dataByte2 >> 6) : (byte)(dataByte2 >> 6 ^ 252));
               encodedChars[encodedIndex++] = encodeTable[highBits0];
               // The second character joins the low 2 bits of byte 0 with the high 4 bits of byte
               // 1.
               encodedChars[encodedIndex++] = encodeTable[highBits1 | lowBits0 << 4];
               encodedChars[encodedIndex++] = encodeTable[highBits2 | leftover << 2];
               // The fourth character is the low 6 bits of byte 2.
               encodedChars[encodedIndex++] = encodeTable[dataByte2 & 63];
            }

            // One byte left: "M" (77) gives 77 >> 2 = 19 'T' and (77 & 3) << 4 = 16 'Q', then two
            // '=' (char 61), so "TQ==".
            if (mod == 8) {
               byte b0 = data[dataIndex];
               byte lowBits0 = (byte)(b0 & 3);
               byte highBits0 = ((b0 & 128) == 0 ? (byte)(b0 >> 2) : (byte)(b0 >> 2 ^ 192));
               encodedChars[encodedIndex++] = encodeTable[highBits0];
               encodedChars[encodedIndex++] = encodeTable[lowBits0 << 4];
               encodedChars[encodedIndex++] = 61;
               encodedChars[encodedIndex++] = 61;
            } else if (mod == 16) {
               byte b0 = data[dataIndex];
               byte b1 = data[dataIndex + 1];
               byte lowBits1 = (byte)(b1 & 15);
               byte lowBits0 = (byte)(b0 & 3);
               byte highBits0 = ((b0 & 128) == 0 ? (byte)(b0 >> 2) : (byte)(b0 >> 2 ^ 192));
               byte highBits1 = ((b1 & 128) == 0 ? (byte)(b1 >> 4) : (byte)(b1 >> 4 ^ 240));
               encodedChars[encodedIndex++] = encodeTable[highBits0];
               encodedChars[encodedIndex++] = encodeTable[highBits1 | lowBits0 << 4];
               encodedChars[encodedIndex++] = encodeTable[lowBits1 << 2];
               encodedChars[encodedIndex++] = 61;
            }

            retVal = new String(encodedChars);
         }
      }

      return retVal;
   }

   private static boolean isPadding(char octect) {
      return octect == '=';
   }

   private static boolean isBase64Char(char octect) {
      // The < 128 test keeps the decodeTable index in range; '=' and non-ASCII characters both
      // fail.
      return octect < 128 && decodeTable[octect] != -1;
   }

   //解码
   public static byte[] decode(String encoded) {
      byte[] decodedBytes = null;
      byte[] retVal = null;
      if (encoded == null) {
         retVal = null;
      } else {
         char[] base64Data = encoded.toCharArray();
         // 从base64字符串移除空格
         int len = 0;
         if (base64Data != null) {
            int i = 0;

            // Compacts in place by moving each non-whitespace char to the front; len counts them,
            // and later steps read only base64Data[0..len).
            for(int dataLength = base64Data.length; i < dataLength; ++i) {
               char character = base64Data[i];
               boolean space = character == 32 || character == 13 || character == 10 || character == 9;
               if (!space) {
                  base64Data[len++] = base64Data[i];
               }
            }
         }

         // Only whole groups of four are accepted, so "TQ=" returns null.
         if (len % 4 != 0) {
            retVal = null;
         } else {
            int numberQuadruple = len / 4;
            // Empty or whitespace-only input gives an empty array, not null.
            if (numberQuadruple == 0) {
               retVal = new byte[0];
            } else {
               // Sized as if every group were full; trimmed below when the last group has padding.
               decodedBytes = new byte[numberQuadruple * 3];
               len = 0;
               int charIndex = 0;

               int i;
               // Every group except the last must hold four alphabet characters; a '=' here makes
               // decode return null.
               for(i = 0; i < numberQuadruple - 1; ++i) {
                  char sextet0 = base64Data[charIndex++];
                  if (!isBase64Char(sextet0)) {
                     return null;
                  }

                  char sextet1 = base64Data[charIndex++];
                  if (!isBase64Char(sextet1)) {
                     return null;
                  }

                  char sextet2 = base64Data[charIndex++];
                  if (!isBase64Char(sextet2)) {
                     return null;
                  }

                  char sextet3 = base64Data[charIndex++];
                  if (!isBase64Char(sextet3)) {
                     return null;
                  }

                  byte dc0 = decodeTable[sextet0];
                  byte dc1 = decodeTable[sextet1];
                  byte dc2 = decodeTable[sextet2];
                  byte dc3 = decodeTable[sextet3];
                  // Four sextets give three bytes, split 6+2, 4+4 and 2+6 bits.
                  decodedBytes[len++] = (byte)((dc0 & 255) << 2 | (dc1 & 255) >> 4);
                  decodedBytes[len++] = (byte)((dc1 & 15) << 4 | (dc2 & 255) >> 2 & 15);
                  decodedBytes[len++] = (byte)((dc2 & 3) << 6 | dc3 & 255);
               }

               // 最后一组四个字符可能带有填充
               int nextIndex = charIndex + 1;
               // The first two characters of the last group must be alphabet characters, because
               // padding may fill only the last two positions.
               char lastChar0 = base64Data[charIndex];
               if (isBase64Char(lastChar0)) {
                  char lastChar1 = base64Data[nextIndex++];
                  if (isBase64Char(lastChar1)) {
                     byte sx0 = decodeTable[lastChar0];
                     byte sx1 = decodeTable[lastChar1];
                     char lastChar2 = base64Data[nextIndex];
                     char lastChar3 = base64Data[nextIndex + 1];
                     if (isBase64Char(lastChar2) && isBase64Char(lastChar3)) {
                        byte sx2 = decodeTable[lastChar2];
                        byte sx3 = decodeTable[lastChar3];
                        decodedBytes[len++] = (byte)((sx0 & 255) << 2 | (sx1 & 255) >> 4);
                        decodedBytes[len++] = (byte)((sx1 & 15) << 4 | (sx2 & 255) >> 2 & 15);
                        decodedBytes[len++] = (byte)((sx2 & 3) << 6 | sx3 & 255);
                        retVal = decodedBytes;
                     } else if (isPadding(lastChar2) && isPadding(lastChar3)) {
                        if ((sx1 & 15) != 0) {
                           retVal = null;
                        } else {
                           // After the loop, i is numberQuadruple - 1 and len is i * 3, so tmp
                           // keeps the full groups plus one byte.
                           byte[] tmp = new byte[i * 3 + 1];
                           System.arraycopy(decodedBytes, 0, tmp, 0, i * 3);
                           tmp[len] = (byte)((sx0 & 255) << 2 | (sx1 & 255) >> 4);
                           retVal = tmp;
                        }
                     } else if (!isPadding(lastChar2) && isPadding(lastChar3)) {
                        byte sx2 = decodeTable[lastChar2];
                        if ((sx2 & 3) != 0) {
                           retVal = null;
                        } else {
                           byte[] tmp = new byte[i * 3 + 2];
                           System.arraycopy(decodedBytes, 0, tmp, 0, i * 3);
                           tmp[len++] = (byte)((sx0 & 255) << 2 | (sx1 & 255) >> 4);
                           tmp[len] = (byte)((sx1 & 15) << 4 | (sx2 & 255) >> 2 & 15);
                           retVal = tmp;
                        }
                     } else {
                        retVal = null;
                     }
                  } else {
                     retVal = null;
                  }
               } else {
                  retVal = null;
               }
            }
         }
      }

      return retVal;
   }

   static {
      decodeTable = new byte[128];
      encodeTable = new char[64];

      int i;
      for(i = 0; i < 128; ++i) {
         decodeTable[i] = -1;
      }

      // 'A'..'Z' map to 0..25, 'a'..'z' to 26..51, '0'..'9' to 52..61, '+' to 62 and '/' to 63.
      for(i = 65; i <= 90; ++i) {
         decodeTable[i] = (byte)(i - 65 + 0);
      }

      for(i = 97; i <= 122; ++i) {
         decodeTable[i] = (byte)(i - 97 + 26);
      }

      for(i = 48; i <= 57; ++i) {
         decodeTable[i] = (byte)(i - 48 + 52);
      }

      decodeTable[43] = 62;
      decodeTable[47] = 63;

      // encodeTable is the inverse of decodeTable, so encode's output decodes back to the same
      // bytes.
      for(i = 0; i <= 25; ++i) {
         encodeTable[i] = (char)('A' + i);
      }

      i = 26; int j = 0;

      for(; i <= 51; ++j) {
         encodeTable[i] = (char)('a' + j);
         ++i;
      }

      i = 52; j = 0;

      for(; i <= 61; ++j) {
         encodeTable[i] = (char)('0' + j);
         ++i;
      }

      encodeTable[62] = 43;
      encodeTable[63] = 47;
   }
}
