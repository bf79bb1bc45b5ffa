/*
 * Reads and writes whole files, either as bytes or as text in a given charset. readText decodes
 * the file through a reader. writeText encodes the whole string to bytes first and passes them to
 * writeBytes. The $default variants swap in TextCharsets.DEFAULT for the charset when their mask
 * bit is set. Every stream opened here goes to closeFinally on both the normal and the failure
 * path.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public abstract class FileIoKt extends FileUtilsBase {
   public static String readText$default(File file, Charset charset, int mask, Object unused) throws IOException {
      // Bit 1 marks the charset as omitted: mask 1 ignores the charset argument, mask 0 keeps it.
      if ((mask & 1) != 0) {
         charset = TextCharsets.DEFAULT;
      }

      return readText(file, charset);
   }

   public static void writeText$default(File file, String text, Charset charset, int mask, Object unused) throws IOException {
      // The charset is the third parameter here, so bit 2 is the one that marks it.
      if ((mask & 2) != 0) {
         charset = TextCharsets.DEFAULT;
      }

      writeText(file, text, charset);
   }

   public static void writeBytes(File file, byte[] array) throws IOException {
      ParamChecks.checkParameterNotNull(file, "<this>");
      ParamChecks.checkParameterNotNull(array, "array");
      // Opening the stream this way truncates an existing file, so the bytes replace its content
      // rather than append to it.
      FileOutputStream stream = new FileOutputStream(file);
      try {
         stream.write(array);
         UnitValue unit = UnitValue.INSTANCE;
      } catch (Throwable e) {
         try {
            throw e;
         } finally {
            CloseableUtils.closeFinally(stream, e);
         }
      }
      CloseableUtils.closeFinally(stream, null);
   }

   public static final String readText(File file, Charset charset) throws IOException {
      ParamChecks.checkParameterNotNull(file, "<this>");
      ParamChecks.checkParameterNotNull(charset, "charset");
      InputStreamReader reader = new InputStreamReader(new FileInputStream(file), charset);
      String text;
      try {
         text = ReaderUtils.readText(reader);
      } catch (Throwable e) {
         try {
            throw e;
         } finally {
            CloseableUtils.closeFinally(reader, e);
         }
      }
      CloseableUtils.closeFinally(reader, null);
      return text;
   }

   public static final void writeText(File file, String text, Charset charset) throws IOException {
      ParamChecks.checkParameterNotNull(file, "<this>");
      ParamChecks.checkParameterNotNull(text, "text");
      ParamChecks.checkParameterNotNull(charset, "charset");
      byte[] bytes = text.getBytes(charset);
      ParamChecks.checkExpressionNotNull(bytes, "getBytes(...)");
      writeBytes(file, bytes);
   }
}
