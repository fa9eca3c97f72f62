/*
 * Turns a byte array into an ARGB Image, handling only palette images whose fixed header bytes
 * match. decode checks the signature and header, then walks the chunks to gather the palette,
 * per-entry alpha and the compressed pixel data; decodePixels inflates that data and maps each
 * index byte through the palette. State is kept in static fields shared by all calls, and reset
 * clears it both before and after each decode. Any check that fails makes decode return null.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Image;

public final class PngDecoder {
   private static byte[] source = null;
   private static int readPos = 0;
   private static int width;
   private static int height;
   private static int[] palette;
   private static byte[] idatData;


   private static void reset() {
      palette = null;
      idatData = null;
      source = null;
      readPos = 0;
   }

   /**
    * Reads four bytes big-endian; masking each byte with 255 keeps sign extension from leaking
    * into the higher bits.
    */
   private static int readInt() {
      int val = (source[readPos] & 255) << 24 | (source[readPos + 1] & 255) << 16 | (source[readPos + 2] & 255) << 8 | source[readPos + 3] & 255;
      readPos += 4;
      return val;
   }

   private static byte readByte() {
      return source[readPos++];
   }

   private static void skip(int count) {
      readPos += count;
   }

   /**
    * Inflates exactly (width + 1) * height bytes, one extra byte per row; for a 4 by 2 image that
    * is 10 bytes. A stream that ends early, or an index past the palette, gives null.
    */
   private static int[] decodePixels() {
      try {
         ByteArrayInputStream inputStream = new ByteArrayInputStream(idatData);
         ZlibInputStream inflater = new ZlibInputStream(inputStream, (byte) 0);
         byte[] decoded = new byte[(width + 1) * height];
         for (int pos = 0; pos < decoded.length; ) {
            int n = inflater.read(decoded, pos, decoded.length - pos);
            if (n < 0) {
               inflater.close();
               return null;
            }
            pos += n;
         }

         inflater.close();
         int[] pixels = new int[width * height];
         int decodedPos = 0;
         int pixelPos = 0;
         for (int y = 0; y < height; y++) {
            // skip the filter-type byte at the start of each row
            decodedPos++;
            for (int x = 0; x < width; x++) {
               int index = decoded[decodedPos] & 255;
               if (index >= palette.length) {
                  return null;
               }
               pixels[pixelPos] = palette[index];
               decodedPos++;
               pixelPos++;
            }
         }

         return pixels;
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   public static Image decode(byte[] data) {
      Image result = null;
      reset();
      source = data;
      // Needs at least 33 bytes, the signature plus the first chunk's length, type, header fields
      // and trailer, before any field is read.
      boolean headerValid = data != null && data.length >= 33 && readInt() == -1991225785 && readInt() == 218765834;
      if (headerValid) {
         int len = readInt();
         int type = readInt();
         if (type != 1229472850) {
            headerValid = false;
         } else {
            width = readInt();
            height = readInt();
            // Keeps width * height below Integer.MAX_VALUE; with height 2, width may go up to
            // 1073741822.
            if (width <= 0 || height <= 0 || width >= Integer.MAX_VALUE / height) {
               headerValid = false;
            } else if (readByte() != 8) {
               headerValid = false;
            } else if (readByte() != 3) {
               headerValid = false;
            } else if (readByte() != 0) {
               headerValid = false;
            } else if (readByte() != 0) {
               headerValid = false;
            } else if (readByte() != 0) {
               headerValid = false;
            } else {
               // Skips the four trailer bytes that follow the header chunk.
               skip(4);
               // Walks chunk by chunk until the type that ends the loop is read; each chunk must
               // leave room for its four trailer bytes.
               while (type != 1229278788) {
                  if (source.length - readPos < 8) {
                     headerValid = false;
                     break;
                  }
                  len = readInt();
                  type = readInt();
                  if (len < 0 || len > source.length - readPos - 4) {
                     headerValid = false;
                     break;
                  }
                  if (type == 1347179589) {
                     // Every three bytes make one entry, which starts opaque; any leftover byte
                     // past a multiple of three is not read.
                     int count = len / 3;
                     palette = new int[count];
                     for (int i = 0; i < count; i++) {
                        palette[i] = -16777216;
                        palette[i] |= (readByte() & 255) << 16;
                        palette[i] |= (readByte() & 255) << 8;
                        palette[i] |= readByte() & 255;
                     }
                  } else if (type == 1951551059) {
                     // This chunk sets the alpha of the first len entries and needs a palette at
                     // least that large; later entries stay opaque.
                     if (palette == null || len > palette.length) {
                        headerValid = false;
                        break;
                     }
                     boolean hasTransp = false;
                     for (int i = 0; i < len; i++) {
                        palette[i] &= 16777215;
                        int alpha = readByte() & 255;
                        palette[i] |= (alpha & 255) << 24;
                        if (alpha < 255 && alpha > 0) {
                           hasTransp = true;
                        }
                     }
                     // Refused unless at least one alpha lies strictly between 0 and 255.
                     if (!hasTransp) {
                        headerValid = false;
                        break;
                     }
                  } else {
                     if (type == 1229209940) {
                        // Image data may be split over several chunks, which are joined in order.
                        byte[] joined = new byte[(idatData == null ? 0 : idatData.length) + len];
                        if (idatData != null) {
                           System.arraycopy(idatData, 0, joined, 0, idatData.length);
                        }
                        System.arraycopy(source, readPos, joined, joined.length - len, len);
                        idatData = joined;
                     }
                     skip(len);
                  }
                  // Steps over the four trailer bytes of each chunk.
                  readPos += 4;
               }
            }
         }
      }
      // An image is produced only when a palette and some pixel data were found.
      if (headerValid && palette != null && idatData != null) {
         int[] pixels = decodePixels();
         if (pixels != null) {
            result = Image.createRGBImage(pixels, width, height, true);
         }
      }
      reset();
      return result;
   }
}
